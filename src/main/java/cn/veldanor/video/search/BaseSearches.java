/*
 * Subclasses fix the path and the name of their one parameter, and each search supplies the value.
 * Serializable so a search can travel in a Bundle; setPage changes the page that the next getUrl
 * asks for.
 */
package cn.veldanor.video.search;

import android.net.Uri;

import java.io.Serializable;

import cn.veldanor.video.app.WorkInfo;

/**
 * One search on the video server: its path, its own parameter, and the page asked for. The
 * address is built when the request is sent, from the server address setting in WorkInfo.
 */
public abstract class BaseSearches implements RequestGetMessage, Serializable {
	private final String path;
	private final String name;
	private final String value;
	private int page = 1;
	/**
	 * Page size, 10 for every request because nothing here changes it.
	 */
	private int count = 10;

	protected BaseSearches(String path, String name, String value) {
		this.path = path;
		this.name = name;
		this.value = value;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	@Override
	public String getUrl() {
		// Only the value is encoded, since path and name are fixed. Example: keyword "a b" on page
		// 2 gives the server address + "/searches/video/by_keyword?keyword=a%20b&page=2&count=10".
		return WorkInfo.getServer() + path + "?" + name + "=" + Uri.encode(value) + "&page=" + page + "&count=" + count;
	}
}
