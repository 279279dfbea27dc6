/*
 * Filled from one JSON object, either from the server's answer or from a favorites row, and
 * carried between screens as a Parcelable. create insists on id, title and published and treats
 * the rest as optional. writeToParcel and CREATOR must list the fields in the same order, since a
 * Parcel stores no names.
 */
package cn.veldanor.video.search.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import cn.veldanor.video.search.JSONCreator;

/** A video as the server describes it; duration in whole seconds, published as "yyyy-MM-dd HH:mm:ss". */
public class Video implements Parcelable, JSONCreator {
	private String id;
	private String title;
	private String thumbnail;
	private int duration;
	private String published;
	private String category;
	private int view_count;
	private int comment_count;
	private User user;

	public Video() {
	}

	@Override
	public void create(JSONObject json) throws JSONException {
		// getString throws when the key is missing or null, so id, title and published are
		// required.
		id = json.getString("id");
		title = json.getString("title");
		// optString gives "" and optInt gives 0 for a missing key, so an absent thumbnail,
		// category or count never fails the parse.
		thumbnail = json.optString("thumbnail");
		duration = json.optInt("duration");
		published = json.getString("published");
		category = json.optString("category");
		view_count = json.optInt("view_count");
		comment_count = json.optInt("comment_count");
		// Without a "user" object, user stays null.
		JSONObject owner = json.optJSONObject("user");
		if (owner != null) {
			user = new User();
			user.create(owner);
		}
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public int getDuration() {
		return duration;
	}

	public String getPublished() {
		return published;
	}

	public String getCategory() {
		return category;
	}

	public int getView_count() {
		return view_count;
	}

	public int getComment_count() {
		return comment_count;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(thumbnail);
		dest.writeInt(duration);
		dest.writeString(published);
		dest.writeString(category);
		dest.writeInt(view_count);
		dest.writeInt(comment_count);
		// writeParcelable also writes a null user, which reads back as null.
		dest.writeParcelable(user, flags);
	}

	public static final Creator<Video> CREATOR = new Creator<Video>() {
		@Override
		public Video createFromParcel(Parcel source) {
			Video video = new Video();
			video.id = source.readString();
			video.title = source.readString();
			video.thumbnail = source.readString();
			video.duration = source.readInt();
			video.published = source.readString();
			video.category = source.readString();
			video.view_count = source.readInt();
			video.comment_count = source.readInt();
			// User's class loader lets the parcel find the class when it is read.
			video.user = source.readParcelable(User.class.getClassLoader());
			return video;
		}

		@Override
		public Video[] newArray(int size) {
			return new Video[size];
		}
	};
}
