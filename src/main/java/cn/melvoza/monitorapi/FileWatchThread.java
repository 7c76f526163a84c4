/*
 * Watches a fixed list of classpath files and reloads each one through ConfigHelper once its
 * modification time moves forward. prepareWorker records a baseline time for every file. Each work
 * call then waits ten seconds and compares current times against the stored ones.
 */
package cn.melvoza.monitorapi;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置文件监控线程
 *  
 */
public class FileWatchThread extends BaseThread {
	private static Logger logger = LoggerFactory
			.getLogger(FileWatchThread.class);
	private List files;
	/**
	 * Maps a file name to the last modification time seen, and is filled first by prepareWorker.
	 */
	private Map fileModifiedTime = new HashMap();

	public FileWatchThread(List files) {
		this.files = files;
	}   

	@Override
	protected void work() throws Exception {
		// 每10秒监控一次文件变化
		for (int i = 0; i < 10; i++) {
			// Waiting in one-second steps lets a halt take effect within about a second.
			if (!isRunning()) {
				return;
			}
			Thread.sleep(1000);
		}
		if (files == null || files.size() == 0) {
			return;
		}
		String fileName = null;
		for (int i = 0; i < files.size(); i++) {
			fileName = (String) files.get(i);
			long lastTime = getFileLastTime(fileName);
			Long recordedTime = (Long) fileModifiedTime.get(fileName);
			// Only files that have a baseline are checked. A later time triggers a reload, and
			// storing it first means the same change is not reloaded again.
			if (recordedTime != null && lastTime > recordedTime.longValue()) {
				fileModifiedTime.put(fileName, lastTime);
				ConfigHelper.getInstance().reloadFile(fileName);
			}
		}
	}

	@Override
	protected boolean isCondition() {
		return true;
	}

	@Override
	protected void prepareWorker() throws Exception {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (files == null || files.size() == 0) {
			return;
		}
		String fileName = null;
		String filePath = null;
		for (int i = 0; i < files.size(); i++) {
			fileName = (String) files.get(i);
			filePath = Thread.currentThread().getContextClassLoader()
					.getResource(fileName).getFile();
			// The URL path can hold percent-escapes such as %20 for a space, so it is decoded
			// before File uses it.
			filePath = URLDecoder.decode(filePath, "UTF-8");
			long lastTime = getFileLastTime(fileName);
			logger.info("文件" + filePath + "的最后更新时间为："
					+ dateFormat.format(new Date(lastTime)));
			fileModifiedTime.put(fileName, lastTime);
		}
	}

	@Override
	protected void handleError(Throwable t) {

	}

	@Override
	protected void releaseWorker() throws Exception {

	}

	private long getFileLastTime(String fileName) throws Exception {
		String filePath = Thread.currentThread().getContextClassLoader()
				.getResource(fileName).getFile();
		filePath = URLDecoder.decode(filePath, "UTF-8");
		File file = new File(filePath);
		if (file.exists())
			return file.lastModified();
		else
			logger.warn("不能获取文件的最后更新日期" + fileName);
		// A file that cannot be found gives 0, which is never later than a stored time, so no
		// reload follows.
		return 0;
	}
}
