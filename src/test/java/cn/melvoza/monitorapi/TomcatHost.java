/*
 * startTomcat builds and starts an embedded Tomcat and returns it for the caller to stop. main
 * starts it on the port in the first argument, or 8009 if there is none, then starts
 * MonitorService and blocks in await until the server shuts down. A shutdown hook stops the
 * service before Tomcat, and a failure to stop Tomcat is only logged.
 */
package cn.melvoza.monitorapi;

import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.ContextResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 示例宿主：按独立Tomcat的方式启动内嵌Tomcat（引擎Catalina、AJP连接器、根上下文、JNDI数据源），再启动MonitorService
 */
public class TomcatHost {
	private static Logger logger = LoggerFactory.getLogger(TomcatHost.class);

	public static Tomcat startTomcat(int ajpPort) throws Exception {
		Tomcat tomcat = new Tomcat();
		// A fresh temporary base directory for each call keeps the work files of repeated starts
		// apart.
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		// Tomcat uses the engine name as the JMX domain of the MBeans it registers, as in
		// Catalina:type=ThreadPool.
		tomcat.getEngine().setName("Catalina");
		// 数据源工厂（tomcat-dbcp）从本类的类加载器取得，在exec:java下也能找到
		tomcat.getServer().setParentClassLoader(TomcatHost.class.getClassLoader());
		Connector connector = new Connector("AJP/1.3");
		connector.setPort(ajpPort);
		connector.setProperty("address", "localhost");
		// An AJP connector refuses to start without a secret unless secretRequired is false.
		connector.setProperty("secretRequired", "false");
		tomcat.setConnector(connector);
		// Naming is enabled before start so that the JNDI resource below gets bound for the
		// context.
		tomcat.enableNaming();
		Context context = tomcat.addContext("", null);
		ContextResource dataSource = new ContextResource();
		dataSource.setName("jdbc/monitor");
		// Only a name and a type are given; TomcatMonitorInfoTest expects this to be the one data
		// source it finds, reporting 0.
		dataSource.setType("javax.sql.DataSource");
		context.getNamingResources().addResource(dataSource);
		tomcat.start();
		return tomcat;
	}

	public static void main(String[] args) throws Exception {
		final Tomcat tomcat = startTomcat(args.length > 0 ? Integer.parseInt(args[0]) : 8009);
		final MonitorService service = new MonitorService();
		service.start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				service.stop();
				try {
					tomcat.stop();
				} catch (Exception e) {
					logger.error("Tomcat停止失败", e);
				}
			}
		});
		// Blocks until the server receives its shutdown command; on JVM exit, the hook stops the
		// service and Tomcat.
		tomcat.getServer().await();
	}
}
