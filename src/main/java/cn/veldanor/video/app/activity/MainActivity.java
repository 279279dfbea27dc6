/*
 * Starts on the default search and turns each finished search into a VideoListFragment placed in
 * the content frame. A search runs through BaseSearchesAsyncTask, whose callback supplies the
 * empty BaseSearchesResult to fill and receives the outcome on the main thread. The user's own
 * searches and the favorites list go on the back stack, so Back returns to the list shown before
 * them; the first search does not, so Back from it leaves the activity.
 */
package cn.veldanor.video.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import cn.veldanor.video.R;
import cn.veldanor.video.app.fragment.NativeFavoriteListFragment;
import cn.veldanor.video.app.fragment.VideoListFragment;
import cn.veldanor.video.db.DBFavoriteUtil;
import cn.veldanor.video.search.BaseSearches;
import cn.veldanor.video.search.BaseSearchesResult;
import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.RequestGetMessage;
import cn.veldanor.video.search.bean.Favorite;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.search.searches.SearchesVideoByKeyword;
import cn.veldanor.video.search.task.BaseSearchesAsyncTask;
import cn.veldanor.video.widget.ToastShow;

/**
 * The start: shows the default search in a VideoListFragment, a search box that the list's search
 * icon toggles, and the entry to the favorites kept on the phone.
 */
public class MainActivity extends FragmentActivity {
	private View ll_search;
	private EditText et_keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ll_search = findViewById(R.id.ll_search);
		et_keyword = findViewById(R.id.et_keyword);
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed so a keyword of only spaces counts as empty; the same keyword also
				// becomes the list's title.
				String keyword = et_keyword.getText().toString().trim();
				if (keyword.isEmpty()) {
					ToastShow.showMessage("请输入搜索关键字");
					return;
				}
				search(keyword, keyword, true);
			}
		});
		findViewById(R.id.btn_favorites).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFavorites();
			}
		});
		// After a recreation the fragment manager brings the lists back.
		if (savedInstanceState == null) {
			// Kept off the back stack, so Back never leads to an empty content frame.
			search("dota", "Dota视频", false);
		}
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden search box takes no room in the layout.
	 */
	public void toggleSearchView() {
		ll_search.setVisibility(ll_search.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/**
	 * keyword goes into the request and title into the fragment; the request object itself travels
	 * in the fragment's arguments under "message", next to its first page under "result".
	 */
	private void search(String keyword, final String title, final boolean addToBackStack) {
		final BaseSearches message = new SearchesVideoByKeyword(keyword);
		new BaseSearchesAsyncTask(new BaseSearchesAsyncTask.SearchesCallBack() {

			@Override
			public void onResult(String log, RequestGetMessage requestMessage, JSONCreator result) {
				// The task returns the object made by onCreate when the answer parsed, an Error
				// when the server sent one, and null when the request failed; the three branches
				// follow those cases.
				if (result instanceof BaseSearchesResult) {
					Bundle b = new Bundle();
					b.putSerializable("message", message);
					b.putParcelable("result", (BaseSearchesResult) result);
					b.putString("title", title);
					show(new VideoListFragment(), b, addToBackStack);
				} else if (result != null) {
					// The cast holds because the only other non-null result the task gives is an
					// Error.
					ToastShow.showMessage(((cn.veldanor.video.search.bean.Error) result).getDescription_cn());
				} else {
					ToastShow.showMessage("搜索失败，请检查网络");
				}
			}

			@Override
			public JSONCreator onCreate() {
				// A fresh object for each search, which the task fills from the server's JSON.
				return new BaseSearchesResult();
			}
		}, "search").execute(message);
	}

	/** The favorites list gets the favorites and their videos, index-aligned. */
	private void showFavorites() {
		// Read oldest first, in the order the favorites were added.
		ArrayList<Favorite> favorites = DBFavoriteUtil.list();
		ArrayList<Video> videos = new ArrayList<Video>();
		for (Favorite favorite : favorites) {
			videos.add(favorite.getVideo());
		}
		Bundle b = new Bundle();
		b.putParcelableArrayList("favorites", favorites);
		b.putParcelableArrayList("videos", videos);
		show(new NativeFavoriteListFragment(), b, true);
	}

	private void show(Fragment fragment, Bundle arguments, boolean addToBackStack) {
		fragment.setArguments(arguments);
		// replace removes whatever list is in fl_content, so only one list is shown at a time.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}
}
