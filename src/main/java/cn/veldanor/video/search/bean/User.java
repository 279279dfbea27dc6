/*
 * The author of a video, known only by name; Video.create builds it from the nested "user" object,
 * and it travels inside the Video's parcel.
 */
package cn.veldanor.video.search.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import cn.veldanor.video.search.JSONCreator;

public class User implements Parcelable, JSONCreator {
	private String name;

	@Override
	public void create(JSONObject json) throws JSONException {
		// Required: getString throws when "name" is missing, and that fails the parse of the whole
		// Video.
		name = json.getString("name");
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
	}

	public static final Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			User user = new User();
			user.name = source.readString();
			return user;
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
