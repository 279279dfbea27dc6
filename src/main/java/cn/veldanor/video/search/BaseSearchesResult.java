/*
 * Filled from the server's JSON by create, then handed to the list fragment in a Bundle, which is
 * why it is Parcelable.
 */
package cn.veldanor.video.search;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.veldanor.video.search.bean.Video;

/** One page of a search: its videos, and the total that the whole search holds. */
public class BaseSearchesResult implements Parcelable, JSONCreator {
	private int total;
	private ArrayList<Video> videos = new ArrayList<Video>();

	public BaseSearchesResult() {
	}

	public int getTotal() {
		return total;
	}

	public ArrayList<Video> getVideos() {
		return videos;
	}

	@Override
	public void create(JSONObject json) throws JSONException {
		// total and videos are both required; a missing key throws, and the task then reports the
		// search as failed.
		total = json.getInt("total");
		JSONArray array = json.getJSONArray("videos");
		// Each call appends to the list, so an object is filled only once; an empty array gives an
		// empty page.
		for (int i = 0; i < array.length(); i++) {
			Video video = new Video();
			video.create(array.getJSONObject(i));
			videos.add(video);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as total first, then the list; createFromParcel reads them back in the same
		// order.
		dest.writeInt(total);
		dest.writeTypedList(videos);
	}

	public static final Creator<BaseSearchesResult> CREATOR = new Creator<BaseSearchesResult>() {
		@Override
		public BaseSearchesResult createFromParcel(Parcel source) {
			BaseSearchesResult result = new BaseSearchesResult();
			result.total = source.readInt();
			// Reads into the list the field already holds, using Video.CREATOR for each element.
			source.readTypedList(result.videos, Video.CREATOR);
			return result;
		}

		@Override
		public BaseSearchesResult[] newArray(int size) {
			return new BaseSearchesResult[size];
		}
	};
}
