/*
 * Example: keyword "dota" on page 1 asks the server for
 * "/searches/video/by_keyword?keyword=dota&page=1&count=10".
 */
package cn.veldanor.video.search.searches;

import cn.veldanor.video.search.BaseSearches;

/** The videos whose title holds the keyword. */
public class SearchesVideoByKeyword extends BaseSearches {
	public SearchesVideoByKeyword(String keyword) {
		super("/searches/video/by_keyword", "keyword", keyword);
	}
}
