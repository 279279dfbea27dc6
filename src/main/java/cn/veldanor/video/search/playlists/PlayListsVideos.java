/*
 * Example: playlist "p1" on page 1 asks for "/playlists/videos?playlist_id=p1&page=1&count=10".
 */
package cn.veldanor.video.search.playlists;

import cn.veldanor.video.search.BaseSearches;

/** The videos of a playlist. */
public class PlayListsVideos extends BaseSearches {
	public PlayListsVideos(String playlist_id) {
		super("/playlists/videos", "playlist_id", playlist_id);
	}
}
