/*
 * Floating panel for a video player that lets the user pick a playback quality, toggle zoom and
 * start a download per quality. Built with the Context-only constructor, it places itself in its
 * own panel window. setAnchorView must come first: it inflates the controls. show() then places
 * the window over the anchor's parent, sets the quality radio to match mType without firing its
 * listener, and schedules an auto-hide through the handler. Quality picks and zoom clicks go to
 * the VideoDetailActivity given to setOnPlayListener, and download clicks go to the per-quality
 * listeners. setVideoDownload disables the button of each quality that already has a VideoDInfo.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.veldanor.video.R;
import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.app.activity.VideoDetailActivity;
import cn.veldanor.video.download.VideoDInfo;
import cn.veldanor.video.search.bean.Path;

import java.util.Formatter;
import java.util.HashMap;
import java.util.List;

public class MiniPlayerPathChoose extends FrameLayout {
    private Context mContext;
    private View mAnchor;
    private WindowManager mWindowManager;
    private View mRoot;
    private View mDecor;
    private WindowManager.LayoutParams mDecorLayoutParams;
    /**
     * Auto-hide delay in milliseconds. It is copied into default_time, which show() uses when no
     * timeout is given.
     */
    private static final int sDefaultTimeout = 5000;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    StringBuilder mFormatBuilder;
    Formatter mFormatter;

    private boolean mShowing;
    private RadioGroup rg_choose;
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;
    private VideoDetailActivity videoDetailActivity;
    private TextView tv_sys_time;
    private ImageView iv_scale;
    private ImageView iv_download;
    private LinearLayout ll_download;
    private TextView tv_high_download;
    private TextView tv_norm_download;
    private TextView tv_super_download;
    private OnClickListener mHighDownloadClickListener;
    private OnClickListener mNormDownloadClickListener;
    private OnClickListener mSuperDownloadClickListener;
    private Window mWindow;

    /**
     * Installed on the floating window's decor. While the panel is showing, a press that reaches
     * the decor's own touch handling hides it. Returning false leaves the event unconsumed.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mShowing) {
                    hide();
                }
            }
            return false;
        }
    };
    /**
     * Zoom level passed to onZoom. It starts at 1 and each scale click switches it between 1 and
     * 2.
     */
    private int zoom = 1;

    /**
     * Only FADE_OUT is handled. show() posts it with a delay after removing any earlier one, so
     * only the latest timer fires.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
            }
        }
    };
    /**
     * Segment list adapter. Its row count follows the path list stored for the current mType, so
     * switching quality or calling setUrls changes the count. When the type has no list, the
     * adapter has zero rows.
     */
    BaseAdapter mListAdapter = new BaseAdapter() {

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built on every call and convertView is not reused. The label
            // embeds position + 1, so position 0 shows segment 1.
            final TextView tv = new TextView(mContext);
            tv.setText("第" + (position + 1) + "段");
            float density = WorkInfo.getMetrics().density;
            // Row height is 30 dp converted to pixels, for example 60 px at density 2.0.
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (30 * density)));
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);
            return tv;
        }

        @Override
        public long getItemId(int position) {
            // Both id and item are just the position, so the adapter keeps no per-row objects.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            List<Path> paths = mPathMap.get(mType);
            return paths == null ? 0 : paths.size();
        }
    };
    /**
     * Current quality, starting at GPHD. The radio listener and onChecked change it, and it picks
     * which list in mPathMap the adapter counts.
     */
    private Type mType = Type.GPHD;
    private int currentPage = 0;
    /**
     * Path lists keyed by quality and filled by setUrls. A later call for the same type replaces
     * the earlier list.
     */
    HashMap<Type, List<Path>> mPathMap = new HashMap<Type, List<Path>>();
    /**
     * A non-null record means that quality already has a download, and its download button is then
     * disabled.
     */
    private VideoDInfo normVideoDInfo;
    private VideoDInfo highVideoDInfo;
    private VideoDInfo superVideoDInfo;
    private int default_time = sDefaultTimeout;

    /**
     * Used when inflated from XML. The view itself is the root, so onFinishInflate wires controls
     * found among its own children. No floating window or window manager is set up on this path.
     */
    public MiniPlayerPathChoose(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRoot = this;
        mContext = context;
    }

    @Override
    public void onFinishInflate() {
        if (mRoot != null) {
            initControllerView(mRoot);
        }
    }

    /**
     * Prepares the window params and a dedicated window that hosts this view. The controls
     * themselves are added later by setAnchorView.
     */
    public MiniPlayerPathChoose(Context context) {
        super(context);
        mContext = context;
        initFloatingWindowLayout();
        initFloatingWindow();
    }

    /**
     * Makes this view the content of a new untitled window with a transparent background, and lets
     * volume keys drive the music stream. The focus settings and requestFocus let the panel take
     * key focus, which dispatchKeyEvent needs in order to see the back key.
     */
    private void initFloatingWindow() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWindow = createNewWindow();
        mWindow.setWindowManager(mWindowManager, null, null);
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mDecor = mWindow.getDecorView();
        mDecor.setOnTouchListener(mTouchListener);
        mWindow.setContentView(this);
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);
        mWindow.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        requestFocus();
    }

    /**
     * Base params for the panel window: top gravity, a translucent application-panel type, and
     * FLAG_NOT_TOUCH_MODAL so touches outside its bounds go to the windows behind it. Height and y
     * are left for updateFloatingWindowLayout to fill before each add.
     */
    private void initFloatingWindowLayout() {
        mDecorLayoutParams = new WindowManager.LayoutParams();
        WindowManager.LayoutParams p = mDecorLayoutParams;
        p.gravity = Gravity.TOP;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.x = 0;
        p.format = PixelFormat.TRANSLUCENT;
        p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        p.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        p.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        p.token = null;
        p.windowAnimations = 0;
    }

    private void updateFloatingWindowLayout() {
        // Runs on every show, so changes in the anchor's size or position are picked up. The
        // window starts at the top of the anchor's parent on screen and is 45 dp shorter than the
        // anchor; a 600 px anchor at density 2.0 gives 600 − 90 = 510 px.
        int[] anchorPos = new int[2];
        ((ViewGroup) mAnchor.getParent()).getLocationOnScreen(anchorPos);

        WindowManager.LayoutParams p = mDecorLayoutParams;
        float density = WorkInfo.getMetrics().density;
        p.height = (int) (mAnchor.getHeight() - 45 * density);
        p.x = 0;
        p.y = anchorPos[1];
        // The view's context must be a VideoDetailActivity. Its small-play state pins the window
        // to portrait; otherwise the window is landscape.
        if (((VideoDetailActivity) getContext()).isSmallPlay()) {
            p.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            p.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * Must be called before show(), which does nothing while mAnchor is null. Each call removes
     * the previous children and inflates a fresh control layout, which also re-reads the stored
     * download records.
     */
    public void setAnchorView(View view) {
        mAnchor = view;

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        removeAllViews();
        addView(makeControllerView(), frameParams);
    }

    /**
     * Replaces mRoot with the newly inflated layout, which is inflated without a parent, and wires
     * its controls.
     */
    protected View makeControllerView() {
        mRoot = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.box_popup_playpathchoose, null);
        initControllerView(mRoot);
        return mRoot;
    }

    /**
     * Wires the radio group first, then the zoom and download controls. Each download button is
     * disabled if its VideoDInfo is already set; otherwise it forwards clicks to the matching
     * listener. That listener is read at click time, so one set later still takes effect.
     */
    private void initControllerView(View v) {
        initRadioGroup(v);

        iv_scale = v.findViewById(R.id.iv_scale);
        iv_scale.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click switches between normal (1) and zoomed (2), tells the activity, and
                // swaps the icon to match.
                if (zoom == 1) {
                    zoom = 2;
                    videoDetailActivity.onZoom(zoom);
                    iv_scale.setImageResource(R.drawable.av_return_scale_full);
                } else {
                    zoom = 1;
                    videoDetailActivity.onZoom(zoom);
                    iv_scale.setImageResource(R.drawable.av_scale_full);
                }
            }
        });
        iv_download = v.findViewById(R.id.iv_download);

        iv_download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows or hides the strip of download quality buttons. hide() also collapses this
                // strip.
                if (ll_download.getVisibility() == View.VISIBLE) {
                    ll_download.setVisibility(View.GONE);
                } else {
                    ll_download.setVisibility(View.VISIBLE);
                }
            }
        });
        ll_download = v.findViewById(R.id.ll_download);
        tv_high_download = v.findViewById(R.id.tv_high_download);
        tv_norm_download = v.findViewById(R.id.tv_norm_download);
        tv_super_download = v.findViewById(R.id.tv_super_download);

        if (highVideoDInfo != null) {
            tv_high_download.setEnabled(false);

        } else {
            tv_high_download.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHighDownloadClickListener != null) {
                        mHighDownloadClickListener.onClick(v);
                    }
                }
            });
        }

        if (normVideoDInfo != null) {
            tv_norm_download.setEnabled(false);
        } else {
            tv_norm_download.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNormDownloadClickListener != null) {
                        mNormDownloadClickListener.onClick(v);
                    }
                }
            });
        }

        if (superVideoDInfo != null) {
            tv_super_download.setEnabled(false);
        } else {
            tv_super_download.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSuperDownloadClickListener != null) {
                        mSuperDownloadClickListener.onClick(v);
                    }
                }
            });
        }
    }

    private void initRadioGroup(View v) {
        rg_choose = v.findViewById(R.id.rg_choose);
        // The listener is kept in mOnCheckedChangeListener so disableUnsupportedButtons can detach
        // and reattach it. A user pick updates mType before the activity is told, so the adapter
        // and later syncs see the new quality.
        rg_choose.setOnCheckedChangeListener(mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rb_hd:// 高清
                        mType = Type.MP4HD;
                        if (videoDetailActivity != null) {
                            videoDetailActivity.onPlay(Type.MP4HD);
                        }
                        break;
                    case R.id.rb_3g:// 3g
                        mType = Type.GPHD;
                        if (videoDetailActivity != null) {
                            videoDetailActivity.onPlay(Type.GPHD);
                        }
                        break;
                    case R.id.rb_hd2:
                        mType = Type.HD2;
                        if (videoDetailActivity != null) {
                            videoDetailActivity.onPlay(Type.HD2);
                        }
                        break;
                }
            }
        });
    }

    public void show() {
        show(default_time);
    }

    /**
     * Checks the radio button that matches mType while the listener is detached, so this
     * programmatic check does not call onPlay; NONE clears the selection. The listener is restored
     * afterwards.
     */
    private void disableUnsupportedButtons() {
        rg_choose.setOnCheckedChangeListener(null);
        switch (mType) {
            case HD2:
                rg_choose.check(R.id.rb_hd2);
                break;
            case MP4HD:
                rg_choose.check(R.id.rb_hd);
                break;
            case GPHD:
                rg_choose.check(R.id.rb_3g);
                break;
            case NONE:
                rg_choose.clearCheck();
                break;

        }
        rg_choose.setOnCheckedChangeListener(mOnCheckedChangeListener);

    }

    /**
     * Only a call made while the panel is hidden syncs the radio group, lays out and adds the
     * window. Calls made while it is showing only restart the auto-hide timer.
     */
    public void show(int timeout) {

        if (!mShowing && mAnchor != null) {

            disableUnsupportedButtons();

            updateFloatingWindowLayout();
            mWindowManager.addView(mDecor, mDecorLayoutParams);
            mShowing = true;
        }

        // Any pending fade-out is dropped first, so only the latest timeout counts. A timeout of 0
        // keeps the panel open until hide() is called.
        mHandler.removeMessages(FADE_OUT);
        if (timeout != 0) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Does nothing before setAnchorView. The download strip collapses even if the panel is already
     * hidden. If removeView throws IllegalArgumentException because the decor is not attached, it
     * is logged and mShowing is still cleared. A pending FADE_OUT is not removed here; when it
     * fires it finds mShowing false and only collapses the strip again.
     */
    public void hide() {
        if (mAnchor == null)
            return;
        ll_download.setVisibility(View.GONE);
        if (mShowing) {
            try {
                mHandler.removeMessages(SHOW_PROGRESS);
                mWindowManager.removeView(mDecor);
            } catch (IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            }
            mShowing = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * These touch and trackball hooks cast mAnchor to VHVideoView, so the anchor must be one. Any
     * touch that passes through the panel shows the player's media controller, and interception is
     * otherwise left to the default.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ((VHVideoView) mAnchor).showMediaController();
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * A touch that no child consumed toggles the player's controls and is still reported as
     * unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ((VHVideoView) mAnchor).toggleMediaControlsVisiblity();
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        ((VHVideoView) mAnchor).showMediaController();
        return false;
    }

    /**
     * Back hides the panel and is consumed. Every other key returns false without calling super,
     * so child views do not receive it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            hide();
            return true;
        }
        return false;
    }

    /**
     * Quality choices. NONE means no radio button is checked.
     */
    public static enum Type {
        HD2, MP4HD, GPHD, NONE
    }

    public VideoDetailActivity getVideoDetailActivity() {
        return videoDetailActivity;
    }

    /**
     * This activity receives onPlay and onZoom calls. The quality listener checks it for null
     * before calling onPlay.
     */
    public void setOnPlayListener(VideoDetailActivity videoDetailActivity) {
        this.videoDetailActivity = videoDetailActivity;
    }

    /**
     * Builds a bare Window through a reflective call on the platform's internal PhoneWindow, which
     * replaced PolicyManager.makeNewWindow in API 23. Returns null if the lookup or the call throws.
     */
    private Window createNewWindow() {
        Window window = null;
        try {
            Class c = Class.forName("com.android.internal.policy.PhoneWindow");
            window = (Window) c.getConstructor(Context.class).newInstance(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return window;
    }

    /**
     * Declares a playback callback with and without a segment position. This class itself only
     * calls onPlay(Type), on the activity.
     */
    public static interface OnPlayListener {
        public void onPlay(Type type);

        public void onPlay(Type type, int position);
    }

    /**
     * Only stores the list. The adapter reads it when asked for its count, and no change
     * notification is sent here.
     */
    public void setUrls(Type type, List<Path> paths) {
        mPathMap.put(type, paths);
    }

    public void setPlay(int currentPage, int size) {
        this.currentPage = currentPage;
    }

    /**
     * Sets the quality from outside and syncs the radio group silently, so onPlay is not called
     * back. The controls must already be inflated, because rg_choose is used directly.
     */
    public void onChecked(Type type) {
        this.mType = type;
        disableUnsupportedButtons();
    }

    public void setOnHighDownloadClickListener(OnClickListener highDownloadClickListener) {
        this.mHighDownloadClickListener = highDownloadClickListener;
    }

    public void setOnNormDownloadClickListener(OnClickListener normDownloadClickListener) {
        this.mNormDownloadClickListener = normDownloadClickListener;
    }

    public void setOnSuperDownloadClickListener(OnClickListener superDownloadClickListener) {
        this.mSuperDownloadClickListener = superDownloadClickListener;
    }

    /**
     * Takes all three records at once. A null record re-enables that quality's button.
     */
    public void setVideoDownload(VideoDInfo normVideoDInfo, VideoDInfo highVideoDInfo, VideoDInfo superVideoDInfo) {
        this.normVideoDInfo = normVideoDInfo;
        this.highVideoDInfo = highVideoDInfo;
        this.superVideoDInfo = superVideoDInfo;
        updateDownloadState();
    }

    /**
     * Skipped until the controls exist, with tv_high_download standing as the check for all three,
     * since setVideoDownload may come before setAnchorView. Unlike initControllerView, this also
     * re-enables a button that an earlier record had disabled.
     */
    private void updateDownloadState() {
        if (tv_high_download != null) {
            if (highVideoDInfo != null) {
                tv_high_download.setEnabled(false);
            } else {
                tv_high_download.setEnabled(true);
                tv_high_download.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mHighDownloadClickListener != null) {
                            mHighDownloadClickListener.onClick(v);
                        }
                    }
                });
            }

            if (normVideoDInfo != null) {
                tv_norm_download.setEnabled(false);
            } else {
                tv_norm_download.setEnabled(true);
                tv_norm_download.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mNormDownloadClickListener != null) {
                            mNormDownloadClickListener.onClick(v);
                        }
                    }
                });
            }


            if (superVideoDInfo != null) {
                tv_super_download.setEnabled(false);
            } else {
                tv_super_download.setEnabled(true);
                tv_super_download.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mSuperDownloadClickListener != null) {
                            mSuperDownloadClickListener.onClick(v);
                        }
                    }
                });
            }
        }

    }

}
