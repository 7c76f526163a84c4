/*
 * Holds shared Tomcat figures: AJP thread pool limits written by TomcatMonitorInfo.getData, and a
 * session counter that callers move up or down.
 */
package cn.melvoza.monitorapi.monitor;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Tomcat信息收集类
 */
public class TomcatInfo {
    public static int HTTPMAXTHREADS    = 1;
    public static int HTTPBUSYTHREADS   = 0;
    private static AtomicLong CURRSESSIONS = new AtomicLong(0);
    
    public static final void updateSessions(boolean op){
        if(op){
            CURRSESSIONS.incrementAndGet();
        }else{
            CURRSESSIONS.decrementAndGet();
        }
    }
    
    public final static long getSessions(){
        return CURRSESSIONS.get();
    }
    
    /**
     * Busy means more than 90 percent of max threads in use after rounding, e.g. 91 of 100 gives
     * true and 90 gives false; the starting values 0 of 1 give false before any update.
     */
    public static boolean isBusy(){
        if(Math.round(HTTPBUSYTHREADS*1.0d/HTTPMAXTHREADS*100)>90)
            return true;
        return false;
    }
}
