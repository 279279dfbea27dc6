package cn.veldanor.video.search.videos;

import cn.veldanor.video.search.BaseSearches;

/** The videos that a user keeps as favorites on the server. */
public class VideosFavoriteByUser extends BaseSearches {
	public VideosFavoriteByUser(String user_name) {
		super("/videos/favorite/by_user", "user_name", user_name);
	}
}
