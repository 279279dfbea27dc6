/*
 * Runs one request on a background thread: it reads the whole answer, picks the object to fill by
 * whether the answer has an "error" key, fills it, and passes it back on the main thread in
 * onPostExecute. The callback's onCreate is called from the background thread, and onResult from
 * the main thread.
 */
package cn.veldanor.video.search.task;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import cn.veldanor.video.logger.Logger;
import cn.veldanor.video.search.BaseSearches;
import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.RequestGetMessage;

/**
 * Sends a search to the video server in the background and hands the parsed answer to the
 * callback: the callback's own object, an Error when the server answered one, or null when the
 * request failed.
 */
public class BaseSearchesAsyncTask extends AsyncTask<BaseSearches, Void, JSONCreator> {

	public interface SearchesCallBack {
		void onResult(String log, RequestGetMessage requestMessage, JSONCreator result);

		JSONCreator onCreate();
	}

	private final SearchesCallBack callBack;
	private final String log;
	/**
	 * Set in doInBackground and read in onPostExecute, so onResult gets the request that was sent.
	 */
	private BaseSearches message;

	public BaseSearchesAsyncTask(SearchesCallBack callBack, String log) {
		this.callBack = callBack;
		this.log = log;
	}

	@Override
	protected JSONCreator doInBackground(BaseSearches... params) {
		message = params[0];
		String url = message.getUrl();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Codes of 400 and up are read from the error stream, so a refused request still
			// yields its body, which may carry an "error" key.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			// "\\A" as the delimiter makes next() return the whole stream as one token; an empty
			// body throws and ends as null.
			JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			connection.disconnect();
			// Example: {"error": {...}} gives an Error whatever the callback would make; any other
			// answer fills the callback's own object.
			JSONCreator result = json.has("error") ? new cn.veldanor.video.search.bean.Error() : callBack.onCreate();
			result.create(json);
			return result;
		} catch (Exception e) {
			Logger.d(log + " " + url + " failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONCreator result) {
		callBack.onResult(log, message, result);
	}
}
