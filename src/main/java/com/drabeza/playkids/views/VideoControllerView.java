/*
 * Plays a list of local video files or stream URLs inside an anchor view and draws touch-toggled
 * controls over it. setAnchorView inflates the controls and adds this view to the anchor,
 * setMediaPlayer attaches the player, and startVideoPlayback then plays the entry at the starting
 * index. Next, previous, repeat and completion all reload through the same
 * open-descriptor-and-start path, which keeps the current file stream in a field so it can be
 * closed on the next switch. A Handler with two message kinds runs the auto-hide timer and the
 * once-a-second progress refresh. In baby mode only the slide-bar container fades in and out, and
 * every video start is reported to analytics.
 */
package com.drabeza.playkids.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.mixpanel.android.mpmetrics.MixPanelAndroidPlugin;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.playkids.CarrierIABPlugin;
import com.drabeza.playkids.KiwiPlugin;
import com.drabeza.playkids.R;
import com.drabeza.playkids.analytics.AnalyticsManager;
import com.drabeza.playkids.subtitles.FormatSRT;
import com.drabeza.playkids.subtitles.TimedTextObject;
import com.drabeza.playkids.utils.IImagePosProcessor;
import com.drabeza.playkids.utils.ImageFetcher;
import com.drabeza.playkids.utils.ScalingImagePosProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

/**
 * Also serves as the touch listener of the anchor, so any tap on the video area toggles the
 * controls.
 */
public class VideoControllerView extends FrameLayout implements View.OnTouchListener {
    /**
     * Milliseconds the controls stay up after the last interaction before a FADE_OUT message hides
     * them.
     */
    private static final int  sDefaultTimeout = 6000;
    /**
     * Message codes handled by MessageHandler: FADE_OUT hides the controls, and SHOW_PROGRESS
     * refreshes the seek bar and reschedules itself.
     */
    private static final int  FADE_OUT = 1;
    private static final int  SHOW_PROGRESS = 2;
    /**
     * True from the moment a show sets the controls visible until the fade-out animation ends;
     * onTouch reads it to choose between show and hide.
     */
    private boolean           mShowing;
    /**
     * Set while the user drags the seek bar, so setProgress and the refresh loop leave the bar
     * alone.
     */
    private boolean           mDragging;
    private Context           mContext;
    private ImageButton       back;
    private ViewGroup         mAnchor;
    private LinearLayout videoPlayerControlsLayout;
    private RelativeLayout slidingContainer;
    private LinearLayout      closedCaptionLayout;
    private ToggleButton      closedCaptionButton;
    private ToggleButton      babyMode;
    private ToggleButton      repeatMode;
    private ToggleButton      airMode;
    private ProgressBar       mProgress;
    private ImageButton       mPauseButton;
    private ImageButton       mNextButton;
    private ImageButton       mPrevButton;
    private View              mRoot;
    private VideoViewFileDescriptor mPlayer;
    /**
     * Stream whose descriptor the player is currently reading; kept open for the whole playback
     * and closed before the next file opens or when playback completes.
     */
    private FileInputStream   fileStream = null;
    private Drawable playDrawable;
    private Drawable pauseDrawable;
    /**
     * Scale factor applied to the 105x124 play and pause images when they are first built.
     */
    private float   dhPlayPauseButton;
    /**
     * True while a timed watch event is open, so each start is matched by exactly one end.
     */
    private AtomicBoolean playVideoLogging = new AtomicBoolean(false);
    private IHermesSDK hermesSDK   = HermesSDKFactory.getHermesSDK();
    /**
     * Milliseconds between the previous video start and the current one, used for the seven-second
     * watch rule.
     */
    private float totalTimePassed  = 0;
    /**
     * Time of the previous video start; null until the first start, so the first gap measures as
     * zero.
     */
    private Date dateSinceStart;
    private Date dateAtEndStart;
    /**
     * Chooses between startStream with a URL and a local file opened as a descriptor, for every
     * load.
     */
    private boolean streamOn    = false;
    private Handler           mHandler;
    private boolean           babyModeOn  = false;
    private boolean           repeatModeOn  = false;
    private OnClickListener mPauseListener;
    private OnClickListener mNextListener;
    private OnClickListener mPrevListener;
    private CompoundButton.OnCheckedChangeListener mClosedCaptionListener;

    /**
     * Entries are file paths in local mode and URLs in stream mode; index points at the current
     * one and wraps at both ends.
     */
    private ArrayList<String> videosPaths;
    private int index;

    /**
     * The context must be a FragmentActivity on Honeycomb and later, because the constructor and
     * the hide animations cast it to one to reach the window.
     */
    @SuppressLint("NewApi")
    public VideoControllerView(Context context, ArrayList<String> videoFilesPath, int position, boolean isBabyModeOn, boolean isStreaming) {
        super(context);
        streamOn      = isStreaming;
        mContext      = context;
        mHandler      = new MessageHandler(this);
        babyModeOn    = isBabyModeOn;
        // Repeat mode starts from the stored "auto_repetir" preference, with false when it is
        // absent; setRepeatModeOn changes only the field afterwards.
        repeatModeOn  = PreferenceManager.getDefaultSharedPreferences(mContext)
                                         .getBoolean("auto_repetir", false);

        videosPaths   = videoFilesPath;
        index         = position;

        /* Action when user clicks play pause button.*/
        mPauseListener = new OnClickListener() {
            // The pause check runs after doPauseResume has toggled the player, so it logs only
            // when this click left the video paused.
            public void onClick(View v) {
                doPauseResume();
                restartFadeOutTime();
                int currentProductMask = AnalyticsManager.getCurrentProductMask(getResources().getString(R.string.PRODUCT));
                if (!mPlayer.isPlaying()) {
                    AnalyticsManager.logEvent("Video paused", AnalyticsManager.TYPE_FLURRY, currentProductMask, AnalyticsManager.PRODUCT_IDEAS_KIDS);
                }
            }
        };

        /* Action when user clicks next video button.*/
        mNextListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "fwd" parameter tags this click in the shared player-controls event logged
                // at the end.
                Map<String, String> flurryParameters = new HashMap<>();
                flurryParameters.put("controle", "fwd");
                // Ends the open watch event before stopping, so the video that follows opens a new
                // one.
                playVideoLog(false);
                mPlayer.stopPlayback();
                // With repeat mode on, next plays the same video again from its start, as
                // previous does.
                if (!repeatModeOn) {
                    // Advances the index, wrapping to 0 after the last entry, and loads that file.
                    playNextVideo(true);
                } else {
                    // Repeat mode turns next into a restart of the same entry; the delayed call
                    // restarts the hide timer one second after the reload.
                    playSameVideo(0);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            restartFadeOutTime();
                        }
                    }, 1000);
                }
                
                int currentProductMask = AnalyticsManager.getCurrentProductMask(getResources().getString(R.string.PRODUCT));
                AnalyticsManager.logEvent("Videos - Usou controles do player", flurryParameters, AnalyticsManager.TYPE_FLURRY, currentProductMask, AnalyticsManager.PRODUCT_PLAYKIDS);
                AnalyticsManager.logEvent("Next video button clicked", AnalyticsManager.TYPE_FLURRY, currentProductMask, AnalyticsManager.PRODUCT_IDEAS_KIDS);
            }
        };

        /* Action when user clicks prev video button.*/
        mPrevListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> flurryParameters = new HashMap<>();
                flurryParameters.put("controle", "rwd");
                playVideoLog(false);
                // The position is read before stopPlayback, because after the stop the player no
                // longer reports where it was.
                int position = mPlayer.getCurrentPosition();
                mPlayer.stopPlayback();
                // Beyond five seconds into the video, previous restarts the current video instead
                // of going back; at or under five seconds it goes to the previous entry unless
                // repeat mode is on.
                if (position > 5000) {
                    // For example, a press at 6300 ms restarts the current entry, while a press at
                    // 4200 ms moves to the previous entry, wrapping from index 0 to the last one.
                    playSameVideo(0);
                } else {
                    if (!repeatModeOn) {
                        playPreviousVideo();
                    } else {
                        playSameVideo(0);
                    }
                }

                // In every branch the hide timer restarts one second after the reload, giving the
                // new video a full timeout of visible controls.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restartFadeOutTime();
                    }
                }, 1000);

                int currentProductMask = AnalyticsManager.getCurrentProductMask(getResources().getString(R.string.PRODUCT));
                AnalyticsManager.logEvent("Videos - Usou controles do player", flurryParameters, AnalyticsManager.TYPE_FLURRY, currentProductMask, AnalyticsManager.PRODUCT_PLAYKIDS);
                AnalyticsManager.logEvent("Previous video button clicked", AnalyticsManager.TYPE_FLURRY, currentProductMask, AnalyticsManager.PRODUCT_IDEAS_KIDS);
            }
        };

        // Forwards the caption toggle to the player; the toggle itself is hidden by the load
        // methods when no subtitle file exists.
        mClosedCaptionListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPlayer.setClosedCaptionEnabled(isChecked);
            }
        };

        // Show the controls when the system bars become visible again.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ((FragmentActivity) mContext).getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // A visibility of 0 means no system UI flags are set, i.e. the bars were
                    // brought back, typically by a user touch, so the controls come back with
                    // them.
                    if (visibility == 0) {
                        show();
                    }
                }
            });
        }
    }

    /**
     * Only rewires child views when a root was already given through setmRoot; the normal setup
     * path inflates through makeControllerView instead.
     */
    @Override
    public void onFinishInflate() {
        if (mRoot != null) {
            initControllerView(mRoot);
        }
    }

    /**
     * Must be called before startVideoPlayback or any control use, because the listeners and load
     * methods dereference mPlayer without checking it.
     */
    public void setMediaPlayer(VideoViewFileDescriptor player) {
        mPlayer = player;
        /* Handle when video is finished playing.*/
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // Runs at the end of each video: ends the watch event, releases the file descriptor,
            // replays when repeat is on, and brings the controls back after one second.
            public void onCompletion(MediaPlayer mp) {
                // The watched event ends with the video, so a repeat logs a new start.
                playVideoLog(false);
                // Closing stream in case is open.
                if (fileStream != null) {
                    // The stream is nulled in finally so a failed close still leaves no stale
                    // reference for the next load to close again.
                    try {
                        fileStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        fileStream = null;
                    }
                }
                // Without repeat mode nothing new is loaded, so playback stops at the end of the
                // entry rather than advancing.
                if (repeatModeOn) {
                    playSameVideo(0);
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        show();
                    }
                }, 1000);
            }
        });
        // Sets the play icon right away, since the player is not playing yet when it is attached.
        updatePausePlay();
    }

    /* Set the view that acts as the anchor for the control view.
     * This can for example be a VideoView, or your Activity's main view.
     * @param view The view to which to anchor the controller when it is visible.*/
    public void setAnchorView(ViewGroup view) {
        // The anchor gets this view as its touch listener, so taps anywhere on it reach onTouch.
        mAnchor = view;
        mAnchor.setOnTouchListener(this);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Removing earlier children makes repeated calls replace the controls instead of stacking
        // a second copy.
        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
        // Controls start hidden; the first show or a tap on the anchor makes them visible.
        setVisibility(View.GONE);
        // In baby mode this view stays visible but the playback row and back button are gone,
        // leaving only the slide-bar container to fade in and out.
        if (babyModeOn) {
            setVisibility(View.VISIBLE);
            videoPlayerControlsLayout.setVisibility(View.GONE);
            back.setVisibility(View.GONE);
        }
        // Fills the anchor so the control layout can place its parts across the whole video area.
        FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER
        );
        // Adds this view to the anchor, so it must not already have another parent.
        mAnchor.addView(this, tlp);
    }

    protected View makeControllerView() {
        LayoutInflater 	inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent; setAnchorView supplies the layout parameters when it adds the
        // result.
        mRoot = inflate.inflate(R.layout.view_video_controller, null);
        initControllerView(mRoot);

        return mRoot;
    }

    /**
     * Looks up each control in the inflated layout and attaches the shared listeners; controls
     * missing from a layout are skipped by the null checks.
     */
    private void initControllerView(View v) {
        back = (ImageButton) v.findViewById(R.id.video_player_back_button);
        videoPlayerControlsLayout = (LinearLayout) v.findViewById(R.id.video_player_controls);
        slidingContainer  = (RelativeLayout) v.findViewById(R.id.video_player_slideBar);
        closedCaptionLayout = (LinearLayout) v.findViewById(R.id.closed_caption_layout);
        closedCaptionButton = (ToggleButton) v.findViewById(R.id.closed_caption);
        if (closedCaptionButton != null) {
            closedCaptionButton.requestFocus();
            closedCaptionButton.setSoundEffectsEnabled(false);
            closedCaptionButton.setOnCheckedChangeListener(mClosedCaptionListener);
        }
        // Pause button
        mPauseButton = (ImageButton) v.findViewById(R.id.pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setSoundEffectsEnabled(false);
            mPauseButton.setOnClickListener(mPauseListener);
        }
        // Next button
        mNextButton = (ImageButton) v.findViewById(R.id.next);
        if(mNextButton != null) {
            mNextButton.setSoundEffectsEnabled(false);
            mNextButton.setOnClickListener(mNextListener);
        }

        mPrevButton = (ImageButton) v.findViewById(R.id.prev);
        if( mPrevButton != null) {
            mPrevButton.setSoundEffectsEnabled(false);
            mPrevButton.setOnClickListener(mPrevListener);
        }
        mProgress = (ProgressBar) v
                .findViewById(R.id.mediacontroller_progress);
        if(mProgress != null) {
            // The progress view must be a SeekBar in the layout, because the cast would fail on a
            // plain ProgressBar.
            SeekBar seeker = (SeekBar) mProgress;
            seeker.setOnSeekBarChangeListener(mSeekListener);

            // A maximum of 1000 makes the bar per-mille of the duration, which setProgress and the
            // seek listener both rely on.
            mProgress.setMax(1000);
        }
    }

    /**
     * Uses the default six-second timeout and dispatches on baby mode, as show(int) and hide do.
     */
    public void show() {
        if (!babyModeOn) {
            showNotBabyMode(sDefaultTimeout);
        } else {
            showBabyMode(sDefaultTimeout);
        }
    }

    public void show(int timeout) {
        if (!babyModeOn) {
            showNotBabyMode(timeout);
        } else {
            showBabyMode(timeout);
        }
    }

    public void hide() {
        if (!babyModeOn) {
            hideNotBabyMode();
        } else {
            hideBabyMode();
        }
    }

    /**
     * Called after each control use so the controls stay up for another full timeout.
     */
    public void restartFadeOutTime() {
        restartFadeOutTime(sDefaultTimeout);
    }

    /**
     * Outside baby mode it also refreshes the bar and starts the SHOW_PROGRESS loop, because the
     * playback row is not visible in baby mode.
     */
    private void restartFadeOutTime(int timeout) {
        if(!babyModeOn) {
            setProgress();
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }

        // A timeout of 0 schedules nothing and leaves any fade-out already pending as it is.
        Message msg = mHandler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            // Removing first leaves at most one pending FADE_OUT, so each call pushes the hide
            // deadline back instead of adding another.
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Fades the whole view out over one second; it becomes GONE and mShowing turns false only when
     * the animation ends.
     */
    private void hideNotBabyMode() {
        if (mAnchor == null) {
            return;
        }
        try {
            Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            fadeOut.setDuration(1000L);
            // The slide-bar buttons become unclickable as soon as the fade starts, so taps during
            // the animation are ignored.
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                @SuppressLint({"NewApi", "InlinedApi"})
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                    mShowing = false;

                    // Hide the system navigation as well.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
                        ((FragmentActivity) mContext).getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        );
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {
                    setSlideBarClickable(false);
                }
            });
            // The pending messages are cleared right away, ending both the auto-hide timer and the
            // progress loop while the fade still runs.
            startAnimation(fadeOut);
            mHandler.removeMessages(FADE_OUT);
            mHandler.removeMessages(SHOW_PROGRESS);
        } catch (IllegalArgumentException ex) {
            Log.w("MediaController", "already removed");
        }
    }

    /**
     * Unlike hideNotBabyMode, only the slide-bar container fades and becomes GONE; this view
     * itself stays visible over the video.
     */
    private void hideBabyMode() {
        if (mAnchor == null) {
            return;
        }
        try {
            Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            fadeOut.setDuration(1000L);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                @SuppressLint({"NewApi", "InlinedApi"})
                public void onAnimationEnd(Animation animation) {
                    // The buttons used by setSlideBarClickable live in this container, so they
                    // must have been set with setSlideBarButtons first.
                    slidingContainer.setVisibility(View.GONE);
                    mShowing = false;

                    // Hide the system navigation as well.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
                        ((FragmentActivity) mContext).getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {
                    setSlideBarClickable(false);
                }
            });

            slidingContainer.startAnimation(fadeOut);
            mHandler.removeMessages(FADE_OUT);
            mHandler.removeMessages(SHOW_PROGRESS);
        } catch (IllegalArgumentException ex) {
            Log.w("MediaController", "already removed");
        }
    }

    /**
     * The guard makes a second show a no-op apart from restarting the hide timer, which still runs
     * below.
     */
    private void showBabyMode(int timeout) {
        if (!mShowing && mAnchor != null) {
            // Made visible before the fade so the fade-in animation is drawn.
            slidingContainer.setVisibility(View.VISIBLE);
            mShowing = true;
            Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(1000L);

            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setSlideBarClickable(true);
                }
            });

            slidingContainer.startAnimation(fadeIn);
        }
        // Always reached, so showing while already visible extends the timeout rather than
        // restarting the animation.
        restartFadeOutTime(timeout);
    }

    /**
     * Refreshes the bar and focuses pause before the fade-in, so the first visible frame shows the
     * current position.
     */
    private void showNotBabyMode(int timeout) {
        if (!mShowing && mAnchor != null) {
            setProgress();
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }

            // mShowing turns true here, before the animation, so a tap during the fade-in already
            // counts as visible and starts a hide.
            setVisibility(View.VISIBLE);
            mShowing = true;
            Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(1000L);

            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Buttons become clickable only after the fade-in ends, mirroring the hide
                    // path that disables them when its fade starts.
                    setSlideBarClickable(true);
                }
            });
            startAnimation(fadeIn);
        }
        // Runs even when already showing, which makes show the way to refresh the timer, the
        // progress loop and the play/pause icon.
        restartFadeOutTime(timeout);
        updatePausePlay();
    }

    /**
     * Switches to baby mode: fades out the back button and playback row, makes sure the video
     * plays, and leaves only the slide bar to auto-hide.
     */
    public void initBabyMode() {
        if (mAnchor == null) {
            return;
        }
        // Marked hidden first so the next tap calls show, which now goes to the slide-bar-only
        // showBabyMode.
        mShowing = false;
        try {
            Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            fadeOut.setDuration(1000L);

            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    back.setVisibility(View.GONE);
                    videoPlayerControlsLayout.setVisibility(View.GONE);
                }
            });

            // One animation instance drives both views; its end listener hides both of them
            // together.
            back.startAnimation(fadeOut);
            videoPlayerControlsLayout.startAnimation(fadeOut);
            // The flag flips after the animations start, so show and hide calls from here on take
            // the baby-mode paths.
            babyModeOn = true;

            // Baby mode has no pause button on screen, so a paused video is resumed here.
            if(mPlayer!= null && !mPlayer.isPlaying()){
                mPlayer.start();
            }

            // The progress loop stops since the bar is no longer shown; the fade-out then hides
            // the slide bar after six seconds.
            mHandler.removeMessages(SHOW_PROGRESS);
            restartFadeOutTime(sDefaultTimeout);
        } catch (IllegalArgumentException ex) {
            Log.w("MediaController", "already removed");
        }
    }

    /**
     * Leaves baby mode: the back button and playback row become visible at once and fade in, and
     * the normal hide timer starts.
     */
    public void stopBabyMode() {
        if (mAnchor != null) {
            setProgress();
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }

            back.setVisibility(View.VISIBLE);
            videoPlayerControlsLayout.setVisibility(View.VISIBLE);
            // Marked visible directly because the controls are now on screen without going through
            // show.
            mShowing = true;
            babyModeOn = false;
            Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(1000L);

            back.startAnimation(fadeIn);
            videoPlayerControlsLayout.startAnimation(fadeIn);
        }
        // Runs even when no anchor is set, and with babyModeOn now false it also starts the
        // progress loop.
        restartFadeOutTime(sDefaultTimeout);

        updatePausePlay();
    }

    /**
     * Returns the playback position in milliseconds so the handler can align its next tick;
     * returns 0 and touches nothing while there is no player or the user is dragging.
     */
    private int setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (mProgress != null) {
            // Skipped while the duration is not yet known (0 or negative), which also avoids
            // dividing by zero.
            if (duration > 0) {
                //Using division for smaller duration
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            }
            // Buffer percent is scaled by 10 to the per-mille range, for example 40 % becomes 400.
            int percent = mPlayer.getBufferPercentage();
            mProgress.setSecondaryProgress(percent * 10);
        }
        return position;
    }

    /**
     * Refresh the pause/play button drawable.
     **/
    public void updatePausePlay() {

    	// Returns early until the layout, the pause button and the player all exist, so it is safe
    	// to call from any show path.
    	if (null == mRoot || null == mPauseButton || null == mPlayer){
    		return;
    	}
    	    	
        // The button shows the action a press would take: the pause image while playing and the
        // play image while paused.
        if (mPlayer.isPlaying()) {
            // Each image set is built once and cached, so a later change of dhPlayPauseButton does
            // not resize it; for example, a factor of 1.5 gives 157x186 pixels.
            if (pauseDrawable == null){            	
            	ScalingImagePosProcessor scalingImagePosProcessor = new ScalingImagePosProcessor((int)(105 * dhPlayPauseButton), (int)(124 * dhPlayPauseButton));
                
            	List<IImagePosProcessor> processors = new ArrayList<IImagePosProcessor>();
                processors.add(scalingImagePosProcessor);
                
                Drawable drawableOff = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.player_controls_pause, Integer.MAX_VALUE, Integer.MAX_VALUE, processors, null);
                Drawable drawableOn  = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.player_controls_pause_on, Integer.MAX_VALUE, Integer.MAX_VALUE, processors, null);

                
                // The pressed state uses the highlighted image and focus uses the normal one; the
                // empty state set comes last because a StateListDrawable takes the first matching
                // entry.
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[] {android.R.attr.state_pressed}, drawableOn);
                states.addState(new int[] {android.R.attr.state_focused}, drawableOff);
                states.addState(new int[] { }, drawableOff);
                
                pauseDrawable = states;
            }          
            mPauseButton.setBackgroundDrawable(pauseDrawable);
        } else {
            if (playDrawable == null){            	
            	ScalingImagePosProcessor scalingImagePosProcessor = new ScalingImagePosProcessor((int)(105 * dhPlayPauseButton), (int)(124 * dhPlayPauseButton));
                
            	List<IImagePosProcessor> processors = new ArrayList<IImagePosProcessor>();
                processors.add(scalingImagePosProcessor);
                
                Drawable drawableOff = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.player_controls_play, Integer.MAX_VALUE, Integer.MAX_VALUE, processors, null);
                Drawable drawableOn  = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.player_controls_play_on, Integer.MAX_VALUE, Integer.MAX_VALUE, processors, null);

                
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[] {android.R.attr.state_pressed}, drawableOn);
                states.addState(new int[] {android.R.attr.state_focused}, drawableOff);
                states.addState(new int[] { }, drawableOff);
                
                playDrawable = states;
            }
            mPauseButton.setBackgroundDrawable(playDrawable);
        }
    }

    /* Handle pause event*/
    public void doPauseResume() {
        // Does nothing until a player is attached.
        if (mPlayer == null) {
            return;
        }
        Map<String, String> flurryParameters = new HashMap<>();
        String eventId = null;
        // Toggles by the player's current state and records which way it went, "pause" or "play",
        // for the control event.
        if (mPlayer.isPlaying()) {
        	flurryParameters.put("controle", "pause");
        	eventId = "Video paused";
            mPlayer.pause();
        } else {
        	flurryParameters.put("controle", "play");
        	eventId = "Video played";
            mPlayer.start();
        }
        
        int currentProductMask = AnalyticsManager.getCurrentProductMask(getResources().getString(R.string.PRODUCT));
        AnalyticsManager.logEvent("Videos - Usou controles do player", flurryParameters, AnalyticsManager.TYPE_FLURRY, currentProductMask, AnalyticsManager.PRODUCT_PLAYKIDS);
        
        // eventId is set in both branches, so this per-action event is logged on every toggle.
        if (StringUtils.isNotBlank(eventId)) {
            AnalyticsManager.logEvent(eventId, AnalyticsManager.TYPE_FLURRY, currentProductMask, AnalyticsManager.PRODUCT_IDEAS_KIDS);
        }
        // The icon is refreshed after the toggle so it reflects the new playing state.
        updatePausePlay();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enables or disables each control that the layout provided, then the view itself.
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if(mNextButton != null){
            mNextButton.setEnabled(enabled);
        }
        if(mPrevButton != null){
            mPrevButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    /* Toggle the player controls on every touch down.*/
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the press starts the toggle, so a single tap does not toggle twice on its release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!mShowing) {
                show();
            }
            else {
                hide();
            }
        }
        // Returning true consumes every touch on the anchor, so the anchor's own touch handling
        // does not run.
        return true;
    }

    public View getmRoot() {
        return mRoot;
    }

    public void setmRoot(View mRoot) {
        this.mRoot = mRoot;
    }

    /**
     * Plays the entry at the starting index without advancing it, then after 300 ms shows the
     * controls with a one-second timeout so they appear briefly and fade.
     */
    public void startVideoPlayback() {
        playNextVideo(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                show(1000);
            }
        }, 300);
    }

    /**
     * Convenience form without extra parameters; used to end the watch event.
     */
    public void playVideoLog(boolean startPlaying) {
        playVideoLog(startPlaying, null);
    }

    /**
     * The compare-and-set pairs the calls: a start is logged only when no watch event is open and
     * an end only when one is, so repeated starts or stops are dropped.
     */
    public void playVideoLog(boolean startPlaying, Map<String, String> flurryParameters) {
        int currentProductMask = AnalyticsManager.getCurrentProductMask(mContext.getResources().getString(R.string.PRODUCT));
        if (startPlaying) {
            if (playVideoLogging.compareAndSet(false, true)) {
                AnalyticsManager.logFlurryTimedEvent("Assistiu V\uFFFDdeo", flurryParameters, currentProductMask, AnalyticsManager.PRODUCT_PLAYKIDS);
            }
        } else {
            if (playVideoLogging.compareAndSet(true, false)) {
                AnalyticsManager.logFlurryEndTimedEvent("Assistiu V\uFFFDdeo", currentProductMask, AnalyticsManager.PRODUCT_PLAYKIDS);
            }
        }
    }

    /**
     * Reports the start of a local file and then starts the player; analytics failures are caught
     * so playback still starts.
     */
    private void startPlayer(String videoPath) {
        Map<String, String> flurryParameters = new HashMap<>();
        try {
            // The character id is the second-to-last path segment and the video id is the last
            // segment up to its first dot; for example, ".../42/abc.mp4" gives "42" and "abc".
            String[] content      = videoPath.split("/");
            // A path with fewer than two segments throws here; the catch below records the path
            // and message in the watch-event parameters instead.
            String   characterId  = content[content.length -2];
            String   videoId      = content[content.length -1].split("\\.")[0];
            String   countryCode  = CarrierIABPlugin.instance().getCode();
            Date     date         = new Date();

            // Hour of the day as a flurry parameter.
            Calendar calendar = GregorianCalendar.getInstance(); // creates a new calendar instance
            calendar.setTime(date);   // assigns calendar to given date
            // Hour of the day from 0 to 23, taken from the device time zone.
            String hour = "" + calendar.get(Calendar.HOUR_OF_DAY);
            flurryParameters.put("hora", hour);
            flurryParameters.put("personagem_id", characterId);
            flurryParameters.put("v\uFFFDdeo_id", videoId);

            // The same map of ids and country code is sent to each of the analytics services
            // below.
            HashMap<String, String> videoInformation = new HashMap<>();
            videoInformation.put("characterId", characterId);
            videoInformation.put("videoId"    , videoId);
            videoInformation.put("countryCode", countryCode);

            // Sending packet to hermes sdk.
            String eventData = new Gson().toJson(videoInformation);
            Log.i("MediaController", "video event: " + eventData);
            // Sent before the watch event is opened, so a failure here skips the remaining reports
            // but still reaches playVideoLog and start.
            hermesSDK.trackEvent(mContext, eventData);

            // Sending video information to Kiwi
            String extraProperty;
            KiwiPlugin.instance().logEvent("play_video", videoInformation);

            // Sending video information to mixpanel
            extraProperty = "character/" + characterId + ";" + "video_id/" + videoId + ";";
            MixPanelAndroidPlugin.RegisterMixPanelExtraProperties(extraProperty);

            // Block for detecting the time video has been played.
            if(dateSinceStart == null) {
                dateSinceStart = new Date();
            }
            dateAtEndStart = new Date();
            // The first call gives 0 because dateSinceStart was just set to the same moment.
            totalTimePassed = dateAtEndStart.getTime() - dateSinceStart.getTime();

            // "watch_a_video" is tracked only when more than seven seconds passed since the
            // previous start, e.g. 7001 ms gives 7.001 and tracks, 7000 ms gives 7 and does not.
            if((totalTimePassed/1000) > 7) {
                MixPanelAndroidPlugin.Track("watch_a_video", "");
            }
            // Reset after the check so each start measures the gap since the previous start, not
            // since the first one.
            dateSinceStart = new Date();

            // Send the opened event to analytics.
            int currentProductMask = AnalyticsManager.getCurrentProductMask(getResources().getString(R.string.PRODUCT));
            AnalyticsManager.logEvent(characterId + " - " + videoId + " opened", AnalyticsManager.TYPE_FLURRY, currentProductMask, AnalyticsManager.PRODUCT_IDEAS_KIDS);

        } catch (Exception e) {
            flurryParameters.put("videoPath", videoPath);
            flurryParameters.put("exception", e.getLocalizedMessage());
        }
        // Opens the watch event with whatever parameters were gathered, including the error
        // details when the try failed.
        playVideoLog(true, flurryParameters);
        // setVideoFD must have been called by the load method before this, since start plays
        // whatever source the player holds.
        mPlayer.start();
    }

    /**
     * Reports the start of a streamed entry and hands the URL to the player; any exception in the
     * reporting is ignored so the stream still starts.
     */
    private void startStream(String videoURL) {
        Map<String, String> flurryParameters = new HashMap<>();
        try {
            Date     date         = new Date();

            // Hour of the day as a flurry parameter.
            Calendar calendar = GregorianCalendar.getInstance(); // creates a new calendar instance
            calendar.setTime(date);   // assigns calendar to given date
            String hour = "" + calendar.get(Calendar.HOUR_OF_DAY);
            flurryParameters.put("hora", hour);

            // No ids are taken from the URL, so this map stays empty for the events sent from it.
            HashMap<String, String> videoInformation = new HashMap<>();

            // Sending packet to hermes sdk.
            String eventData = new Gson().toJson(videoInformation);
            hermesSDK.trackEvent(mContext, eventData);
            Log.i("MediaController", "video event: " + eventData);

            // Sending video information to Kiwi
            KiwiPlugin.instance().logEvent("play_video", videoInformation);

            // Block for detecting the time video has been played.
            if(dateSinceStart == null) {
                dateSinceStart = new Date();
            }
            dateAtEndStart = new Date();
            totalTimePassed = dateAtEndStart.getTime() - dateSinceStart.getTime();

            // Same seven-second rule as startPlayer, sharing the same timestamps, so switching
            // between file and stream starts still measures the gap.
            if((totalTimePassed/1000) > 7) {
                MixPanelAndroidPlugin.Track("watch_a_video", "");
            }
            dateSinceStart = new Date();

            AnalyticsManager.getCurrentProductMask(getResources().getString(R.string.PRODUCT));
        } catch (Exception e) {
        }

        // No watch event is opened for streams, since this path never calls playVideoLog(true).
        mPlayer.startStream(videoURL);
    }

    /* Load next video in the list and start the playback*/
    public void playNextVideo(boolean countIndex) {
        // With countIndex false the current entry is loaded, which is how startVideoPlayback plays
        // the first one; for example, with three entries index 2 advances to 3 and wraps to 0.
        if(countIndex) {
            index++;
            if (index >= videosPaths.size()) {
                index = 0; //rewind
            }
        }

        // A list of URLs is only valid when streamOn is set, and a list of file paths only when it
        // is not.
        if (streamOn) {
            startStream(videosPaths.get(index));
        } else {
            // The index is updated before any lookup because fetchTimedText and startPlayer read
            // the entry at the current index.
            File file     = new File(videosPaths.get(index));
            try {
                // Closing stream in case is open.
                if (fileStream != null) {
                    // The previous descriptor is released before the next file is opened, so only
                    // one file stays open at a time.
                    try {
                        fileStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        fileStream = null;
                    }
                }
                // Hide the closed caption button when there is no subtitle file.
                TimedTextObject timedText = fetchTimedText();
                // The caption control is shown only when a subtitle file was found and parsed for
                // this entry.
                if (timedText == null) {
                    closedCaptionLayout.setVisibility(View.GONE);
                } else {
                    closedCaptionLayout.setVisibility(View.VISIBLE);
                }

                // The stream stays open in the field because the player reads the file through its
                // descriptor while the video plays.
                fileStream = new FileInputStream(file);
                mPlayer.setVideoFD(fileStream.getFD(), timedText);

                startPlayer(videosPaths.get(index));
            } catch (FileNotFoundException e) {
                // A missing or unreadable file ends the load here: nothing new is started and the
                // player stays stopped.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /* Try to fetch the .srt file for this video and return the object reference.*/
    private TimedTextObject fetchTimedText() {
        // Returns null when there is no subtitle file or it cannot be read or parsed, which
        // callers treat as no captions.
        TimedTextObject timedText = null;
        try {
            // The subtitle file sits next to the video with the same name; for example,
            // ".../abc.mp4" gives ".../abc.srt".
            String srtLocalPath = videosPaths.get(index).replace(".mp4", ".srt");
            File srtFile = new File(srtLocalPath);
            if (srtFile.exists()) {
                timedText = new FormatSRT().parseFile("video", new FileInputStream(srtFile));
            }
        } catch (Exception e) {
            // Make nothing. Just return null.
        }
        return timedText;
    }

    /* Load same video in the list and start the playback.*/
    public void playSameVideo(int timeToStart) {
        // The stream branch restarts from the beginning and ignores timeToStart.
        if (streamOn) {
            startStream(videosPaths.get(index));
        } else {
            File file     = new File(videosPaths.get(index));
            try {
                // Closing stream in case is open.
                if (fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        fileStream = null;
                    }
                }

                // Repeats the load steps of playNextVideo without touching the index.
                TimedTextObject timedText = fetchTimedText();
                if (timedText == null) {
                    closedCaptionLayout.setVisibility(View.GONE);
                } else {
                    closedCaptionLayout.setVisibility(View.VISIBLE);
                }

                fileStream = new FileInputStream(file);
                mPlayer.setVideoFD(fileStream.getFD(), timedText);

                startPlayer(videosPaths.get(index));

                // The seek is issued after start, and only for a positive time; every call shown
                // passes 0, so playback starts at the beginning.
                if(timeToStart > 0) {
                    mPlayer.seekTo(timeToStart);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /* Load previous video in the list and start the playback.*/
    protected void playPreviousVideo() {
        // Steps back with wrap-around; for example, index 0 becomes the last entry, size minus
        // one.
        index--;
        if (index < 0) {
            index = videosPaths.size() - 1;  //rewind
        }

        if (streamOn) {
            startStream(videosPaths.get(index));
        } else {
            File file      = new File(videosPaths.get(index));
            try {
                // Closing stream in case is open.
                if (fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        fileStream = null;
                    }
                }

                TimedTextObject timedText = fetchTimedText();
                if (timedText == null) {
                    closedCaptionLayout.setVisibility(View.GONE);
                } else {
                    closedCaptionLayout.setVisibility(View.VISIBLE);
                }

                fileStream = new FileInputStream(file);
                mPlayer.setVideoFD(fileStream.getFD(), timedText);

                startPlayer(videosPaths.get(index));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /* Get the stream of the local file being played.*/
    public FileInputStream getFileStream() {
        // Lets the owner close the descriptor when leaving the player, since only a switch or
        // completion closes it here.
        return fileStream;
    }

    /* Set the stream of the local file being played.*/
    public void setFileStream(FileInputStream fileStream) {
        this.fileStream = fileStream;
    }

    /**
     * The factor used to size the play and pause images; it must be set before the first show
     * builds them.
     */
    public float getDhPlayPauseButton() {
        return dhPlayPauseButton;
    }

    public void setDhPlayPauseButton(float dhPlayPauseButton) {
        this.dhPlayPauseButton = dhPlayPauseButton;
    }

    /**
     * Returns the current entry, which is a URL rather than a local path in stream mode.
     */
    public String getVideoLocalPath() {
        return videosPaths.get(index);
    }

    public boolean isBabyModeOn() {
        return babyModeOn;
    }

    /**
     * Changes only the flag; initBabyMode and stopBabyMode also switch the visible controls.
     */
    public void setBabyModeOn(boolean babyModeOn) {
        this.babyModeOn = babyModeOn;
    }

    public boolean isRepeatModeOn() {
        return repeatModeOn;
    }

    /**
     * Read by next, previous and completion at the moment they run, so a change applies from the
     * next action on.
     */
    public void setRepeatModeOn(boolean repeatModeOn) {
        this.repeatModeOn = repeatModeOn;
    }

    /**
     * Must be called before any show or hide animation runs, because setSlideBarClickable uses
     * these buttons without checking them.
     */
    public void setSlideBarButtons(ToggleButton babyMode, ToggleButton repeatMode, ToggleButton airMode) {
        this.babyMode    = babyMode;
        this.repeatMode  = repeatMode;
        this.airMode     = airMode;
    }

    /* Slide bar buttons are not clickable while the controls animate.*/
    private void setSlideBarClickable(boolean clickable) {
        babyMode.setClickable(clickable);
        repeatMode.setClickable(clickable);
        airMode.setClickable(clickable);
    }

    /** Handles the fade out of the controls and the progress updates.*/
    private static class MessageHandler extends Handler {
        /**
         * Held weakly so pending delayed messages do not keep the view alive after it leaves the
         * screen.
         */
        private final WeakReference<VideoControllerView> mView;

        MessageHandler(VideoControllerView view) {
            mView = new WeakReference<VideoControllerView>(view);
        }
        @Override
        public void handleMessage(Message msg) {
            VideoControllerView view = mView.get();
            // Messages that arrive after the view is gone or before a player is attached are
            // dropped.
            if (view == null || view.mPlayer == null) {
                return;
            }

            int pos;
            switch (msg.what) {
                case FADE_OUT:
                    view.hide();
                    break;
                case SHOW_PROGRESS:
                    // The refresh keeps running only while the controls show, the user is not
                    // dragging and the video plays; any of these stopping ends the loop.
                    pos = view.setProgress();
                    if (!view.mDragging && view.mShowing && view.mPlayer.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Aligns the next tick with the next whole second of playback; for
                        // example, at 12345 ms the delay is 655 ms, landing at 13000 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /* Handles the seek bar of the video player.*/
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour timeout keeps the controls up while the user drags, and the loop stops so
            // it does not move the thumb under the finger.
            show(3600000);
            mDragging = true;
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        // Every user move seeks at once, so the video follows the thumb during the drag.
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (mPlayer == null || !fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }
            long duration = mPlayer.getDuration();
            // Maps the per-mille bar value to milliseconds; for example, 250 of a 120000 ms video
            // seeks to 30000 ms.
            long newposition = (duration * progress) / 1000L;
            mPlayer.seekTo( (int) newposition);

            // The control event is logged on every user change, so one drag can log it many times.
            Map<String, String> flurryParameters = new HashMap<>();
            flurryParameters.put("controle", "bar");
            int currentProductMask = AnalyticsManager.getCurrentProductMask(getResources().getString(R.string.PRODUCT));
            AnalyticsManager.logEvent("Videos - Usou controles do player", flurryParameters, AnalyticsManager.TYPE_FLURRY, currentProductMask, AnalyticsManager.PRODUCT_PLAYKIDS);
        }

        public void onStopTrackingTouch(SeekBar bar) {
        	// Cleared before setProgress, which would otherwise return without updating the bar.
        	mDragging = false;
            setProgress();
            updatePausePlay();
            show(sDefaultTimeout);

            // Ensure that progress is properly updated in the future,
            // the call to show() does not guarantee this because it is a
            // no-op if we are already showing.
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };
}
