/*
 * Wraps a full stream address that VideoDetailActivity builds and hands to the player.
 */
package cn.veldanor.video.search.bean;

/** The address of a video's stream in one quality. */
public class Path {
	private final String url;

	public Path(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
