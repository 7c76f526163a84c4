/*
 * Holds one metric sample: its name, endpoint, time in seconds, step, numeric value, counter type
 * and a tags string. It has bean getters and setters and a no-argument constructor, the shape that
 * bean-style JSON mappers read and fill.
 */
package cn.melvoza.monitorapi.model;

/**
 * 监控数据点
 */
public class MonitorData {
	private String metric;
	private String endpoint;
	private long timestamp; // 秒
	private int step;
	private double value;
	private String counterType;
	/**
	 * Comma-separated key=value pairs held as one string, such as project=monitorapi,port=8009.
	 */
	private String tags;

	public MonitorData() {
	}

	public MonitorData(String metric, String endpoint, int step, double value, String tags) {
		this.metric = metric;
		this.endpoint = endpoint;
		// Whole seconds, truncated: 12,999 ms gives 12.
		this.timestamp = System.currentTimeMillis() / 1000;
		this.step = step;
		this.value = value;
		// Every point built by this constructor is a gauge; only setCounterType changes that.
		this.counterType = "GAUGE";
		this.tags = tags;
	}

	public String getMetric() {
		return metric;
	}

	public void setMetric(String metric) {
		this.metric = metric;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getCounterType() {
		return counterType;
	}

	public void setCounterType(String counterType) {
		this.counterType = counterType;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	@Override
	public String toString() {
		return "MonitorData [metric=" + metric + ", endpoint=" + endpoint + ", timestamp=" + timestamp
				+ ", step=" + step + ", value=" + value + ", counterType=" + counterType + ", tags=" + tags + "]";
	}
}
