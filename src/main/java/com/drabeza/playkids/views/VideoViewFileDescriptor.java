package com.drabeza.playkids.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.drabeza.playkids.subtitles.TimedTextObject;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Video surface playing a local file through its descriptor or a stream through its URL, with
 * optional captions shown in a TextView for the current time. Like VideoView, start() and
 * seekTo() may come before the video is prepared: they are carried out once it is.
 */
public class VideoViewFileDescriptor extends SurfaceView {
    private static final String TAG = "VideoViewFileDescriptor";
    private static final int CAPTION_REFRESH_MS = 200;

    private static final int STATE_ERROR              = -1;
    private static final int STATE_IDLE               = 0;
    private static final int STATE_PREPARING          = 1;
    private static final int STATE_PREPARED           = 2;
    private static final int STATE_PLAYING            = 3;
    private static final int STATE_PAUSED             = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private int mCurrentState = STATE_IDLE;
    private int mTargetState  = STATE_IDLE;
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private int mSeekWhenPrepared;
    private int mCurrentBufferPercentage;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;

    private TextView mClosedCaptionTextView;
    private boolean mClosedCaptionEnabled;
    private TimedTextObject mSubtitles;
    private Handler mHandler = new Handler();

    public VideoViewFileDescriptor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(mSHCallback);
    }

    public void setClosedCaptionTextView(TextView textView) {
        mClosedCaptionTextView = textView;
        showCaption();
    }

    public void setClosedCaptionEnabled(boolean enabled) {
        mClosedCaptionEnabled = enabled;
        showCaption();
    }

    /** Opens a local video; subtitles may be null. Playback waits for start(). */
    public void setVideoFD(FileDescriptor fd, TimedTextObject subtitles) {
        mSubtitles = subtitles;
        openVideo(fd, null);
    }

    /** Opens the URL and plays it. */
    public void startStream(String url) {
        mSubtitles = null;
        openVideo(null, url);
        start();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    private void openVideo(FileDescriptor fd, String url) {
        release(false);
        mSeekWhenPrepared = 0;
        mCurrentBufferPercentage = 0;
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            if (fd != null) {
                mMediaPlayer.setDataSource(fd);
            } else {
                mMediaPlayer.setDataSource(url);
            }
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Unable to open video", e);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
        }
        showCaption();
    }

    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            mHandler.removeCallbacks(mCaptionUpdater);
            mHandler.post(mCaptionUpdater);
        }
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        release(true);
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    /** Milliseconds played; 0 while nothing is loaded or prepared, e.g. after stopPlayback(). */
    public int getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    public int getBufferPercentage() {
        return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
    }

    private void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mCurrentState = STATE_IDLE;
        if (clearTargetState) {
            mTargetState = STATE_IDLE;
        }
        mHandler.removeCallbacks(mCaptionUpdater);
        showCaption();
    }

    /** Shows the caption for the current time, or hides the line when captions are off or silent. */
    private void showCaption() {
        if (mClosedCaptionTextView == null) {
            return;
        }
        String text = "";
        if (mClosedCaptionEnabled && mSubtitles != null) {
            text = mSubtitles.getCaptionAt(getCurrentPosition());
        }
        mClosedCaptionTextView.setText(text);
        mClosedCaptionTextView.setVisibility(text.length() > 0 ? VISIBLE : GONE);
    }

    private Runnable mCaptionUpdater = new Runnable() {
        @Override
        public void run() {
            showCaption();
            if (isPlaying()) {
                mHandler.postDelayed(this, CAPTION_REFRESH_MS);
            }
        }
    };

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mCurrentState = STATE_PREPARED;
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
            }
            if (mTargetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            showCaption();
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.w(TAG, "Playback error " + what + "/" + extra);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            return true;
        }
    };

    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            showCaption();
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
        }
    };

    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // As VideoView does: the video stops with its surface; the activity reopens it at the
            // saved position when it comes back.
            mSurfaceHolder = null;
            release(true);
        }
    };
}
