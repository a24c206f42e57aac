package com.drabeza.playkids.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.drabeza.playkids.subtitles.TimedTextObject;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Surface playing a local video through its file descriptor, or a stream through its URL, with
 * the caption for the current time shown in a TextView. start() and seekTo() may come before the
 * player is ready; they are applied once it is.
 */
public class VideoViewFileDescriptor extends SurfaceView {
    private static final String TAG = "VideoViewFileDescriptor";
    /**
     * Captions may show up to this late, as they are refreshed on a timer while playing.
     */
    private static final int CAPTION_REFRESH_MS = 200;

    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private boolean mPendingStart;
    private int mPendingSeek;
    private int mBufferPercent;
    private SurfaceHolder mHolder;
    private MediaPlayer.OnCompletionListener mCompletionListener;

    private TextView mCaptionView;
    private boolean mCaptionsOn;
    private TimedTextObject mSubtitles;

    private final Events mEvents = new Events();

    public VideoViewFileDescriptor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(mEvents);
    }

    public void setClosedCaptionTextView(TextView textView) {
        mCaptionView = textView;
        showCaption();
    }

    public void setClosedCaptionEnabled(boolean enabled) {
        mCaptionsOn = enabled;
        showCaption();
    }

    /** Loads a local video, subtitles may be null; it plays on start(). */
    public void setVideoFD(FileDescriptor fd, TimedTextObject subtitles) {
        mSubtitles = subtitles;
        open(fd, null);
    }

    /** Loads the URL and plays it as soon as it is ready. */
    public void startStream(String url) {
        mSubtitles = null;
        open(null, url);
        start();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void start() {
        if (!mPrepared) {
            mPendingStart = true;
            return;
        }
        mPlayer.start();
        // Removing first keeps repeated starts from running two refresh loops.
        removeCallbacks(mCaptionRefresh);
        post(mCaptionRefresh);
    }

    public void pause() {
        // A pause before the player is ready cancels a start asked for earlier.
        mPendingStart = false;
        if (isPlaying()) {
            mPlayer.pause();
        }
    }

    public void stopPlayback() {
        close();
        showCaption();
    }

    public void seekTo(int msec) {
        if (mPrepared) {
            mPlayer.seekTo(msec);
        } else {
            // Only the last seek asked before ready is kept; a seek to 0 is the same as none.
            mPendingSeek = msec;
        }
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    /** Milliseconds played, 0 while nothing is ready (e.g. after stopPlayback). */
    public int getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mPrepared ? mPlayer.getDuration() : -1;
    }

    public int getBufferPercentage() {
        return mBufferPercent;
    }

    private void open(FileDescriptor fd, String url) {
        // The previous player is released first, so only one is held at a time.
        close();
        mPlayer = new MediaPlayer();
        // Listeners are set before prepareAsync so that onPrepared cannot be missed.
        mPlayer.setOnPreparedListener(mEvents);
        mPlayer.setOnCompletionListener(mEvents);
        mPlayer.setOnErrorListener(mEvents);
        mPlayer.setOnSeekCompleteListener(mEvents);
        mPlayer.setOnBufferingUpdateListener(mEvents);
        try {
            if (fd != null) {
                mPlayer.setDataSource(fd);
            } else {
                mPlayer.setDataSource(url);
            }
            // Without a surface yet, surfaceCreated attaches the display later.
            if (mHolder != null) {
                mPlayer.setDisplay(mHolder);
            }
            mPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // On failure the player is dropped: nothing plays, and later start() or seekTo() calls
            // only wait.
            Log.w(TAG, "Cannot open the video", e);
            close();
        }
        showCaption();
    }

    /** Lets the player go; whatever was asked before it got ready is dropped with it. */
    private void close() {
        // The refresh is stopped before the release so it never reads a released player.
        removeCallbacks(mCaptionRefresh);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mPendingStart = false;
        mPendingSeek = 0;
        mBufferPercent = 0;
    }

    /** Shows the caption for the current time, or hides the line when captions are off or none is due. */
    private void showCaption() {
        if (mCaptionView == null) {
            return;
        }
        String text = "";
        if (mCaptionsOn && mSubtitles != null) {
            text = mSubtitles.getCaptionAt(getCurrentPosition());
        }
        mCaptionView.setText(text);
        mCaptionView.setVisibility(text.length() > 0 ? VISIBLE : GONE);
    }

    private final Runnable mCaptionRefresh = new Runnable() {
        @Override
        public void run() {
            showCaption();
            if (isPlaying()) {
                // The loop ends itself once playback stops; start() posts it again.
                postDelayed(this, CAPTION_REFRESH_MS);
            }
        }
    };

    /** What the player and the surface report. */
    private class Events implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnBufferingUpdateListener, SurfaceHolder.Callback {

        @Override
        public void onPrepared(MediaPlayer mp) {
            mPrepared = true;
            // The seek comes before the start, so playback begins at the saved position.
            if (mPendingSeek > 0) {
                mPlayer.seekTo(mPendingSeek);
            }
            if (mPendingStart) {
                start();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // The refresh loop stopped along with playback, so this shows the final state once
            // more.
            showCaption();
            if (mCompletionListener != null) {
                mCompletionListener.onCompletion(mp);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.w(TAG, "Playback error " + what + "/" + extra);
            stopPlayback();
            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion.
            return true;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            showCaption();
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mBufferPercent = percent;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The holder is kept for a player opened later and attached now to one opened before
            // the surface.
            mHolder = holder;
            if (mPlayer != null) {
                mPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The video ends with its surface; the activity reopens it at the saved position.
            mHolder = null;
            stopPlayback();
        }
    }
}
