/*
 * Shows the locally saved favorite videos as a grid or a list. It works from two parallel lists
 * taken from a Bundle: Favorite records, which supply the saved time, and Video objects, which
 * supply everything else. Both adapters read the shared mVideos and favorites fields by the same
 * index, so every change to one list must be made to the other at the same position. A Handler
 * message loop, started in onResume and stopped in onPause/onDestroy, rebinds the rows while any
 * row still shows the default cover bitmap. A long press deletes the database record first and
 * then the matching entries from both lists.
 */
package cn.veldanor.video.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import cn.veldanor.video.app.activity.VideoDetailActivity;
import cn.veldanor.video.db.DBFavoriteUtil;
import cn.veldanor.video.logger.Logger;
import cn.veldanor.video.search.BaseSearches;
import cn.veldanor.video.search.BaseSearchesResult;
import cn.veldanor.video.search.bean.Favorite;
import cn.veldanor.video.search.bean.Video;
import cn.veldanor.video.util.BitmapLoaderUtil;
import cn.veldanor.video.widget.ToastShow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <pre>
 *     desc   : 本地收藏列表
 * </pre>
 */
@SuppressLint("SimpleDateFormat")
public class NativeFavoriteListFragment extends Fragment {

    /**
     * Log tag, used in onActivityCreated.
     */
    public static final String TAG = NativeFavoriteListFragment.class.getSimpleName();

    private View v_more;
    private BaseSearches message;
    private BaseSearchesResult result;
    /**
     * What code the Handler loop posts to itself; the scroll listener and the lifecycle methods
     * also send or remove it.
     */
    private final int INVALIDATE = 100;
    /**
     * Source of both lists for initData: the fragment arguments, replaced by savedInstanceState
     * when the fragment is being recreated.
     */
    private Bundle mBundle;
    boolean hasMore = false;
    String nextPage = "";
    /**
     * Shown in the title bar, and also used as the author text in list rows whose video has no
     * user.
     */
    private String title = "我的本地收藏";
    private ImageView iv_view_as_list;
    private ImageView iv_view_as_grid;
    private ListView lv_videos;
    private GridView gv_list;
    /**
     * Set by either adapter's getView when a row got the default cover bitmap. The Handler clears
     * it after rebinding, so one pass of missing thumbnails triggers one refresh.
     */
    boolean needUpdate = false;
    /**
     * Each INVALIDATE reposts itself 300 ms later, so one message keeps a polling loop alive until
     * removeMessages(INVALIDATE) is called. Adapters are notified only when needUpdate was raised
     * since the last tick.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INVALIDATE:
                    if (needUpdate) {
                        needUpdate = false;
                        mVideoGridViewListAdapter.notifyDataSetChanged();
                        mVideoListAdapter.notifyDataSetChanged();
                    }
                    mHandler.sendEmptyMessageDelayed(INVALIDATE, 300);
                    break;
            }
        };
    };
    TextView tv_title;
    /**
     * Android recreates fragments through this public no-argument constructor, so data arrives
     * through arguments rather than constructor parameters.
     */
    public NativeFavoriteListFragment() {
        super();
    }

    /**
     * Replaced by initData; the adapters read this field on every call, so they see the new list
     * without being rebound.
     */
    List<Video> mVideos = new ArrayList<Video>();
    /**
     * Grid adapter. Its row count and contents come from mVideos, read on each call, and its saved
     * time comes from favorites at the same index.
     */
    BaseAdapter mVideoGridViewListAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mVideos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the Integer position, not the Video. Click handlers in this class look the
            // video up in mVideos themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoHolder vh;
            if (convertView == null) {
                vh = new VideoHolder();
                convertView = View.inflate(getActivity(), R.layout.box_video_list_item, null);
                vh.tv = convertView.findViewById(R.id.tv_name);
                vh.iv = convertView.findViewById(R.id.iv_preview);
                vh.tv_publish_time = convertView.findViewById(R.id.tv_publish_time);
                vh.tv_video_duration = convertView.findViewById(R.id.tv_total_time);

                // Removes any icon drawables from the time text in the grid layout.
                vh.tv_publish_time.setCompoundDrawables(null, null, null, null);

                convertView.findViewById(R.id.tv_play_count).setVisibility(View.GONE);
                vh.setOnTouch();
                convertView.setTag(vh);
            } else {
                vh = (VideoHolder) convertView.getTag();
            }
            Video video = mVideos.get(position);
            // An identity comparison: only the very default-cover instance counts as "not loaded
            // yet", and it flags the Handler loop to rebind later.
            Bitmap bm = BitmapLoaderUtil.getBitmap(video.getId(), video.getThumbnail());
            if (bm == WorkInfo.getDefaultCoverBitmap()) {
                needUpdate = true;
            }
            vh.iv.setImageBitmap(bm);
            vh.tv.setText(ToDBC(video.getTitle()));
            vh.tv_video_duration.setText(stringForTime(video.getDuration()));
            // Needs favorites to be at least as long as mVideos and aligned with it by index. The
            // stored create time is passed to Date as epoch milliseconds and shown to the minute,
            // e.g. "收藏：2020-01-02 03:04".
            vh.tv_publish_time.setText("收藏："+new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(favorites.get(position).getFavorite_create_time())));
            vh.position = position;
            return convertView;
        }

        // Splits a second count into h:mm:ss, or mm:ss when under an hour. For example, 3725 gives
        // 1, 2, 5 and prints "1:02:05"; 125 gives 0, 2, 5 and prints "02:05".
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
     * List adapter. Same data as the grid adapter, but it uses a richer row layout with author,
     * category, publish date and saved time.
     */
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
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoHolder vh;
            if (convertView == null) {
                vh = new VideoHolder();
                convertView = View.inflate(getActivity(), R.layout.box_favorite_list_item, null);
                vh.tv = convertView.findViewById(R.id.tv_name);
                vh.iv = convertView.findViewById(R.id.iv_preview);
                vh.tv_publish_time = convertView.findViewById(R.id.tv_publish_time);
                vh.tv_video_duration = convertView.findViewById(R.id.tv_total_time);
                vh.tv_author = convertView.findViewById(R.id.tv_author);
                vh.tv_category = convertView.findViewById(R.id.tv_category);
                vh.tv_favorite_time = convertView.findViewById(R.id.tv_favorite_time);
                vh.setOnTouch();
                convertView.setTag(vh);
            } else {
                vh = (VideoHolder) convertView.getTag();
            }
            Video video = mVideos.get(position);
            Bitmap bm = BitmapLoaderUtil.getBitmap(video.getId(), video.getThumbnail());
            if (bm == WorkInfo.getDefaultCoverBitmap()) {
                needUpdate = true;
            }
            vh.iv.setImageBitmap(bm);
            vh.tv.setText(ToDBC(video.getTitle()));
            // Falls back to the fragment's title when the video carries no user.
            vh.tv_author.setText(video.getUser()!=null?video.getUser().getName():NativeFavoriteListFragment.this.title);
            vh.tv_video_duration.setText(stringForTime(video.getDuration()));
            // Keeps the first ten characters of the published string, so that string must have at
            // least ten characters.
            vh.tv_publish_time.setText(video.getPublished().substring(0, 10));
            vh.tv_category.setText(video.getCategory());
            // Saved time with seconds, e.g. "2020-01-02 03:04:05", again read from favorites by
            // the row's index.
            vh.tv_favorite_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(favorites.get(position).getFavorite_create_time())));
            vh.position = position;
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
     * Shared by grid and list. Opens the detail screen with the tapped video and its user as
     * Parcelable extras under "video" and "user".
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Video video = mVideos.get(position);
            Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("video", video);
            bundle.putParcelable("user", video.getUser());
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }

    };

    /**
     * Asks for confirmation before deleting. The final position is captured at the long press and
     * used when the delete button is tapped.
     */
    AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            final Video video = mVideos.get(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("要删除\"" + video.getTitle() + "\"吗");
            builder.setNegativeButton("点错了", null);
            builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The database delete must succeed before anything is removed from memory. The
                    // same index is then removed from both lists to keep them aligned, and both
                    // adapters are notified, since either may be the one attached.
                    if(DBFavoriteUtil.delete(favorites.get(position))){
                        favorites.remove(position);
                        mVideos.remove(position);
                        mVideoGridViewListAdapter.notifyDataSetChanged();
                        mVideoListAdapter.notifyDataSetChanged();
                    }
                }
            });
            builder.show();
            // Consumes the long press, so lifting the finger does not also open the video.
            return true;
        }

    };

    /**
     * Written by onScroll: the index just past the last visible row, and the adapter's total row
     * count.
     */
    int mVisibleItem = -1, mTotalItemCount = -2;
    /**
     * Shared by grid and list. It reschedules the thumbnail-refresh loop and tracks whether the
     * last row is reached.
     */
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        boolean prepare = true;
        long lastUpdateTime = 0;
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Clearing pending INVALIDATE messages before sending a new one keeps a single loop
            // alive instead of stacking several. When idle it refreshes at once; while scrolling
            // it waits a second.
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                mHandler.removeMessages(INVALIDATE);
                mHandler.sendEmptyMessage(INVALIDATE);
            }else{
                mHandler.removeMessages(INVALIDATE);
                mHandler.sendEmptyMessageDelayed(INVALIDATE, 1000);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            mVisibleItem = firstVisibleItem + visibleItemCount;
            mTotalItemCount = totalItemCount;
            Logger.d("onScroll ->" + firstVisibleItem + "   " + visibleItemCount + "   " + totalItemCount);
            // True when the last adapter row is on screen. For example, first 10 plus 5 visible
            // equals a total of 15. The nonzero check skips empty adapters, where getChildAt would
            // have no child.
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                Rect rect = new Rect();
                // getGlobalVisibleRect gives only the on-screen part of the last child, so a
                // height smaller than the child's height means that row is partly cut off.
                View child = view.getChildAt(visibleItemCount - 1);
                child.getGlobalVisibleRect(rect);
                Logger.i("onScroll ->" + rect.height() + "   " + child.getHeight() + "   " + prepare);
                if (System.currentTimeMillis() - lastUpdateTime > 1000) {
                    // prepare is raised when the last row is clipped, or when mVideos already
                    // holds as many entries as favorites.
                    if (rect.height() != child.getHeight() || (mVideos.size() >= favorites.size())) {
                        prepare = true;
                    }
                }
            }
        }
    };

    /**
     * Wires the grid and the list to the same click, long-click and scroll listeners. Only the
     * grid gets an adapter here, so the grid is the starting view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.box_fragment_favorite, null);
        tv_title = view.findViewById(R.id.tv_title);
        gv_list = view.findViewById(R.id.gv_list);
        gv_list.setAdapter(mVideoGridViewListAdapter);
        gv_list.setOnItemLongClickListener(mOnItemLongClickListener);
        gv_list.setOnItemClickListener(mOnItemClickListener);
        gv_list.setOnScrollListener(mOnScrollListener);

        lv_videos = view.findViewById(R.id.lv_videos);
        lv_videos.setOnScrollListener(mOnScrollListener);
        lv_videos.setOnItemClickListener(mOnItemClickListener);
        lv_videos.setOnItemLongClickListener(mOnItemLongClickListener);
        /**
         * 阻止TitleBar点到ListView中去
         */
        tv_title.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch on the title so it does not fall through to the list
                // underneath.
                return true;
            }
        });
        /** 读取参数，若有保存的状态则优先使用 **/
        mBundle = getArguments();
        if (savedInstanceState != null) {
            mBundle = savedInstanceState;
        }
        // initShowType runs before initData, and initData must run after tv_title is found because
        // it writes the title text.
        initShowType(view);
        initData();
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Switching views detaches the adapter from the hidden one, so only the visible view binds
     * rows and responds to notifyDataSetChanged.
     */
    private void initShowType(View view) {
        iv_view_as_grid = view.findViewById(R.id.iv_view_as_grid);
        iv_view_as_list = view.findViewById(R.id.iv_view_as_list);
        iv_view_as_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lv_videos.setAdapter(null);
                lv_videos.setVisibility(View.GONE);
                iv_view_as_list.setBackgroundResource(R.drawable.box_iv_collections_bg_selector);

                gv_list.setAdapter(mVideoGridViewListAdapter);
                gv_list.setVisibility(View.VISIBLE);
                iv_view_as_grid.setBackgroundResource(R.drawable.box_iv_collections_bg_checked);

            }
        });
        iv_view_as_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lv_videos.setAdapter(mVideoListAdapter);
                lv_videos.setVisibility(View.VISIBLE);
                iv_view_as_list.setBackgroundResource(R.drawable.box_iv_collections_bg_checked);

                gv_list.setAdapter(null);
                gv_list.setVisibility(View.GONE);
                iv_view_as_grid.setBackgroundResource(R.drawable.box_iv_collections_bg_selector);
            }
        });
    }

    /**
     * Rebinds both adapters and starts the 300 ms refresh loop.
     */
    public void onResume() {
        super.onResume();
        mVideoGridViewListAdapter.notifyDataSetChanged();
        mVideoListAdapter.notifyDataSetChanged();
        mHandler.sendEmptyMessage(INVALIDATE);
    }

    /**
     * Stops the refresh loop while the fragment is not in the foreground.
     */
    public void onPause() {
        super.onPause();
        mHandler.removeMessages(INVALIDATE);
    }

    public void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(INVALIDATE);
    }

    /**
     * Replaces both list fields with the Bundle's "favorites" and "videos" entries. The Bundle
     * must hold both, in the same order and of matching length, because the adapters read them by
     * a shared index. Adapters see the new lists without being rebound, since they read the fields
     * on each call.
     */
    private void  initData(){
        favorites = mBundle.getParcelableArrayList("favorites");
        mVideos = mBundle.getParcelableArrayList("videos");
        tv_title.setText(title+"");
    }
    /**
     * Saves both lists under the keys initData reads. mVideos is copied into an ArrayList because
     * putParcelableArrayList takes an ArrayList while the field is declared as a List.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("favorites", favorites);
        outState.putParcelableArrayList("videos", new ArrayList<Video>(mVideos));
        /** 保存当前滑动位置 **/
        saveCurrentPosition(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            restorePosition(savedInstanceState.getInt("position"));
        }
    }

    /**
     * Stores the grid's first visible position under "position".
     */
    private void saveCurrentPosition(Bundle savedInstanceState) {
        if (gv_list != null) {
            int position = gv_list.getFirstVisiblePosition();
            savedInstanceState.putInt("position", position);
        }
    }

    /**
     * Scrolls the grid so the saved position is the first row again.
     */
    private void restorePosition(int position) {
        if (gv_list != null) {
            gv_list.setSelection(position);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated -- ");
        mVideoGridViewListAdapter.notifyDataSetChanged();
    }

    /**
     * Per-row view cache stored in the row's tag. position is overwritten on each bind, so a
     * recycled row's title tap refers to the item it currently shows.
     */
    private class VideoHolder {
        ImageView iv;
        TextView tv, tv_publish_time, tv_category, tv_video_duration, tv_favorite_time, tv_author;
        int position;

        protected void setOnTouch() {
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the title up at tap time, not at bind time.
                    ToastShow.showMessageAtTime(mVideos.get(position).getTitle());
                }
            });
        }

    }

    /**
     * Converts full-width characters to half-width. The ideographic space 12288 (U+3000) becomes
     * an ordinary space. Characters 65281 to 65374 (U+FF01 to U+FF5E) shift down by 65248 into
     * ASCII 33 to 126; for example, 65313 'Ａ' becomes 65 'A'. Other characters are left unchanged.
     * A null input throws on toCharArray.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }


    /**
     * Favorite records, index-aligned with mVideos. They supply the saved time shown in rows and
     * the record removed from the database on delete.
     */
    private ArrayList<Favorite> favorites = new ArrayList<Favorite>();

    private int page = 1;


}
