/*
 * Stores favorites in a SQLite table that is opened afresh on each call and closed before the call
 * returns. add flattens a Video into columns, keeping only the name of its user; list rebuilds
 * each row into the JSON shape that Video.create reads, nesting the name back under "user", and
 * pairs the Video with its added time in a Favorite. delete goes by the video id, which is the
 * table's key.
 */
package cn.veldanor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.search.bean.Favorite;
import cn.veldanor.video.search.bean.Video;

/**
 * The favorites kept on the phone: one row a video, holding what the favorites list shows and the
 * time it was added. The columns are named as the server's JSON names them, so a row is read back
 * through Video's own parser.
 */
public class DBFavoriteUtil {
	/**
	 * Columns read back as strings and as integers; each name is also the JSON key that
	 * Video.create looks for, so a new field needs the table, add and one of these arrays.
	 */
	private static final String[] TEXT = {"id", "title", "thumbnail", "published", "category"};
	private static final String[] NUMBER = {"duration", "view_count", "comment_count"};

	private static SQLiteDatabase open() {
		// onCreate runs only when the database file is first created, making the one table.
		return new SQLiteOpenHelper(WorkInfo.getContext(), "favorite.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE favorite (id TEXT PRIMARY KEY, title TEXT, thumbnail TEXT, published TEXT,"
						+ " category TEXT, duration INTEGER, view_count INTEGER, comment_count INTEGER, user_name TEXT,"
						+ " favorite_create_time INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/** Adds the video with the current time; a video added again gets the new time. */
	public static void add(Video video) {
		ContentValues values = new ContentValues();
		values.put("id", video.getId());
		values.put("title", video.getTitle());
		values.put("thumbnail", video.getThumbnail());
		values.put("published", video.getPublished());
		values.put("category", video.getCategory());
		values.put("duration", video.getDuration());
		values.put("view_count", video.getView_count());
		values.put("comment_count", video.getComment_count());
		// A video with no user stores NULL here, and list then leaves the "user" key out.
		values.put("user_name", video.getUser() != null ? video.getUser().getName() : null);
		values.put("favorite_create_time", System.currentTimeMillis());
		SQLiteDatabase db = open();
		// id is the primary key, so adding the same video again replaces its row, and the newer
		// time moves it to the end of list's order.
		db.insertWithOnConflict("favorite", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	/** Every favorite, in the order they were added. */
	public static ArrayList<Favorite> list() {
		ArrayList<Favorite> favorites = new ArrayList<Favorite>();
		SQLiteDatabase db = open();
		// Ordered by favorite_create_time ascending, so the oldest favorite comes first.
		Cursor cursor = db.query("favorite", null, null, null, null, null, "favorite_create_time");
		try {
			while (cursor.moveToNext()) {
				JSONObject json = new JSONObject();
				for (String column : TEXT) {
					json.put(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
				}
				for (String column : NUMBER) {
					// add always writes these columns from int getters, so they read back as the
					// stored numbers.
					json.put(column, cursor.getInt(cursor.getColumnIndexOrThrow(column)));
				}
				int user = cursor.getColumnIndexOrThrow("user_name");
				if (!cursor.isNull(user)) {
					// Nested as {"user": {"name": ...}} because Video.create reads the user from
					// that object.
					json.put("user", new JSONObject().put("name", cursor.getString(user)));
				}
				Video video = new Video();
				video.create(json);
				favorites.add(new Favorite(video, cursor.getLong(cursor.getColumnIndexOrThrow("favorite_create_time"))));
			}
		} catch (JSONException e) {
			// A row that lacks a field Video.create requires ends the read with an unchecked error
			// instead of giving a partial list.
			throw new IllegalStateException(e);
		} finally {
			// Closed on every path, including that error.
			cursor.close();
			db.close();
		}
		return favorites;
	}

	/** Whether a row went. */
	public static boolean delete(Favorite favorite) {
		SQLiteDatabase db = open();
		int rows = db.delete("favorite", "id = ?", new String[]{favorite.getVideo().getId()});
		db.close();
		// False when no row had that id, for example for a favorite already removed.
		return rows > 0;
	}
}
