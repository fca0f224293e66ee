/*
 * Every touch reaches dispatchTouchEvent, which passes it to trackSwipe once a swipe window is
 * set. After a move passes a twentieth of the player's height, onInterceptTouchEvent takes the
 * gesture from the children. The brightness then follows the drag, and one full player height
 * spans the whole range. Full screen is judged only by the activity's requested orientation, which
 * is set when a wide video is prepared.
 */
package com.halilibo.bettervideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

/**
 * Stand-in for BetterVideoPlayer: a plain player view, an android.widget.VideoView with a toolbar on
 * top, optional media controls, vertical swipes for the screen brightness, and full screen (landscape)
 * for a wide video. It plays the source as soon as it is prepared.
 */
public class BetterVideoPlayer extends FrameLayout {

    private final VideoView videoView;
    private final Toolbar toolbar;
    private MediaController controls;
    private Activity activity;
    private Window swipeWindow;
    private float downY;
    private float downBrightness;
    private boolean swiping;

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        toolbar = new Toolbar(context);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(0x80000000);
        toolbar.setVisibility(GONE);
        addView(toolbar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        videoView.setOnPreparedListener(player -> {
            if (activity != null && player.getVideoWidth() > player.getVideoHeight()) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            videoView.start();
        });
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void showToolbar() {
        toolbar.setVisibility(VISIBLE);
    }

    /** Shows play/pause and seek controls when the player is tapped. */
    public void enableControls() {
        if (controls == null) {
            controls = new MediaController(getContext());
            controls.setAnchorView(this);
            videoView.setMediaController(controls);
        }
    }

    /** Turns the activity to landscape while a wide video plays. */
    public void enableFullScreen(Activity activity) {
        this.activity = activity;
    }

    public boolean isFullScreen() {
        if (activity == null) {
            return false;
        }
        int orientation = activity.getRequestedOrientation();
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    /** Vertical swipes on the player change the brightness of the window. */
    public void enableSwipeGestures(Window window) {
        swipeWindow = window;
    }

    public void setSource(Uri source) {
        videoView.setVideoURI(source);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeWindow != null && event.getActionMasked() == MotionEvent.ACTION_MOVE && swiping;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeWindow != null) {
            trackSwipe(event);
        }
        return super.dispatchTouchEvent(event) || swipeWindow != null;
    }

    private void trackSwipe(MotionEvent event) {
        WindowManager.LayoutParams params = swipeWindow.getAttributes();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downBrightness = params.screenBrightness < 0 ? 0.5f : params.screenBrightness;
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = downY - event.getY();
                if (!swiping && Math.abs(dy) > getHeight() / 20f) {
                    swiping = true;
                }
                if (swiping && getHeight() > 0) {
                    params.screenBrightness = Math.max(0.01f, Math.min(1f, downBrightness + dy / getHeight()));
                    swipeWindow.setAttributes(params);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        videoView.stopPlayback();
        super.onDetachedFromWindow();
    }
}
