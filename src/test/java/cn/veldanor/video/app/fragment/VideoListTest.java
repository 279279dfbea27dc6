/*
 * Tests the main video list against the stub server: the default search's first page, list and
 * grid views, paging with a retry after a failed page, the tap intent, title toasts, keyword
 * search with its errors, cover placeholders and recreation. In list view the adapter holds two
 * rows beyond the videos, so counts subtract 2 and the first video is row 1, while the grid holds
 * only the videos.
 */
package cn.veldanor.video.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.veldanor.video.AppTestBase;
import cn.veldanor.video.R;
import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.app.activity.MainActivity;
import cn.veldanor.video.app.activity.VideoDetailActivity;
import cn.veldanor.video.search.bean.User;
import cn.veldanor.video.search.bean.Video;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest extends AppTestBase {

	@Test
	public void startShowsTheDefaultSearchsFirstPage() {
		startMain();
		assertEquals("Dota视频", title());
		// Ten videos make the first page, plus the two extra adapter rows that hold no video.
		assertEquals(10, list().getAdapter().getCount() - 2);
		View row = row(1);
		assertEquals("Dota 影魔教学 第1期", text(row, R.id.tv_name));
		assertEquals("dota老王", text(row, R.id.tv_author));
		assertEquals("19872", text(row, R.id.tv_play_count));
		assertEquals("202", text(row, R.id.tv_comments));
		assertEquals("23:36", text(row, R.id.tv_total_time));
		assertEquals("2014-02-08", text(row, R.id.tv_publish_time));
	}

	@Test
	public void iconsSwitchBetweenGridAndList() {
		MainActivity activity = startMain();
		ListView lv = activity.findViewById(R.id.lv_videos);
		ImageView grid = activity.findViewById(R.id.iv_view_as_grid);
		ImageView asList = activity.findViewById(R.id.iv_view_as_list);
		grid.performClick();
		// list() follows whichever view is showing, so after the grid click it must be the grid
		// itself.
		assertSame(activity.findViewById(R.id.gv_list), list());
		assertEquals(10, list().getAdapter().getCount());
		assertEquals("Dota 影魔教学 第1期", text(row(0), R.id.tv_name));
		assertEquals(View.GONE, lv.getVisibility());
		// Background resource ids tell which icon is marked: the chosen view's icon gets the
		// checked drawable, and the other gets the selector.
		assertEquals(R.drawable.box_iv_collections_bg_checked, shadowOf(grid.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.box_iv_collections_bg_selector, shadowOf(asList.getBackground()).getCreatedFromResId());
		asList.performClick();
		assertSame(lv, list());
		assertEquals(View.GONE, activity.findViewById(R.id.gv_list).getVisibility());
		assertEquals(R.drawable.box_iv_collections_bg_checked, shadowOf(asList.getBackground()).getCreatedFromResId());
	}

	/** Scrolls the list to its last row, which asks for the next page. */
	private void scrollToEnd() {
		list().setSelection(list().getCount() - 2);
		row(list().getCount() - 1);
	}

	@Test
	public void theLastRowAsksForTheNextPageAndAFailureTriesTheSamePageAgain() throws Throwable {
		startMain();
		restartServerAfter(() -> {
			scrollToEnd();
			// Inside restartServerAfter the page request fails, and the failure toast is the sign
			// that it has completed.
			waitFor(() -> "加载失败，试试重新加载".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertEquals(10, list().getAdapter().getCount() - 2);
		Thread.sleep(1100);
		scrollToEnd();
		// The retry loads the page that failed rather than skipping it, which gives twenty videos;
		// the eleventh video then sits at row 11.
		waitFor(() -> list().getAdapter().getCount() - 2 == 20);
		list().setSelection(11);
		assertEquals("Dota 蝙蝠骑士教学 第11期", text(row(11), R.id.tv_name));
	}

	@Test
	public void aTapOpensThePlayerWithTheVideoAndItsUser() {
		startMain();
		Intent intent = tap(2);
		assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("v02", intent.<Video>getParcelableExtra("video").getId());
		assertEquals("Miracle粉丝", intent.<User>getParcelableExtra("user").getName());
	}

	@Test
	public void aTitleTapOrALongPressToastsTheTitle() {
		startMain();
		row(1).findViewById(R.id.tv_name).performClick();
		assertEquals("Dota 影魔教学 第1期", ShadowToast.getTextOfLatestToast());
		longPress(2);
		assertEquals("Dota 祈求者教学 第2期", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}

	@Test
	public void searchShowsTheKeywordsListRefusesAnEmptyKeywordAndShowsAServerError() {
		MainActivity activity = startMain();
		activity.findViewById(R.id.iv_search).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_search).getVisibility());
		EditText keyword = activity.findViewById(R.id.et_keyword);

		// A keyword made only of spaces counts as empty and is refused with a toast.
		keyword.setText("  ");
		activity.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

		// An unknown base path makes the server answer 404 with a Chinese description, which the
		// app shows as a toast, and the title must stay on the default search.
		WorkInfo.setServer(server.getUrl() + "/none");
		keyword.setText("魔兽");
		activity.findViewById(R.id.btn_search).performClick();
		waitFor(() -> "没有这个接口".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Dota视频", title());

		WorkInfo.setServer(server.getUrl());
		activity.findViewById(R.id.btn_search).performClick();
		waitFor(() -> "魔兽".equals(title()));
		// The search gives a single video here, so the adapter holds that video plus its two extra
		// rows.
		assertEquals(1, list().getAdapter().getCount() - 2);
		assertEquals("魔兽争霸 人族战术", text(row(1), R.id.tv_name));

		activity.onBackPressed();
		waitFor(() -> "Dota视频".equals(title()));
	}

	@Test
	public void aRowShowsTheDefaultCoverUntilItsThumbnailHasLoaded() throws Throwable {
		MainActivity activity = startMain();
		activity.findViewById(R.id.iv_search).performClick();
		((EditText) activity.findViewById(R.id.et_keyword)).setText("星际");
		// Idling before the click clears pending work, so the loop below sees the looper busy only
		// once the search's answer has been posted.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.btn_search).performClick();
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10); // until the search's answer waits on the main looper
		}
		// Inside restartServerAfter the thumbnail request fails, so row 1 keeps the shared default
		// cover bitmap, compared by identity.
		restartServerAfter(() -> {
			waitFor(() -> "星际".equals(title()));
			assertSame(WorkInfo.getDefaultCoverBitmap(), cover());
		});
		// Each poll advances the main looper clock by a second, letting delayed work such as a
		// thumbnail retry run, until the cover is no longer the default.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return cover() != WorkInfo.getDefaultCoverBitmap();
		});
	}

	private Bitmap cover() {
		return ((BitmapDrawable) ((ImageView) row(1).findViewById(R.id.iv_preview)).getDrawable()).getBitmap();
	}

	@Test
	public void recreationKeepsTheRows() {
		startMain();
		main.recreate();
		waitFor(() -> list().getCount() > 0);
		assertEquals("Dota视频", title());
		assertEquals("Dota 影魔教学 第1期", text(row(1), R.id.tv_name));
	}

	@Test
	public void aListWithoutArgumentsSurvivesRecreation() {
		startMain();
		// Adding a VideoListFragment built with no arguments and then recreating must not throw;
		// the test asserts nothing else.
		main.get().getSupportFragmentManager().beginTransaction().add(R.id.fl_content, new VideoListFragment()).commitNow();
		main.recreate();
	}
}
