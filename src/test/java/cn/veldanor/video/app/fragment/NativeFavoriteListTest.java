/*
 * Tests the local favorites list. favoriteAndOpenTheList favorites the first videos from the
 * player screen and opens the list. The tests then check grid and list rows against the times
 * stored through DBFavoriteUtil, deletion by a confirmed long press, the intent a tap gives, and
 * recreation.
 */
package cn.veldanor.video.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.veldanor.video.AppTestBase;
import cn.veldanor.video.R;
import cn.veldanor.video.app.activity.VideoDetailActivity;
import cn.veldanor.video.db.DBFavoriteUtil;
import cn.veldanor.video.search.bean.Video;

@RunWith(RobolectricTestRunner.class)
public class NativeFavoriteListTest extends AppTestBase {

	/** Favorites the first videos on the player screen, then opens the favorites list. */
	private void favoriteAndOpenTheList(int videos) {
		startMain();
		for (int position = 1; position <= videos; position++) {
			// Positions start at 1 because row 0 of the main list holds no video; VideoListTest
			// reads the first video from row(1) the same way.
			list().setSelection(position);
			VideoDetailActivity player = Robolectric.buildActivity(VideoDetailActivity.class, tap(position)).setup().get();
			player.findViewById(R.id.btn_favorite).performClick();
			// The toast confirms that each favorite was saved before the next video is opened.
			assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		}
		main.get().findViewById(R.id.btn_favorites).performClick();
		waitFor(() -> "我的本地收藏".equals(title()));
	}

	private String text(int position, int id) {
		return text(row(position), id);
	}

	@Test
	public void favoritedVideosAreListedWithTheirTimeInTheGridAndTheList() {
		favoriteAndOpenTheList(2);
		assertEquals(2, list().getCount());
		// The favorites grid has no extra rows, so position 0 is the first favorite here, unlike
		// the main list.
		assertEquals("Dota 影魔教学 第1期", text(0, R.id.tv_name));
		Date saved = new Date(DBFavoriteUtil.list().get(0).getFavorite_create_time());
		// The grid shows the favorite time only to the minute, so the expected string is formatted
		// from the stored timestamp in the same way.
		String minute = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(saved);
		assertEquals("收藏：" + minute, text(0, R.id.tv_publish_time));

		main.get().findViewById(R.id.iv_view_as_list).performClick();
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("Miracle粉丝", text(1, R.id.tv_author));
		assertEquals("游戏", text(1, R.id.tv_category));
		// In list view the publish time field holds the video's own date, and the favorite time
		// moves to its own field with seconds.
		assertEquals("2014-03-15", text(1, R.id.tv_publish_time));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(saved), text(0, R.id.tv_favorite_time));
	}

	/** The long press is consumed, so lifting the finger opens nothing. */
	private void longPressAndAnswer(int button) {
		longPress(0);
		assertNull(shadowOf(main.get()).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		// Idling the main looper lets the work of the click, such as refreshing the list, run
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aLongPressDeletesOnlyWhenConfirmed() {
		favoriteAndOpenTheList(2);
		longPressAndAnswer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, list().getCount());
		assertEquals(2, DBFavoriteUtil.list().size());

		longPressAndAnswer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, list().getCount());
		assertEquals("Dota 祈求者教学 第2期", text(0, R.id.tv_name));
		// Deleting row 0 removed v01, so the remaining favorite is v02 in both the list and the
		// database.
		assertEquals("v02", DBFavoriteUtil.list().get(0).getVideo().getId());
		assertEquals(1, DBFavoriteUtil.list().size());
	}

	@Test
	public void aTapOpensThePlayer() {
		favoriteAndOpenTheList(2);
		Intent intent = tap(1);
		assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("v02", intent.<Video>getParcelableExtra("video").getId());
	}

	@Test
	public void recreationKeepsTheListAndItsPosition() {
		favoriteAndOpenTheList(8);
		// With eight favorites and the selection at 6, the first visible position is nonzero, so
		// the check after recreation can tell a kept position from a reset one.
		list().setSelection(6);
		row(6);
		int position = list().getFirstVisiblePosition();
		assertTrue(position > 0);
		main.recreate();
		waitFor(() -> main.get().findViewById(R.id.gv_list) != null);
		assertEquals(8, list().getCount());
		assertEquals(position, list().getFirstVisiblePosition());
	}
}
