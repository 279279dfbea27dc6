/*
 * create fills the receiver from an answer, throwing JSONException when a needed key is missing.
 */
package cn.veldanor.video.search;

import org.json.JSONException;
import org.json.JSONObject;

/** An object that the video server's JSON answer fills. */
public interface JSONCreator {
	void create(JSONObject json) throws JSONException;
}
