/*
 * Pairs a Video with its added time so the favorites list can show both and delete by the video's
 * id; Parcelable so lists of favorites fit in a Bundle.
 */
package cn.veldanor.video.search.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A video kept on the phone, with the time in ms when it was added. */
public class Favorite implements Parcelable {
	private final Video video;
	private final long favorite_create_time;

	public Favorite(Video video, long favorite_create_time) {
		this.video = video;
		this.favorite_create_time = favorite_create_time;
	}

	public Video getVideo() {
		return video;
	}

	public long getFavorite_create_time() {
		return favorite_create_time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(video, flags);
		dest.writeLong(favorite_create_time);
	}

	public static final Creator<Favorite> CREATOR = new Creator<Favorite>() {
		@Override
		public Favorite createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the video is read before the time,
			// matching the order of writeToParcel.
			return new Favorite(source.<Video>readParcelable(Video.class.getClassLoader()), source.readLong());
		}

		@Override
		public Favorite[] newArray(int size) {
			return new Favorite[size];
		}
	};
}
