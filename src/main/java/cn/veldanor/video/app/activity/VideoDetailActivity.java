/*
 * Plays one video taken from the intent's "video" extra, with its author from "user". The
 * MiniPlayerPathChoose panel serves as the player's controller, and setOnPlayListener hands it
 * this activity, so the quality chosen there comes back through onPlay. Each quality's download
 * button copies the same stream address that playing uses into a file under getFilesDir. Downloads
 * are found only by file name, so updateDownloads must run again after each one for the panel to
 * show the change.
 */
package cn.veldanor.video.app.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import cn.veldanor.video.R;
import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.db.DBFavoriteUtil;
import cn.veldanor.video.download.VideoDInfo;
import cn.veldanor.video.search.bean.Path;
import cn.veldanor.video.search.bean.User;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.widget.ToastShow;
import io.vov.vitamio.widget.MiniPlayerPathChoose;
import io.vov.vitamio.widget.MiniPlayerPathChoose.Type;
import io.vov.vitamio.widget.VHVideoView;

/**
 * The player screen: plays the video from the server in the quality chosen on its panel
 * (GPHD at first), switches to full screen and back, downloads a quality into the app's files,
 * and adds the video to the favorites.
 */
public class VideoDetailActivity extends Activity {
	private Video video;
	private View fl_player;
	private View ll_info;
	/**
	 * The player frame's height from the layout, read before any zoom so onZoom can give it back.
	 */
	private int smallHeight;
	private VHVideoView vv_player;
	MiniPlayerPathChoose mPathChoose;
	/**
	 * 1 is the small player; any other value means full screen.
	 */
	private int zoom = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_detail);
		// The starter must always pass "video"; without it the next line fails on null.
		video = getIntent().getParcelableExtra("video");
		User user = getIntent().getParcelableExtra("user");
		((TextView) findViewById(R.id.tv_title)).setText(video.getTitle());
		((TextView) findViewById(R.id.tv_author)).setText(user != null ? user.getName() : "");
		fl_player = findViewById(R.id.fl_player);
		smallHeight = fl_player.getLayoutParams().height;
		ll_info = findViewById(R.id.ll_info);
		findViewById(R.id.btn_favorite).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DBFavoriteUtil.add(video);
				ToastShow.showMessage("已收藏");
			}
		});

		vv_player = findViewById(R.id.vv_player);
		mPathChoose = new MiniPlayerPathChoose(this);
		mPathChoose.setAnchorView(vv_player);
		mPathChoose.setOnPlayListener(this);
		vv_player.setMediaController(mPathChoose);
		mPathChoose.setOnNormDownloadClickListener(new DownloadClickListener(Type.GPHD));
		mPathChoose.setOnHighDownloadClickListener(new DownloadClickListener(Type.MP4HD));
		mPathChoose.setOnSuperDownloadClickListener(new DownloadClickListener(Type.HD2));
		// Run before the first play so the panel already knows which qualities are on disk.
		updateDownloads();
		onPlay(Type.GPHD);
	}

	public boolean isSmallPlay() {
		return zoom == 1;
	}

	/** 2: full screen in landscape; 1: back to the small player. */
	public void onZoom(int zoom) {
		this.zoom = zoom;
		// Portrait with the window's normal flags for the small player; landscape with the status
		// bar hidden for full screen.
		if (isSmallPlay()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		ll_info.setVisibility(isSmallPlay() ? View.VISIBLE : View.GONE);
		// MATCH_PARENT lets the frame fill the screen once ll_info is gone; requestLayout is
		// needed because changing the params object alone doesn't lay the view out again.
		fl_player.getLayoutParams().height = isSmallPlay() ? smallHeight : ViewGroup.LayoutParams.MATCH_PARENT;
		fl_player.requestLayout();
	}

	public void onPlay(Type type) {
		vv_player.setVideoPath(path(type).getUrl());
		vv_player.start();
	}

	/** The stream of the video in a quality; GPHD is the server's "3gphd". */
	private Path path(Type type) {
		String format = type == Type.HD2 ? "hd2" : type == Type.MP4HD ? "mp4" : "3gphd";
		return new Path(WorkInfo.getServer() + "/videos/" + video.getId() + "/stream?format=" + format);
	}

	private File file(Type type) {
		// One file for each video and quality, named from the id and the type's string form, so
		// each quality is downloaded and found on its own.
		return new File(getFilesDir(), video.getId() + "_" + type + ".mp4");
	}

	private VideoDInfo downloaded(Type type) {
		File file = file(type);
		return file.exists() ? new VideoDInfo(video, type, file) : null;
	}

	private void updateDownloads() {
		// Null stands for a quality not on disk; the panel gets one entry each for GPHD, MP4HD and
		// HD2, in that order.
		mPathChoose.setVideoDownload(downloaded(Type.GPHD), downloaded(Type.MP4HD), downloaded(Type.HD2));
	}

	/** Downloads a quality's stream in the background; the file appears only once it is whole. */
	private class DownloadClickListener implements View.OnClickListener {
		private final Type type;

		DownloadClickListener(Type type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					// The stream is written to a side file ending in ".part" and renamed only
					// after the copy ends, so downloaded() never sees a half file;
					// REPLACE_EXISTING overwrites a part left by an earlier failed run.
					File part = new File(file(type).getPath() + ".part");
					try (InputStream in = new URL(path(type).getUrl()).openStream()) {
						Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
						// False when the rename fails, so the toast then reports the download as
						// failed.
						return part.renameTo(file(type));
					} catch (Exception e) {
						// Any network or file error ends the download as failed; the part file is
						// left where it is.
						return false;
					}
				}

				@Override
				protected void onPostExecute(Boolean done) {
					ToastShow.showMessage(done ? "下载完成" : "下载失败");
					// Runs on the main thread, where the panel may be touched; the panel is
					// refreshed after a failure as well as after a success.
					updateDownloads();
				}
			}.execute();
		}
	}
}
