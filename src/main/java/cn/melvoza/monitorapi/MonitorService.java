/*
 * Starts and stops the metric push. start runs a TransferMan thread and a FileWatchThread that
 * reloads the push config file when it changes. stop halts both and stops the MQ sender.
 */
package cn.melvoza.monitorapi;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 该类负责提取Application的指标，并提交到监控中心
 *  
 */
public class MonitorService {
	private static Logger logger = LoggerFactory
			.getLogger(MonitorService.class);
	private FileWatchThread fileWatch;
	private Thread transferThread;
	private TransferMan transfer;
	private String fileName;

	/**
	 * 配置文件名称
	 * 
	 * @param fileName
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
		if (this.fileName != null) {
			// Set this before start, since TransferMan, PushUtil and the file watcher all read the
			// file name from this static field.
			PushUtil.pushconfigfilename = this.fileName;
		}
	}

	public void start() {
		// A second start call does nothing, so only one transfer thread runs.
		if (transfer != null) {
			return;
		}
		transfer = new TransferMan();
		transferThread = new Thread(transfer);
		transferThread.start();

		// 监控推送配置文件的变化，变化后重新加载
		List list = new ArrayList();
		list.add(PushUtil.pushconfigfilename);
		fileWatch = new FileWatchThread(list);
		new Thread(fileWatch).start();
		logger.info("KBM开始启动--------------------");
	}

	public void stop() {
		transfer.halt();
		logger.info("transfer 线程 halt!");
		fileWatch.halt();
		logger.info("fileWatch 线程 halt!");
		try {
			// If nothing has been pushed yet, getInstance first creates the sender and then stops
			// it.
			PushUtil.getInstance().stop();
		} catch (Exception e) {
			logger.error("MQ Sender 关闭失败！");
		}
	}

}
