/*
 * Stores a total size, a completed amount and a URL string, and derives from the two numbers a
 * percentage string and a finished flag.
 */
package com.valvato.wzhouhui.bean;

/**
 * 用于构造断点
 */
public class LoadInfo {

	/**
	 * Public and boxed like complete, so both stay null after the no-arg constructor and the
	 * derived methods then throw NullPointerException on unboxing.
	 */
	public Integer fileSize;
	private Integer complete;
	private String urlstring;

	public LoadInfo() {
	}

	public LoadInfo(int fileSize, int complete, String urlstring) {
		this.fileSize = fileSize;
		this.complete = complete;
		this.urlstring = urlstring;
	}

	public Integer getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public Integer getComplete() {
		return complete;
	}

	public void setComplete(int complete) {
		this.complete = complete;
	}

	public String getUrlstring() {
		return urlstring;
	}

	public void setUrlstring(String urlstring) {
		this.urlstring = urlstring;
	}
	
	public String getPercent(){
		
		// Multiplying by 100L first makes the product a long, so it cannot overflow int; the
		// division then truncates. For example, 512 of 2048 gives 25%, and 2047 of 2048 gives 99%.
		// A fileSize of 0 throws ArithmeticException.
		return ((complete*100L/fileSize)+"%");
	}
	
	public boolean isFinish(){
		// True once complete reaches or passes fileSize, so 2048 of 2048 and 3000 of 2048 both
		// count as finished.
		return ((complete>=fileSize)?true:false);
	}

	@Override
	public String toString() {
		return "LoadInfo [fileSize=" + fileSize + ", complete=" + complete
				+ ", urlstring=" + urlstring + "]";
	}

}
