/*
 * Tests the player screen, opened with the intent that tap gives for a list row. It checks the
 * stream path played for each quality, the quality panel mPathChoose that a touch shows and that
 * Back or five idle seconds hide, the full-screen toggle, and a download whose button stays
 * disabled when the screen opens again. Each test starts the main screen first, so that tap has
 * rows to read.
 */
package cn.veldanor.video.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import cn.veldanor.video.AppTestBase;
import cn.veldanor.video.R;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest extends AppTestBase {

	/** Opens the player screen as a tap on the first video of the list does. */
	private VideoDetailActivity open(Intent intent) {
		// setup() takes the activity through create, start and resume, so the layout and the first
		// video path exist when this returns.
		return Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
	}

	private String playing(VideoDetailActivity player) {
		// Robolectric's VideoView shadow records the path given to setVideoPath, so this reads
		// what was asked to play without any decoding.
		return shadowOf(player.<android.widget.VideoView>findViewById(R.id.vv_player)).getVideoPath();
	}

	private void touchVideo(VideoDetailActivity player) {
		long now = SystemClock.uptimeMillis();
		player.findViewById(R.id.vv_player).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void playsGphdAndTheQualityChosenOnThePanelWhichBackOrTheTimeoutHides() {
		startMain();
		VideoDetailActivity player = open(tap(1));
		assertTrue(playing(player).endsWith("/videos/v01/stream?format=3gphd"));
		touchVideo(player);
		assertTrue(player.mPathChoose.isShowing());
		player.mPathChoose.findViewById(R.id.rb_hd).performClick();
		assertTrue(playing(player).endsWith("/videos/v01/stream?format=mp4"));
		player.mPathChoose.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(player.mPathChoose.isShowing());

		touchVideo(player);
		assertTrue(player.mPathChoose.isShowing());
		// Advancing the main looper clock by five seconds runs delayed work such as the panel's
		// timed hide, and no real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(player.mPathChoose.isShowing());
	}

	@Test
	public void theScaleButtonSwitchesToFullScreenAndBack() {
		startMain();
		VideoDetailActivity player = open(tap(1));
		touchVideo(player);
		ImageView scale = player.mPathChoose.findViewById(R.id.iv_scale);
		scale.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
		assertFalse(player.isSmallPlay());
		assertEquals(R.drawable.av_return_scale_full, shadowOf(scale.getDrawable()).getCreatedFromResId());
		scale.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
		assertTrue(player.isSmallPlay());
		assertEquals(R.drawable.av_scale_full, shadowOf(scale.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aDownloadedQualityIsWrittenAndDisabledAlsoWhenTheScreenOpensAgain() {
		startMain();
		Intent intent = tap(1);
		VideoDetailActivity player = open(intent);
		touchVideo(player);
		player.mPathChoose.findViewById(R.id.iv_download).performClick();
		player.mPathChoose.findViewById(R.id.tv_norm_download).performClick();
		// The download completes asynchronously, so the test polls until the normal-quality button
		// is disabled before it checks the file.
		waitFor(() -> !player.mPathChoose.findViewById(R.id.tv_norm_download).isEnabled());
		// 3000 must equal the stream length that the server's data gives for this quality; the
		// file is named by video id and quality.
		assertEquals(3000, new File(player.getFilesDir(), "v01_GPHD.mp4").length());
		assertTrue(player.mPathChoose.findViewById(R.id.tv_high_download).isEnabled());

		// A new activity from the same intent must find the downloaded file again, so only that
		// quality's button stays disabled.
		VideoDetailActivity again = open(intent);
		assertFalse(again.mPathChoose.findViewById(R.id.tv_norm_download).isEnabled());
		assertTrue(again.mPathChoose.findViewById(R.id.tv_super_download).isEnabled());
	}
}
