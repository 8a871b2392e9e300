/*
 * Holds one reading record (last platform, total seconds read, times a file was opened, last file
 * name) and converts it to and from the bracketed text that toString writes. fromString reads that
 * text back with GetParameter, so fromString(r.toString()) rebuilds the same values as long as no
 * field contains the separators.
 */
package com.drarorel.android.data;

/**
 * 阅读情况的数据结构
 * 
 */
public class ReadStatus {
	private String					platform;		// 保存上一次阅读平台

	/**
	 * 阅读时长，单位：秒
	 */
	private Integer					readDuration;

	/**
	 * 打开文件次数
	 */
	private Integer					openTimes;

	/**
	 * 最近阅读的文件名字
	 */
	private String					latestRead;

	/**
	 * ReadStatus的构造器
	 * 
	 * @param readDuration
	 *            阅读时长，单位：秒
	 * @param openTimes
	 *            打开文件次数
	 * @param latestRead
	 *            最近阅读的文件名字
	 */
	public ReadStatus(String platform, Integer readDuration, Integer openTimes, String latestRead) {
		this.platform = platform;
		this.readDuration = readDuration;
		this.openTimes = openTimes;
		this.latestRead = latestRead;
	}

	/**
	 * @return the platform
	 */
	public String getPlatform() {
		return platform;
	}

	/**
	 * @param platform
	 *            the platform to set
	 */
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * @return 返回阅读时长，单位：秒
	 */
	public Integer getReadDuration() {
		return readDuration;
	}

	/**
	 * 更新阅读时长
	 * 
	 * @param readDuration
	 *            阅读时长，单位：秒
	 */
	public void setReadDuration(Integer readDuration) {
		this.readDuration = readDuration;
	}

	/**
	 * @return 返回打开文件次数
	 */
	public Integer getOpenTimes() {
		return openTimes;
	}

	/**
	 * 更新打开文件次数
	 * 
	 * @param openTimes
	 *            新的次数
	 */
	public void setOpenTimes(Integer openTimes) {
		this.openTimes = openTimes;
	}

	/**
	 * @return 最近阅读文件的名字
	 */
	public String getLatestRead() {
		return latestRead;
	}

	/**
	 * 更新上次阅读文件的名字
	 * 
	 * @param latestRead
	 *            文件名字
	 */
	public void setLatestRead(String latestRead) {
		this.latestRead = latestRead;
	}

	/**
	 * 增加readDuration
	 * 
	 * @param newDuration
	 *            本次阅读时长，单位：秒
	 */
	public void addReadDuration(int newDuration) {
		// readDuration must be non-null here, because unboxing a null Integer for += throws
		// NullPointerException.
		this.readDuration += newDuration;
	}

	/**
	 * 增加openTimes
	 * 
	 * @param sum
	 *            次数
	 */
	public void addOpenTimes(int sum) {
		// Same rule as addReadDuration: openTimes must be non-null before adding.
		this.openTimes += sum;
	}

	@Override
	public String toString() {
		return "ReadStatus [platform=" + platform + ", readDuration=" + readDuration + ", openTimes=" + openTimes + ", latestRead=" + latestRead
				+ "]";
	}

	/**
	 * Finds the first occurrence of begin and skips it plus one more character (the '=' that
	 * toString writes). It then returns the text up to the first end found after that point, or up
	 * to the end of str if end is absent, and returns "" if begin is absent. Example: for
	 * "ReadStatus [platform=pc, readDuration=30, openTimes=2, ...]", begin "readDuration" and end
	 * ", openTimes=" give "30".
	 */
	public static String GetParameter(String str, String begin, String end) {
		int from = str.indexOf(begin);
		if (from == -1)
			return "";
		int to = str.indexOf(end, from);
		if (to == -1)
			to = str.length();
		return str.substring(from + begin.length() + 1, to);
	}

	public static ReadStatus fromString(String readStatus) {
		String platform = GetParameter(readStatus, "platform", ", readDuration=");
		String sTmp = GetParameter(readStatus, "readDuration", ", openTimes=");
		// An empty or missing field yields 0; a non-numeric field makes Integer.valueOf throw
		// NumberFormatException.
		Integer readDuration = 0;
		if (sTmp != null && sTmp.length() > 0)
			readDuration = Integer.valueOf(sTmp);
		sTmp = GetParameter(readStatus, "openTimes", ", latestRead=");
		Integer openTimes = 0;
		if (sTmp != null && sTmp.length() > 0)
			openTimes = Integer.valueOf(sTmp);
		// latestRead ends at the first "]" after its key, which is the closing bracket toString
		// appends.
		String latestRead = GetParameter(readStatus, "latestRead", "]");
		return new ReadStatus(platform, readDuration, openTimes, latestRead);
	}
}
