/*
 * Mutable holder for one wizard option. The constructor sets the title, the URL and the launch
 * flag, while info, the status and the ID stay null, -1 and -1 until their setters run.
 */
package com.teltavex.setup.wizard.service;

public class URLUpdateoption {
	
	String title;
	String URL;
	boolean is_launch=false;
	String info;
	/**
	 * Stays -1 until setCurrent_status assigns a value, and this class gives the numbers no other
	 * meaning.
	 */
	int current_status=-1;
	
	/**
	 * Stays -1 until setCurrentID assigns a value.
	 */
	long currentID=-1;
	
	
	public URLUpdateoption(String title, String uRL, boolean is_launch) {
		super();
		this.title = title;
		URL = uRL;
		this.is_launch = is_launch;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public boolean isIs_launch() {
		return is_launch;
	}
	public void setIs_launch(boolean is_launch) {
		this.is_launch = is_launch;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public int getCurrent_status() {
		return current_status;
	}
	public void setCurrent_status(int current_status) {
		this.current_status = current_status;
	}
	public long getCurrentID() {
		return currentID;
	}
	public void setCurrentID(long currentID) {
		this.currentID = currentID;
	}
	
	

}
