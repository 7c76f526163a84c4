/*
 * Serves properties from files on the context class path through one shared instance, caching each
 * file's Properties in a concurrent map. getConfig loads a file only on a cache miss; reloadFile
 * always rereads the file and replaces the cached entry. A missing or unreadable file is logged
 * and cached as an empty Properties, so its lookups give null without reading the file again.
 */
package cn.melvoza.monitorapi;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 读取类路径上的配置文件，每个文件读一次后缓存，reloadFile重新加载
 */
public class ConfigHelper {
	private static Logger logger = LoggerFactory.getLogger(ConfigHelper.class);
	private static ConfigHelper instance = new ConfigHelper();
	private Map<String, Properties> files = new ConcurrentHashMap<String, Properties>();

	public static ConfigHelper getInstance() {
		return instance;
	}

	public String getConfig(String key, String fileName) {
		Properties p = files.get(fileName);
		if (p == null) {
			p = reloadFile(fileName);
		}
		return p.getProperty(key);
	}

	public Properties reloadFile(String fileName) {
		Properties p = new Properties();
		try {
			InputStream in = Thread.currentThread().getContextClassLoader()
					.getResourceAsStream(fileName);
			if (in == null) {
				logger.warn("配置文件不存在：" + fileName);
			} else {
				try {
					p.load(in);
				} finally {
					in.close();
				}
			}
			logger.info("加载配置文件：" + fileName);
		} catch (Exception e) {
			logger.error("加载配置文件出错：" + fileName, e);
		}
		// Stored even when empty, so getConfig does not retry a missing file until reloadFile is
		// called again.
		files.put(fileName, p);
		return p;
	}
}
