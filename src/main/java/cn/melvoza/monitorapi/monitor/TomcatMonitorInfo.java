/*
 * Collects Tomcat metrics over JMX. The constructor finds the MBean names of thread pools, data
 * sources and session managers once. getData then reads their current attributes into GAUGE points
 * for busy AJP threads, active database connections and root-context sessions. A single instance
 * is shared through getInstance. getData also copies the AJP pool's max and busy thread counts
 * into TomcatInfo's static fields, which TomcatInfo.isBusy reads, and getTomcatAJPPort reuses the
 * same pool names to report the AJP connector port.
 */
package cn.melvoza.monitorapi.monitor;

import cn.melvoza.monitorapi.CollectData;
import cn.melvoza.monitorapi.model.MonitorData;
import cn.melvoza.monitorapi.util.Constants;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.tomcat.util.modeler.Registry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 取tomcat的Monitor信息
 */
public class TomcatMonitorInfo implements CollectData  {
	private static Logger logger = LoggerFactory.getLogger(TomcatMonitorInfo.class);
	public MBeanServer mBeanServer;
	/**
	 * These names are captured only in the constructor, so MBeans registered afterwards are not
	 * seen by getData.
	 */
	protected Vector<ObjectName> threadPools = new Vector<ObjectName>();
	protected Vector<ObjectName> dataSource = new Vector<ObjectName>();
	protected Vector<ObjectName> manager = new Vector<ObjectName>();
	
	public TomcatMonitorInfo() {
		try {

			// 获取MBeanServer
			mBeanServer = Registry.getRegistry(null, null).getMBeanServer();

			// 初始化线程池对象
			String onStr = "*:type=ThreadPool,*";
			ObjectName objectName = new ObjectName(onStr);
			Set<ObjectInstance> set = mBeanServer.queryMBeans(objectName, null);
			Iterator<ObjectInstance> iterator = set.iterator();
			while (iterator.hasNext()) {
				ObjectInstance oi = iterator.next();
				threadPools.addElement(oi.getObjectName());
			}

			// 初始化数据源对象
			onStr = "*:type=DataSource,*";
			objectName = new ObjectName(onStr);
			set = mBeanServer.queryMBeans(objectName, null);
			iterator = set.iterator();
			while (iterator.hasNext()) {
				ObjectInstance oi = iterator.next();
				dataSource.addElement(oi.getObjectName());
			}

			// 初始化会话管理对象
			onStr = "Catalina:type=Manager,*";
			objectName = new ObjectName(onStr);
			set = mBeanServer.queryMBeans(objectName, null);
			iterator = set.iterator();
			while (iterator.hasNext()) {
				ObjectInstance oi = iterator.next();
				manager.addElement(oi.getObjectName());
			}
		} catch (Exception e) {
			// A failure here leaves the name lists holding whatever was found before it, and
			// getData then reports fewer points.
			e.printStackTrace();
		}
	}

	/**
	 * The holder class is initialized on the first getInstance call, so the JMX lookup runs lazily
	 * and once, with class initialization guaranteeing a single construction even under concurrent
	 * calls.
	 */
	private static class TomcatMonitorHolder {
		public static TomcatMonitorInfo tm = new TomcatMonitorInfo();
	}

	public static TomcatMonitorInfo getInstance() {
		return TomcatMonitorHolder.tm;
	}

	@Override
	public List<MonitorData> getData() throws Exception {
		logger.info("开始获取tomcat信息");
		List<MonitorData> resultList=new ArrayList<MonitorData>();
		ObjectName objectName=null;
		MonitorData md=null;
		String endpoint=Constants.ADDRESS;
		String tags="project="+Constants.APPID+","+"port="+Constants.PORT;
		try {
			// 获取ajp线程池的忙碌线程数
			Enumeration<ObjectName> enumeration = threadPools.elements();
			while (enumeration.hasMoreElements()) {
				objectName = enumeration.nextElement();
				String name = objectName.getKeyProperty("name");
				// Only pools whose name key contains "ajp" count; each such pool adds its own
				// point and overwrites the TomcatInfo fields, so the last one enumerated wins.
				if (name.indexOf("ajp") >= 0) {	
					md=new MonitorData();
					TomcatInfo.HTTPMAXTHREADS = (Integer) mBeanServer.getAttribute(objectName, "maxThreads");
					TomcatInfo.HTTPBUSYTHREADS= (Integer) mBeanServer.getAttribute(objectName,"currentThreadsBusy");
					md.setMetric("TOMCATTHREADPOOLAJP");
                    md.setEndpoint(endpoint);
                    md.setTags(tags);
                    md.setValue(Long.parseLong(String.valueOf(mBeanServer.getAttribute(objectName,"currentThreadsBusy"))));
                    // Timestamps are whole seconds since the epoch.
                    md.setTimestamp(System.currentTimeMillis()/1000);
                    md.setStep(Integer.parseInt(Constants.PUSHINTERVAL));
                    md.setCounterType("GAUGE");
                    resultList.add(md);
				}
			}

			// 获取数据库连接池活动连接数,多个连接池时取最后一个
			enumeration = dataSource.elements();
			// Stays 0 when no data source was found, so a TOMCATDCPOOL point is emitted even then.
			int numactive=0;
			while (enumeration.hasMoreElements()) {
				objectName = enumeration.nextElement();
				// Which pool counts as last follows the iteration order of the set that
				// queryMBeans returned at construction.
				numactive=(Integer) mBeanServer.getAttribute(objectName, "numActive");
			}
			md=new MonitorData();
			md.setMetric("TOMCATDCPOOL");
            md.setEndpoint(endpoint);
            md.setTags(tags);
            md.setValue(numactive);
            md.setTimestamp(System.currentTimeMillis()/1000);
            md.setStep(Integer.parseInt(Constants.PUSHINTERVAL));
            md.setCounterType("GAUGE");
            resultList.add(md);
			
			// session数量
			enumeration = manager.elements();
			while (enumeration.hasMoreElements()) {
				objectName = enumeration.nextElement();
				String name = objectName.getKeyProperty("context");
				// Only the root context "/" is reported; managers of other web applications are
				// ignored.
				if ("/".equals(name)) {
					System.out.println("会话数:"+mBeanServer.getAttribute(objectName, "activeSessions"));
					md=new MonitorData();
					md.setMetric("TOMCATSESSIONS");
		            md.setEndpoint(endpoint);
		            md.setTags(tags);
		            md.setValue(Long.parseLong(mBeanServer.getAttribute(objectName, "activeSessions").toString()));
		            md.setTimestamp(System.currentTimeMillis()/1000);
		            md.setStep(Integer.parseInt(Constants.PUSHINTERVAL));
		            md.setCounterType("GAUGE");
		            resultList.add(md);
				}
			}
		} catch (Exception e) {
			// Any exception skips the remaining steps, but the points already added are still
			// returned, so callers may receive a partial list.
			logger.error("获取tomcat信息出错",e);
		}
		logger.info("开始获取tomcat信息完成");
		return resultList;
	}
	
	/**
	 * 获取tomcat的ajp端口
	 */
	public String getTomcatAJPPort(){
		// Returns the port of the first AJP pool found, "" when there is none, and "0000" when the
		// JMX read fails.
		try {
			Enumeration<ObjectName> enumeration = threadPools.elements();
			ObjectName objectName = null;
			while (enumeration.hasMoreElements()) {
				objectName = enumeration.nextElement();
				String name = objectName.getKeyProperty("name");
				if (name.indexOf("ajp") >= 0) {
					return ((Integer) mBeanServer.getAttribute(objectName, "port")).toString();
				}
			}
		} catch (Exception e) {
			logger.error("获取tomcatAJP端口信息出错",e);
			return "0000";
		}
		return "";
	}
	
}
