package cn.veldanor.video.search.videos;

import cn.veldanor.video.search.BaseSearches;

/** The videos that a user published. */
public class VideosByUser extends BaseSearches {
	public VideosByUser(String user_name) {
		super("/videos/by_user", "user_name", user_name);
	}
}
