/*
 * Shows a page of videos taken from the fragment arguments, or from saved state, in either a list
 * or a grid that share one mVideos list, and loads further pages as the user scrolls. onCreateView
 * wires both views to shared adapters and listeners. initData then reads the "message" query, the
 * "result" page and the "title" from the bundle. A scroll listener shared by both views starts a
 * BaseSearchesAsyncTask when the last row is fully visible, after advancing the query's page, and
 * the callback appends the videos or moves the page back. A handler message repeats about once a
 * second and redraws the visible view while any cover still shows the default bitmap; tapping a
 * video opens VideoDetailActivity.
 */
package cn.veldanor.video.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.veldanor.video.R;
import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.app.activity.MainActivity;
import cn.veldanor.video.app.activity.VideoDetailActivity;
import cn.veldanor.video.app.dialog.RollProgressDialog;
import cn.veldanor.video.logger.Logger;
import cn.veldanor.video.search.BaseSearches;
import cn.veldanor.video.search.BaseSearchesResult;
import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.RequestGetMessage;
import cn.veldanor.video.search.bean.User;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.search.playlists.PlayListsVideos;
import cn.veldanor.video.search.searches.SearchesVideoByKeyword;
import cn.veldanor.video.search.task.BaseSearchesAsyncTask;
import cn.veldanor.video.search.videos.VideosByUser;
import cn.veldanor.video.search.videos.VideosFavoriteByUser;
import cn.veldanor.video.util.BitmapLoaderUtil;
import cn.veldanor.video.widget.ToastShow;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends Fragment {
	public final static String TAG = VideoListFragment.class.getSimpleName();
	private View v_more;
	private ImageView iv_view_as_list;
	private ImageView iv_view_as_grid;
	TextView tv_title;
	private GridView gv_list;
	private ImageView iv_search;
	private ListView lv_videos;

	ImageView iv_more;
	int page=1;
	
	/**
	 * Message code for the self-repeating redraw loop in mHandler.
	 */
	private final int INVALIDATE=100;

	/**
	 * Read only by the scroll listener, together with the end-of-list check, to decide whether
	 * iv_more appears; it starts false.
	 */
	boolean hasMore=false;
	String nextPage="";
	/**
	 * First page of results from the bundle; its getTotal() sets when paging stops.
	 */
	private BaseSearchesResult result;
	/**
	 * Query object whose page number is raised before each fetch and lowered again on failure, so
	 * it holds the last page that loaded.
	 */
	private BaseSearches message;
	private String title="Dota视频";
	private Bundle mBundle;

	/**
	 * Set by either adapter's getView whenever it draws the default cover; the handler clears it
	 * and redraws once, so redraws go on until every drawn cover has loaded.
	 */
	boolean needUpdate=true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.box_video_two_colum, null);

		tv_title = view.findViewById(R.id.tv_title);
		
		gv_list = view.findViewById(R.id.gv_list);
		gv_list.setOnItemSelectedListener(mOnItemSelectedListener);
		gv_list.setOnItemClickListener(mGridViewItemClickListener);
		gv_list.setOnScrollListener(mOnScrollListener);
		
		lv_videos = view.findViewById(R.id.lv_videos);
		lv_videos.setOnScrollListener(mOnScrollListener);
		lv_videos.setOnItemClickListener(mOnItemClickListener);
		lv_videos.setOnItemLongClickListener(mOnItemLongClickListener);
		// The header and footer are empty, hidden and not selectable, but the header still takes
		// list position 0, so list positions are one higher than mVideos indexes.
		View headerView=new View(getActivity());
		headerView.setVisibility(View.GONE);
		lv_videos.addHeaderView(headerView,null,false);
		View footerView=new View(getActivity());
		footerView.setVisibility(View.GONE);
		lv_videos.addFooterView(footerView,null,false);
		// Only the list starts with an adapter; the grid gets one only when the user switches to
		// it.
		lv_videos.setAdapter(mVideoListAdapter);
		
		// Consumes every touch on the title so none reaches the views beneath it.
		tv_title.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		iv_search = view.findViewById(R.id.iv_search);
		iv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				if (activity instanceof MainActivity) {
					((MainActivity) activity).toggleSearchView();
				}
			}
		});

		// The search button is shown only under MainActivity, the only host its click handler acts
		// on.
		if (getActivity() instanceof MainActivity) {
			iv_search.setVisibility(View.VISIBLE);
		} else {
			iv_search.setVisibility(View.GONE);
		}

		mBundle = getArguments();
		// Saved state replaces the arguments only when it carries a "message" entry, which
		// onSaveInstanceState copies from whichever bundle was in use.
		if (savedInstanceState != null) {
			if(savedInstanceState.getParcelable("message")!=null)
				mBundle = savedInstanceState;
		}
		// initData runs last because it writes tv_title and may remove the fragment.
		initMore(view);
		initShowType(view);
		initData();

		return view;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs keyboard fields before passing the change to the superclass.
		Logger.d((newConfig.keyboardHidden==Configuration.KEYBOARDHIDDEN_YES)+" ");
		Logger.d(newConfig.keyboardHidden+" ---------- ");
		Logger.d(newConfig.hardKeyboardHidden+" ---------- ");
		Logger.d(newConfig.keyboard+" ---------- ");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Each toggle detaches the adapter from the view being hidden and attaches the other one, so
	 * only the visible view holds an adapter, and it keeps the top item in place across the
	 * switch.
	 */
	private void initShowType(View view) {

		iv_view_as_grid = view.findViewById(R.id.iv_view_as_grid);
		iv_view_as_list = view.findViewById(R.id.iv_view_as_list);
		iv_view_as_grid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Carries the first visible position across when switching to the grid, less the
				// list's hidden header.
				int position=Math.max(lv_videos.getFirstVisiblePosition()-1, 0);
				lv_videos.setAdapter(null);
				lv_videos.setVisibility(View.GONE);
				
				iv_view_as_list
						.setBackgroundResource(R.drawable.box_iv_collections_bg_selector);
				gv_list.setAdapter(mVideoGridViewListAdapter);
				gv_list.setVisibility(View.VISIBLE);
				gv_list.setSelection(position);
				iv_view_as_grid
						.setBackgroundResource(R.drawable.box_iv_collections_bg_checked);
			}
		});
		iv_view_as_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The grid has no header, so its position maps to list position + 1; a grid top of
				// 4 selects list row 5.
				int position=gv_list.getFirstVisiblePosition();
				lv_videos.setAdapter(mVideoListAdapter);
				lv_videos.setVisibility(View.VISIBLE);
				
				lv_videos.setSelectionFromTop(position+1, 0);
				iv_view_as_list
						.setBackgroundResource(R.drawable.box_iv_collections_bg_checked);
				gv_list.setAdapter(null);
				gv_list.setVisibility(View.GONE);
				iv_view_as_grid
						.setBackgroundResource(R.drawable.box_iv_collections_bg_selector);
			}
		});
	}

	/**
	 * Both views start hidden; v_more is shown by the scroll listener while a page loads and
	 * hidden by the search callback.
	 */
	private void initMore(View view) {

		iv_more = view.findViewById(R.id.iv_more);
		iv_more.setVisibility(View.GONE);
		iv_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RollProgressDialog.showNetDialog(getActivity(), "正在加载更多视频");

				if (nextPage == null || nextPage.equals("")) {
					System.out.println("没有更多了");
				}
			}
		});
		v_more=view.findViewById(R.id.v_more);
		v_more.setVisibility(View.GONE);

	}

	/**
	 * INVALIDATE always reschedules itself 1000 ms later, whatever needUpdate is, so the loop runs
	 * until onPause, onDestroy or the scroll listener removes it; only the adapter of the visible
	 * view is refreshed.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INVALIDATE:
				if(needUpdate){
					needUpdate=false;
					if(lv_videos.getVisibility()==View.VISIBLE){
						mVideoListAdapter.notifyDataSetChanged();
					}else{
						mVideoGridViewListAdapter.notifyDataSetChanged();
					}
				}
				mHandler.sendEmptyMessageDelayed(INVALIDATE, 1000);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		mVideoListAdapter.notifyDataSetChanged();
		mVideoGridViewListAdapter.notifyDataSetChanged();
		// Starts the redraw loop; onPause removes it, so it runs only while the fragment is
		// resumed.
		mHandler.sendEmptyMessage(INVALIDATE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeMessages(INVALIDATE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(INVALIDATE);
	}
	
	/**
	 * 初始化数据
	 */
	@SuppressLint("Recycle")
	private void initData() {
		// With neither arguments nor saved state there is nothing to show, so the fragment removes
		// itself.
		if(mBundle==null){
			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
			return;
		}
		try {
			// "message" is read as Serializable and "result" as Parcelable; a wrong type or
			// missing entry ends in the catch below.
			message = (BaseSearches) mBundle.getSerializable("message");
			Logger.d("message is "+message);
			result = mBundle.getParcelable("result");
			Logger.d("result is "+result);
			title = mBundle.getString("title");
			Logger.d("title is "+title);
			// A missing "result" throws here. The catch then removes the fragment.
			mVideos.addAll(result.getVideos());
			tv_title.setText(title + "");
		} catch (Exception e) {
			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
			return;
		} 
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copies every entry of the source bundle, if there is one, so a restore reads the same
		// keys that initData reads.
		if (mBundle != null) {
			outState.putAll(mBundle);
			outState.putParcelable("result", mBundle.getParcelable("result"));
			outState.putParcelable("message", mBundle.getParcelable("message"));
			outState.putString("title", mBundle.getString("title"));
		}
		// Only the grid's first visible position is saved; onViewStateRestored applies it to the
		// grid, and getInt gives 0 when the key is absent.
		saveCurrentPosition(outState);
	}
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			restorePosition(savedInstanceState.getInt("position"));
		}
	}
	
	private void saveCurrentPosition(Bundle savedInstanceState) {
		if(gv_list!=null){
			int position=gv_list.getFirstVisiblePosition();
			savedInstanceState.putInt("position", position);
		}
	}
	
	private void restorePosition(int position) {
		if(gv_list!=null){
			gv_list.setSelection(position);
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated -- ");
		mVideoGridViewListAdapter.notifyDataSetChanged();
		mVideoListAdapter.notifyDataSetChanged();
	}

	/**
	 * Shared store for both adapters, the holder's title click and all item listeners; it is only
	 * ever appended to.
	 */
	List<Video> mVideos = new ArrayList<Video>();
	/**
	 * 海报列表适配器
	 */
	BaseAdapter mVideoGridViewListAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mVideos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			VideoHolder vh;
			if (convertView == null) {
				vh = new VideoHolder();
				convertView = View.inflate(getActivity(),
						R.layout.box_video_list_item, null);
				vh.tv = convertView.findViewById(R.id.tv_name);
				vh.iv = convertView.findViewById(R.id.iv_preview);
				vh.tv_play_count = convertView
						.findViewById(R.id.tv_play_count);
				vh.tv_publish_time = convertView
						.findViewById(R.id.tv_publish_time);
				vh.tv_video_duration = convertView
						.findViewById(R.id.tv_total_time);
				vh.setOnTouch();
				convertView.setTag(vh);
			} else {
				vh = (VideoHolder) convertView.getTag();
			}
			Video video = mVideos.get(position);
			// A reference match with the shared default cover means this row still lacks its
			// thumbnail, so needUpdate asks the handler for a later redraw.
			Bitmap bm=BitmapLoaderUtil.getBitmap(video.getId(), video.getThumbnail());
			if(bm==WorkInfo.getDefaultCoverBitmap()){
				needUpdate=true;
			}
			vh.iv.setImageBitmap(bm);
			// Only the grid passes titles through ToDBC; the list shows them unchanged.
			vh.tv.setText(ToDBC(video.getTitle()));
			vh.tv_play_count.setText(video.getView_count() + "");
			vh.tv_video_duration.setText(stringForTime(video.getDuration()));
			// Shows the first ten characters of the published string, so that string needs at
			// least ten characters or substring throws.
			vh.tv_publish_time.setText(video.getPublished().substring(0, 10));
			vh.position = position;
			return convertView;
		}

		// Splits seconds into h:mm:ss, or mm:ss under an hour; 3725 gives 1:02:05 and 125 gives
		// 02:05.
		private String stringForTime(int totalSeconds) {
			int seconds = totalSeconds % 60;
			int minutes = (totalSeconds / 60) % 60;
			int hours = totalSeconds / 3600;
			if (hours > 0) {
				return String.format("%d:%02d:%02d", hours, minutes, seconds);
			} else {
				return String.format("%02d:%02d", minutes, seconds);
			}
		}
	};

	BaseAdapter mVideoListAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mVideos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Timestamps mark the begin, middle and end of each bind for timing in the log.
			Logger.d("VideoList", System.currentTimeMillis()+"     ->begin");
			VideoHolder vh;
			if (convertView == null) {
				vh = new VideoHolder();
				convertView = View.inflate(getActivity(), R.layout.box_video_item2, null);
				vh.tv = convertView.findViewById(R.id.tv_name);
				vh.iv = convertView.findViewById(R.id.iv_preview);
				vh.tv_play_count = convertView.findViewById(R.id.tv_play_count);
				vh.tv_publish_time = convertView.findViewById(R.id.tv_publish_time);
				vh.tv_video_duration = convertView.findViewById(R.id.tv_total_time);
				vh.tv_author=convertView.findViewById(R.id.tv_author);
				vh.tv_comments=convertView.findViewById(R.id.tv_comments);
				vh.setOnTouch();
				convertView.setTag(vh);
			} else {
				vh = (VideoHolder) convertView.getTag();
			}
			Logger.d("VideoList", System.currentTimeMillis()+"     ->mid1");
			Video video = mVideos.get(position);
			Bitmap bm=BitmapLoaderUtil.getBitmap(video.getId(), video.getThumbnail());
			if(bm==WorkInfo.getDefaultCoverBitmap()){
				needUpdate=true;
			}
			vh.iv.setImageBitmap(bm);
			Logger.d("VideoList", System.currentTimeMillis()+"     ->mid2");
			vh.tv.setText(video.getTitle());
			// Rows whose video has no user show the fragment's title as the author.
			vh.tv_author.setText(video.getUser()!=null?video.getUser().getName():VideoListFragment.this.title);
			vh.tv_play_count.setText(video.getView_count() + "");
			vh.tv_video_duration.setText(stringForTime(video.getDuration()));
			vh.tv_publish_time.setText(video.getPublished().substring(0, 10));
			vh.tv_comments.setText(video.getComment_count()+"");
			vh.position = position;
			Logger.d("VideoList", System.currentTimeMillis()+"     ->end");
			return convertView;
		}

		private String stringForTime(int totalSeconds) {
			int seconds = totalSeconds % 60;
			int minutes = (totalSeconds / 60) % 60;
			int hours = totalSeconds / 3600;
			if (hours > 0) {
				return String.format("%d:%02d:%02d", hours, minutes, seconds);
			} else {
				return String.format("%02d:%02d", minutes, seconds);
			}
		}
	};
	/**
	 * position is rewritten on each bind, so the title click listener, attached once when the row
	 * is created, always reads the video now in that row.
	 */
	private class VideoHolder {
		int position;
		ImageView iv;
		TextView tv;
		TextView tv_play_count;
		TextView tv_publish_time;
		TextView tv_video_duration;
		TextView tv_author;
		TextView tv_comments;
		protected void setOnTouch() {
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ToastShow.showMessageAtTime(mVideos.get(position).getTitle());
				}
			});
		}
	}

	AdapterView.OnItemLongClickListener mOnItemLongClickListener=new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Only the list uses this listener, so removing the header offset maps list position 1
			// to mVideos index 0.
			position--;
			Log.d(TAG, "长按->"+mVideos.get(position).getTitle());
			ToastShow.showMessage(mVideos.get(position).getTitle());
			return true;
		}
		
	};
	
	AdapterView.OnItemSelectedListener mOnItemSelectedListener=new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Registered only on the grid, which has no header, so the position needs no offset.
			Log.d(TAG, "选择->"+mVideos.get(position).getTitle());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	};
	
	AdapterView.OnItemClickListener mGridViewItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Grid positions index mVideos directly since the grid has no header.
			gotoVideoDetail(mVideos.get(position));
		}
	};
	AdapterView.OnItemClickListener mOnItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// the list has a hidden header view at position 0
			position-- ;
			// Index -1 is the hidden header, which has no video to open.
			if(position==-1){
				return;
			}
			gotoVideoDetail(mVideos.get(position));
		}
			
	};

	/**
	 * The starting values differ, so the end-of-list test in onScrollStateChanged fails until
	 * onScroll has run once.
	 */
	int mVisibleItem=-1;
	int mTotalItemCount=-2;
	AbsListView.OnScrollListener mOnScrollListener=new AbsListView.OnScrollListener() {
		
		boolean prepare=true;
		long lastUpdateTime=0;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Logger.d("onScrollStateChanged -- >" + scrollState);
			// When scrolling stops, iv_more may appear and a redraw runs at once; while scrolling
			// it is hidden and the redraw is pushed 1000 ms ahead, so redraws mostly happen after
			// motion ends.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (mVisibleItem == mTotalItemCount && hasMore) {
					iv_more.setVisibility(View.VISIBLE);
				}
				mHandler.removeMessages(INVALIDATE);
				mHandler.sendEmptyMessage(INVALIDATE);
			} else {
				iv_more.setVisibility(View.GONE);
				mHandler.removeMessages(INVALIDATE);
				mHandler.sendEmptyMessageDelayed(INVALIDATE, 1000);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The end is reached when first + visible equals total, for example 10 + 5 = 15; in
			// the list the total also counts the header and footer.
			mVisibleItem=firstVisibleItem+visibleItemCount;
			mTotalItemCount=totalItemCount;
			
			Logger.d("onScroll ->" + firstVisibleItem+"   "+visibleItemCount+"   "+totalItemCount);
			if(firstVisibleItem + visibleItemCount == totalItemCount&&totalItemCount!=0){
				// The last child is fully visible when its visible rectangle on screen is as tall
				// as the child itself.
				Rect rect=new Rect();
				View child=view.getChildAt(visibleItemCount-1);
				child.getGlobalVisibleRect(rect);
				Logger.i("onScroll ->" + rect.height()+"   "+child.getHeight()+"   "+prepare);
				// Allows at most one load attempt per second.
				if(System.currentTimeMillis()-lastUpdateTime>1000){
					// load the next page once the last item is fully visible
					if(rect.height()==child.getHeight()){
						// Guards: only one request at a time, a first page must exist, and loading
						// stops once mVideos holds result.getTotal() videos.
						if(mSearchesAsyncTask!=null){
							return;
						}
						if(result==null){
							return;
						}
						if(mVideos.size()>=result.getTotal()){
							return;
						}
						lastUpdateTime=System.currentTimeMillis();
						prepare=false;
						v_more.setVisibility(View.VISIBLE);
						mSearchesAsyncTask=new BaseSearchesAsyncTask(mSearchesCallBack,"");
						// The page is raised before the request; the callback lowers it again if
						// the request fails, so a later scroll retries the same page.
						message.setPage(message.getPage()+1);
						mSearchesAsyncTask.execute(message);
					}else{
						prepare=true;
					}
				}
			}
		}
	};
	
	BaseSearchesAsyncTask mSearchesAsyncTask;
	BaseSearchesAsyncTask.SearchesCallBack mSearchesCallBack=new BaseSearchesAsyncTask.SearchesCallBack() {

		@Override
		public void onResult(String log, RequestGetMessage requestMessage,
				JSONCreator result) {
			v_more.setVisibility(View.GONE);
			// A null result counts as a network failure, while an Error carries a description to
			// show; both move the page back.
			if(result==null||(result instanceof cn.veldanor.video.search.bean.Error)){
				if(result==null){
					ToastShow.showMessage("加载失败，试试重新加载");
				}else{
					ToastShow.showMessage(((cn.veldanor.video.search.bean.Error)result).getDescription_cn());
				}
				message.setPage(message.getPage()-1);
			}else{
				BaseSearchesResult r=(BaseSearchesResult) result;
				mVideos.addAll(r.getVideos());
				mVideoGridViewListAdapter.notifyDataSetChanged();
				mVideoListAdapter.notifyDataSetChanged();
			}
			// Clearing the task lets the next scroll to the end start another load.
			mSearchesAsyncTask=null;
		}

		@Override
		public JSONCreator onCreate() {
			// Returns a new BaseSearchesResult on each call, the type onResult casts to when the
			// load succeeds.
			return new BaseSearchesResult();
		}
	};

	
	
	/**
	 * Maps char 12288 to 32 and lowers chars strictly between 65280 and 65375 by 65248, so 65281
	 * becomes 33 and 65374 becomes 126; all other chars pass unchanged.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray(); 
		for (int i = 0; i < c.length; i++) { 
			if (c[i] == 12288) {
				c[i] = (char) 32; 
				continue; 
			} 
			if (c[i]> 65280&& c[i]< 65375) {
				c[i] = (char) (c[i] - 65248); 
			}
		} 
		return new String(c); 
	} 
	
	/**
	 * 前往视频详情界面
	 * @param video 视频
	 */
	private void gotoVideoDetail(Video video) {
		Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
		String videoId = video.getId();
		String path = "http://m.youku.com/smartphone/pvs?vid="+videoId+"&format=3gphd&cid=86&stat_down_=1";
		intent.putExtra("path", path);
		intent.putExtra("title", video.getTitle());
		Bundle b = new Bundle();
		b.putParcelable("video", video);
		if (message instanceof VideosFavoriteByUser) {
			b.putParcelable("user", video.getUser());
		} else if (message instanceof VideosByUser) {
			User user = getArguments().getParcelable("user");
			video.setUser(user);
			b.putParcelable("user", user);
		} else if (message instanceof SearchesVideoByKeyword) {
			b.putParcelable("user", video.getUser());
		} else if (message instanceof PlayListsVideos) {
			b.putParcelable("user", video.getUser());
		}else{
			b.putParcelable("user", video.getUser());
		}
		intent.putExtras(b);
		getActivity().startActivity(intent);
	}
}
