/*
 * setMediaController must be called before the first touch or show call, since every method here
 * uses the controller without checking it for null.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * The player's video view. The player library is not to be had, so this is Android's own
 * VideoView with the panel that MiniPlayerPathChoose anchors to it: a touch shows or hides it.
 */
public class VHVideoView extends VideoView {
	private MiniPlayerPathChoose mMediaController;

	public VHVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMediaController(MiniPlayerPathChoose controller) {
		mMediaController = controller;
	}

	public void showMediaController() {
		mMediaController.show();
	}

	public void toggleMediaControlsVisiblity() {
		if (mMediaController.isShowing()) {
			mMediaController.hide();
		} else {
			mMediaController.show();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			toggleMediaControlsVisiblity();
		}
		// Every event is consumed, so the rest of the gesture after ACTION_DOWN also comes to this
		// view; only the down toggles the panel.
		return true;
	}
}
