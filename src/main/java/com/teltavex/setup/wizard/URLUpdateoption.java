/*
 * Holds one entry of the update list: its title, target URL, preview URL, a flag saying whether a
 * tap opens the URL instead of updating, and the progress state of its download. VersionFragment
 * copies the server's entries into fresh instances, then tracks each download by changing info,
 * currentID and current_status.
 */
package com.teltavex.setup.wizard;

public class URLUpdateoption
{
	String title;
	String URL;
	String PreviewURL;
	public String getPreviewURL() {
		return PreviewURL;
	}
	public void setPreviewURL(String previewURL) {
		PreviewURL = previewURL;
	}
	String info;
	boolean is_launch=false;
	/**
	 * -1 means no progress to show; the fragment stores 0 to 100 while a download runs.
	 */
	int current_status=-1;
	/**
	 * -1 means no download is linked to this entry; otherwise it holds the id returned by the
	 * DownloadManager enqueue call.
	 */
	long currentID=-1;
	public URLUpdateoption(String title,String URL,boolean is_launch,String PreviewURL)
	{
		this.title=title;
		this.URL=URL;
		this.is_launch=is_launch;		
		this.PreviewURL=PreviewURL;		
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
