/*
 * Loads the push settings into public static fields once, on first use of the class, taking the
 * port from Tomcat's AJP port when the config has none.
 */
package cn.melvoza.monitorapi.util;

import cn.melvoza.monitorapi.ConfigHelper;
import cn.melvoza.monitorapi.PushUtil;
import cn.melvoza.monitorapi.monitor.TomcatMonitorInfo;

import java.net.InetAddress;

/**
 * 常量
 */
public class Constants {

    public static String APPID; //应用id
    public static String PUSHINTERVAL; //推送频率
    public static String ADDRESS; // 主机名
    public static String PORT; //端口号

    static {
        APPID = ConfigHelper.getInstance().getConfig("appid", PushUtil.pushconfigfilename);
        PUSHINTERVAL = ConfigHelper.getInstance().getConfig("pushinterval", PushUtil.pushconfigfilename);
        ADDRESS = "";
        PORT = ConfigHelper.getInstance().getConfig("port", PushUtil.pushconfigfilename);

        //获取  host 和 port
        try {
            InetAddress addr = InetAddress.getLocalHost();
            // Only a null "port" entry triggers the Tomcat lookup.
            if (PORT == null) {
                TomcatMonitorInfo tmi = new TomcatMonitorInfo();
                PORT = tmi.getTomcatAJPPort();
            }
            ADDRESS = addr.getHostName();
        } catch (Exception e) {
            // Any exception, including one from the port lookup, lands here; if getLocalHost
            // throws, PORT can stay null.
            ADDRESS = "UNKNOWNHOST";
        }

    }


}
