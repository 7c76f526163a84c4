/*
 * Holds one process-wide Spring ApplicationContext behind static methods so that code outside
 * Spring can look up beans. A static block reads the webmode flag from config.properties on the
 * classpath. In web mode the context must be handed in through setApplicationContext, and getBean
 * waits until that happens. Otherwise the first getBean call builds the context itself under a
 * lock, from the file names set earlier or from the shared beanRefContext.xml.
 */
package cn.melvoza.monitorapi;

import java.io.InputStream;
import java.util.Properties;

import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.access.ContextSingletonBeanFactoryLocator;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 缓存一个应用程序级别的数据，实现Spring 注入的ApplicationContext的功能

 */
public class AppBean {
	
	// 网络应用模式开关
	public static boolean WEBMODE = false ;
	
	static {
		// A missing config.properties makes load throw, and that is caught below, so WEBMODE then
		// stays false.
		try {
			Properties p = new Properties();
			try (InputStream in = Thread.currentThread().getContextClassLoader()
					.getResourceAsStream("config.properties")) {
				p.load(in);
			}
			String webmode = p.getProperty("webmode");
			// Only the text "true", in any letter case, turns web mode on; an absent key gives
			// null and false.
			WEBMODE = "true".equalsIgnoreCase(webmode);
			System.out.println("webmode=" + WEBMODE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	private static String beanRef = null;
	// 这个变量是为了处理存在多个配置文件的情况
	private static String[] beanRefs ;
	/**
	 * The field is volatile, so a context set by one thread is seen by threads polling it in
	 * getBean.
	 */
	private static volatile ApplicationContext appContext = null;
	private static Object lock = new Object();

	public static void setApplicationContext(ApplicationContext appCtx) {
		appContext = appCtx;

		if (appCtx != null)
			System.out.println("AppBean has received ApplicationContext");
		else
			System.out.println("AppBean can not  receive ApplicationContext");

	}

	public static Object getBean(String beanName) {
		try {
			if (appContext == null) {
				// Here nothing builds the context, so the loop keeps waiting until
				// setApplicationContext supplies a non-null one.
				if(WEBMODE) {
					//执行一个无限期阻塞操作等待为appContext赋值，直到不为NULL才退出循环
					while(appContext == null) {
						Thread.sleep(500);
						System.out.println("appContext还未就绪，等待500毫秒");
					}
				}
				else {
					synchronized (lock) {
						// The context is checked again under the lock, so it is built only once
						// when several threads call at the same time.
						if (appContext != null) {
							// another thread built it while this one waited for the lock
						} else if (beanRef == null && beanRefs == null) {
							// 从XML中初始化spring
							BeanFactoryReference br = ContextSingletonBeanFactoryLocator
									.getInstance("/beanRefContext.xml")
									.useBeanFactory("servicelayer-context");
							// With neither setter called, the context comes from the
							// "servicelayer-context" entry of /beanRefContext.xml.
							appContext = (ApplicationContext) br
									.getFactory();
						} else if(beanRefs!=null && beanRefs.length >0){
							appContext = new ClassPathXmlApplicationContext(
								beanRefs);
						} else {
							appContext = new ClassPathXmlApplicationContext(
									beanRef);
						}
					}
				}
			}

			return appContext.getBean(beanName);
		} catch (Exception ex) {
			ex.printStackTrace();

		}
		// Any failure, such as an unknown bean name or a context that fails to build, is printed
		// and gives null.
		return null;
	}

	public static void setBeanRef(String beanRefName) {
		beanRef = beanRefName;
	}
	public static void setBeanRefs(String []beanRefNames) {
		beanRefs = beanRefNames;
	}

	public static void close() {
		// A null or non-closable context is skipped, because instanceof is false for both.
		if (appContext instanceof ConfigurableApplicationContext) {
			((ConfigurableApplicationContext) appContext).close();
		}
	}
}
