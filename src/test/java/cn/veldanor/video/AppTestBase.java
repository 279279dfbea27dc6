/*
 * Each test gets a fresh VideoServer before it runs and stops it afterwards, and WorkInfo's
 * address is pointed at it before the app starts, because BaseSearches reads the address at every
 * request. Tests then drive the app through Robolectric: startMain, waitFor and the row helpers
 * run the main looper by hand, since AsyncTask results and layouts are posted there.
 */
package cn.veldanor.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.app.activity.MainActivity;
import videoserver.VideoServer;

/** Runs the stub video server with the app's setting pointed at it, and starts the app. */
public abstract class AppTestBase {
	protected VideoServer server;
	protected ActivityController<MainActivity> main;

	@Before
	public void startServer() throws Exception {
		server = new VideoServer(0);
		WorkInfo.setServer(server.getUrl());
	}

	/** Stops the server and starts it again at the same address after the task has run. */
	protected void restartServerAfter(ThrowingRunnable task) throws Throwable {
		// The port comes from the old address, so the new server answers where the app already
		// points and the setting needs no change.
		int port = URI.create(server.getUrl()).getPort();
		server.stop();
		// Runs while no server listens, so the requests it makes fail.
		task.run();
		server = new VideoServer(port);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs what is due on the main looper until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// A 10-second deadline; the assertion fails the test once it has passed.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs posted work such as onPostExecute; the sleep gives background threads time
			// between rounds.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the app and waits for the default search's list. */
	protected MainActivity startMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// lv_videos appears only after the default search returns and its fragment is added.
		waitFor(() -> main.get().findViewById(R.id.lv_videos) != null);
		return main.get();
	}

	/** The list shown now: the grid or the list, whichever is visible. */
	protected AbsListView list() {
		AbsListView grid = main.get().findViewById(R.id.gv_list);
		return grid != null && grid.getVisibility() == View.VISIBLE ? grid : main.get().findViewById(R.id.lv_videos);
	}

	/** The row that shows the item at this adapter position (in the video list, the header is 0). */
	protected View row(int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// Children are only the visible rows, so the index is shifted: with 3 first visible,
		// position 5 gives child 2.
		return list().getChildAt(position - list().getFirstVisiblePosition());
	}

	/** The title of the list shown now. */
	protected String title() {
		return ((TextView) main.get().findViewById(R.id.tv_title)).getText().toString();
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Holds a finger on a row until the long press, then lifts it. */
	protected void longPress(int position) {
		View row = row(position);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			long now = SystemClock.uptimeMillis();
			// 5 px inside the row's top-left corner, in the list's coordinates.
			list().dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.getLeft() + 5, row.getTop() + 5, 0));
			// A second between down and up is longer than the long-press timeout, so the list sees
			// a long press rather than a tap.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	/** Taps a row, and returns the intent of the player screen that it started. */
	protected Intent tap(int position) {
		list().performItemClick(row(position), position, position);
		// Null when the tap started no activity.
		return shadowOf(main.get()).getNextStartedActivity();
	}
}
