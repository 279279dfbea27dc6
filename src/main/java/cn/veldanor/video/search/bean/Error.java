/*
 * Chosen by BaseSearchesAsyncTask whenever the answer has an "error" key; create keeps only the
 * Chinese description, which MainActivity shows as a toast.
 */
package cn.veldanor.video.search.bean;

import org.json.JSONException;
import org.json.JSONObject;

import cn.veldanor.video.search.JSONCreator;

/** The server's answer to a request it can't serve: {"error": {..., "description_cn": ...}}. */
public class Error implements JSONCreator {
	private String description_cn;

	@Override
	public void create(JSONObject json) throws JSONException {
		description_cn = json.getJSONObject("error").getString("description_cn");
	}

	public String getDescription_cn() {
		return description_cn;
	}
}
