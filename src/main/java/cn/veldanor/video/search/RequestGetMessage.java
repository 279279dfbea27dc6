/*
 * getUrl returns the full address, query included, that the GET uses.
 */
package cn.veldanor.video.search;

/** A request that is sent to the video server as a GET of its address. */
public interface RequestGetMessage {
	String getUrl();
}
