/*
 * Full-screen video player that takes a list of video paths, a start index and mode flags from its
 * launching intent and hands them to a VideoControllerView. It then scales that view's buttons,
 * seek bar and sliding options panel to the screen, using the longer and shorter screen sides
 * against a 1196x720 reference. Positions are saved per video path in the "videoPlayerActivity"
 * preferences file on pause and read back on a later resume, and the in-player back button writes
 * 0 for that path. Lifecycle callbacks open and close analytics sessions and hold a full wake lock
 * while resumed. They also total the playing time, so onDestroy reports a watch event once it
 * passes 7 seconds.
 */
package com.drabeza.playkids;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.mixpanel.android.mpmetrics.MixPanelAndroidPlugin;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.playkids.analytics.AnalyticsManager;
import com.drabeza.playkids.enums.Product;
import com.drabeza.playkids.utils.IImagePosProcessor;
import com.drabeza.playkids.utils.ImageCache;
import com.drabeza.playkids.utils.ImageFetcher;
import com.drabeza.playkids.utils.ScalingImagePosProcessor;
import com.drabeza.playkids.views.SlidingPanelHorizontalAnimated;
import com.drabeza.playkids.views.VideoControllerView;
import com.drabeza.playkids.views.VideoViewFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class VideoPlayerActivity extends FragmentActivity  {

	/**
	 * Intent extra keys read in onCreate. Stream, baby and repeat modes are int flags where 1
	 * means on; any other value, or a missing extra (read as 0), means off.
	 */
	public static final String EXTRA_VIDEOS_PATHS = "com.drabeza.playkids.videosPaths";
	public static final String EXTRA_START_INDEX = "com.drabeza.playkids.startIndex";
	public static final String EXTRA_BABY_MODE = "com.drabeza.playkids.babyMode";
	public static final String EXTRA_STREAM_MODE = "com.drabeza.playkids.streamMode";
	public static final String EXTRA_AUTO_REPEAT = "com.drabeza.playkids.repeat";

	/**
	 * Click sound for the on-screen back button, created from a raw resource in onCreate.
	 */
	private MediaPlayer mpBack;
	private ViewGroup videoPlayer;
	private VideoViewFileDescriptor videoView;
	private VideoControllerView videoControllerView;
	private SlidingPanelHorizontalAnimated slidingPanelOptions;
	/**
	 * Set by the on-screen back button so onPause skips saving the position; onResume clears it
	 * again.
	 */
	private boolean backExit;
	private PowerManager.WakeLock wakeLock;
	/**
	 * True until the first onResume ends. The first resume starts playback at the intent's start
	 * index; later ones resume from the saved position.
	 */
	private boolean firstTime;
	/**
	 * Main-thread handler created in onCreate; onResume uses it to start playback 300 ms later.
	 */
	private Handler handler;
	private static final String IMAGE_CACHE_DIR = "thumbs";
	/**
	 * Loads the control images through the "thumbs" cache and scales them with the processors
	 * built in onCreate.
	 */
	protected ImageFetcher imageFetcher;
	/**
	 * Set in onStart and onResume, and moved on by each RegisterTimePassed, which measures elapsed
	 * playing time from this moment.
	 */
	private Date dateSinceStart;
	/**
	 * End of the last measured stretch; RegisterTimePassed copies it into dateSinceStart.
	 */
	private Date dateAtEndStart;
	/**
	 * Taken from the factory when the activity is constructed; onStart opens its session.
	 */
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();


	public VideoPlayerActivity() {
		backExit = false;
		firstTime = true;
	}

	/**
	 * Accumulated milliseconds from each start or resume to the next pause or destroy. onDestroy
	 * compares it against a 7-second threshold.
	 */
	private float totalTimePassed = 0;

	/**
	 * Starts a new timing stretch and opens the Flurry, Hermes, Kiwi and EasyTracker sessions.
	 * onStop closes the Flurry, Kiwi and EasyTracker ones.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		 
		dateSinceStart = new Date();
		FlurryAgent.onStartSession(this, getString(R.string.FLURRY_KEY));
		
		hermesSDK.startSession(this);
		KiwiPlugin.instance().startSession(this);
		
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		
		KiwiPlugin.instance().stopSession(this);
		
		EasyTracker.getInstance(this).activityStop(this);
	}
	/**
	 * Builds the player: reads the intent, creates the controller, sizes every control from the
	 * screen scale factors, and connects the controller to the video view last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		// Cache parameters for the "thumbs" directory; the memory share is set to 10% just below.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);

		// Set memory cache to 10% of mem class
		cacheParams.setMemCacheSizePercent(0.10f);
		mpBack = MediaPlayer.create(this,R.raw.back);
		// The ImageFetcher takes care of loading images into our ImageView
		// (background)
		// children in a background thread
		imageFetcher = new ImageFetcher(this, Integer.MAX_VALUE);
		imageFetcher.setImageFadeIn(false);
		imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		
		// Initialised here because onCreate runs before onStart, which calls startSession on the
		// same plugin.
		KiwiPlugin.instance().initSDK(this);
		
		handler = new Handler();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here but not yet held; onResume acquires it and onPause releases it.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeLock");
		videoView = (VideoViewFileDescriptor) findViewById(R.id.video_view);
		videoPlayer = (ViewGroup) findViewById(R.id.video_player);
		videoView.setClosedCaptionTextView((TextView) findViewById(R.id.closed_caption_text));

		// All player input comes from the intent extras.
		Bundle intentBundle = getIntent().getExtras();

		ArrayList<String> videosPaths = intentBundle.getStringArrayList(EXTRA_VIDEOS_PATHS);

		// A missing start index reads as 0, the first path.
		int startIndex = intentBundle.getInt(EXTRA_START_INDEX);
		boolean beginStreaming = false;

		if (intentBundle.getInt(VideoPlayerActivity.EXTRA_STREAM_MODE) == 1) {
			beginStreaming = true;
		}
		
		//faz a configuração do auto-repeat na preferenceManager
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this); //get shared pref instance
		SharedPreferences.Editor editor = sharedPref.edit();
		// The repeat flag goes into the default shared preferences under "auto_repetir". commit
		// writes it synchronously, so it is stored before the controller is built below.
		editor.putBoolean("auto_repetir",intentBundle.getInt(VideoPlayerActivity.EXTRA_AUTO_REPEAT) == 1);
		editor.commit();
		
		boolean babyMode = intentBundle.getInt(VideoPlayerActivity.EXTRA_BABY_MODE) == 1;

		// The controller receives the whole path list, the start index and both modes, and is
		// anchored to the video_player group.
		videoControllerView = new VideoControllerView(this, videosPaths, startIndex, babyMode, beginStreaming);
		videoControllerView.setAnchorView(videoPlayer);
		//para dar resize em todos
		@SuppressWarnings("deprecation")
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height, width;
		
		// Get size. mas em qualquer rotacao pegar corretamente em alguns devices
		
		height = display.getHeight(); 
		width = display.getWidth();
		// Swaps the sides so width is always the longer one, giving landscape sizes whatever the
		// current rotation. Example: a 720x1280 report becomes width 1280, height 720.
		if (width < height)
		{
			int aux;
			aux = width;
			width = height; 
			height = aux;
		}	
		
		
		// On API 11 and 12 only, 48 dp is removed from the height, e.g. 72 px at density 1.5.
		if (Build.VERSION.SDK_INT == 11 || Build.VERSION.SDK_INT == 12 )
		{ // 3.0 e 3.1 (honeycomb )
			height = height - Math.round(48.0f *  dm.density);
		}
		
		float dh;
		float dw;
		// Scale factors against the 1196x720 reference layout. Example: a 1280x720 screen gives dh
		// = 1.0 and dw ≈ 1.07; most sizes below use dh.
		dh = ((float) height / 720);
		dw = ((float) width / 1196);
		videoControllerView.setDhPlayPauseButton(dh);
		
		
		ImageButton back = (ImageButton) videoControllerView.getmRoot().findViewById(R.id.video_player_back_button);
		
		// Back button margins are 20 and 15 reference pixels, both scaled by dh.
		float leftBack = 20 * dh ;
		float topBack = 15 * dh;
		int leftBackRounded = Math.round(leftBack);
		int topBackRounded = Math.round(topBack);

		int BACK_BUTTON_HEIGHT = 50;
		int BACK_BUTTON_WIDTH = 116;
		
		// Products other than PLAY_KIDS (compared ignoring case) get a narrower 96-unit back
		// button.
		if(!Product.PLAY_KIDS.name().equalsIgnoreCase(getResources().getString(R.string.PRODUCT)))
		{
			BACK_BUTTON_WIDTH = 96;
		
		}
		int SCREEN_HEIGHT_DEFAULT = 720;
		// Uses the current heightPixels rather than the swapped height. Example: heightPixels 1080
		// gives 1080*50/720 = 75 and width 75*116/50 = 174, both truncated by integer division;
		// the layout params then double them to 348x150.
		int backButtonHeight = (dm.heightPixels * BACK_BUTTON_HEIGHT) / SCREEN_HEIGHT_DEFAULT;
		int backButtonWidth = (backButtonHeight * BACK_BUTTON_WIDTH) / BACK_BUTTON_HEIGHT;
		RelativeLayout.LayoutParams backLp = new RelativeLayout.LayoutParams(backButtonWidth * 2, backButtonHeight * 2);
		backLp.setMargins(leftBackRounded, topBackRounded, 0, 0);
		back.setLayoutParams(backLp);
		back.setSoundEffectsEnabled(false);
		// Marks backExit so onPause won't save again, and stores 0 for the current path so a later
		// resume starts that video from the beginning. It then plays the click sound, finishes and
		// logs to Flurry.
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				backExit = true;
				mpBack.start();
				
				//Deleta do banco de retomada a ultima posicao do video
				SharedPreferences prefs = getSharedPreferences("videoPlayerActivity",  0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(videoControllerView.getVideoLocalPath(), 0);
				editor.commit();
				
				finish();
				
				//Log no Flurry do "Botão Voltar"
				Map<String, String> flurryParameters = new HashMap<String,String>();
				flurryParameters.put("controle", "back");
				FlurryAgent.logEvent("Videos - Usou controles do player", flurryParameters);
				
			}

		});

		// Back button images are scaled to 174x74 reference pixels times dh.
		ScalingImagePosProcessor scalingImagePosProcessor = new ScalingImagePosProcessor((int)(174*dh),(int)(74*dh));	
		List<IImagePosProcessor> processors = new ArrayList<IImagePosProcessor>();
		processors.add(scalingImagePosProcessor);
		
		
		Drawable drawableOff = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.wagon_back_button, Integer.MAX_VALUE, Integer.MAX_VALUE, processors, imageFetcher.getImageCache());
		Drawable drawableOn = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.wagon_back_button_on, Integer.MAX_VALUE, Integer.MAX_VALUE, processors, imageFetcher.getImageCache());

		StateListDrawable states = new StateListDrawable();
		// A StateListDrawable uses the first state that matches, so the pressed state must come
		// before the focused state and the empty catch-all.
		states.addState(new int[] {android.R.attr.state_pressed},drawableOn);
		states.addState(new int[] {android.R.attr.state_focused}, drawableOff);
		states.addState(new int[] { },drawableOff );
		back.setBackgroundDrawable(states);

	

		// The sliding options panel is built with the same dh and screen height as the back
		// button.
		placeSlidingBar(dh, dm.heightPixels);

		LinearLayout videoPlayerControlsLayout = (LinearLayout) videoControllerView.getmRoot()
				.findViewById(R.id.video_player_controls);

		// The controls background is 1116x240 reference pixels, and that size is also passed as
		// the fetch size.
		ScalingImagePosProcessor  scalingImagePosProcessor1 =  new ScalingImagePosProcessor((int)(1116*dh),(int)(240*dh));	
		List<IImagePosProcessor> processors1 = new ArrayList<IImagePosProcessor>();
		processors1.add(scalingImagePosProcessor1);
	
		Drawable drawable1 = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.player_controls_bg, (int)(1116*dh), (int)(240*dh), processors1, imageFetcher.getImageCache());
		videoPlayerControlsLayout.setBackgroundDrawable(drawable1);

		LinearLayout video_player_prev_play_nextLayout = (LinearLayout) videoControllerView.getmRoot().findViewById(R.id.video_player_prev_play_next);
		// The previous/play/next row is moved down by 40 reference pixels; its existing layout
		// params are edited in place.
		int topvideo_player_prev_play_nextRounded = Math.round(40.0f * dh);
		LinearLayout.LayoutParams video_player_prev_play_nextLp = (LinearLayout.LayoutParams) video_player_prev_play_nextLayout.getLayoutParams();
		video_player_prev_play_nextLp.setMargins(0, topvideo_player_prev_play_nextRounded, 0, 0);

		// The previous, play, next and closed-caption buttons share one 105x124 processor.
		ScalingImagePosProcessor scalingImagePosProcessor2 = new ScalingImagePosProcessor((int)(105*dh),(int)(124*dh));	
		List<IImagePosProcessor> processors2 = new ArrayList<IImagePosProcessor>();
		processors2.add(scalingImagePosProcessor2);

		ImageButton prev = (ImageButton) videoControllerView.getmRoot().findViewById(R.id.prev);
		drawableOff = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.player_controls_previous, Integer.MAX_VALUE, Integer.MAX_VALUE, processors2, imageFetcher.getImageCache());
		drawableOn = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.player_controls_previous_on, Integer.MAX_VALUE, Integer.MAX_VALUE, processors2, imageFetcher.getImageCache());

		StateListDrawable states1 = new StateListDrawable();
		states1.addState(new int[] {android.R.attr.state_pressed}, drawableOn);
		states1.addState(new int[] {android.R.attr.state_focused}, drawableOff);
		states1.addState(new int[] { },drawableOff );
		prev.setBackgroundDrawable(states1);

		ImageButton pause = (ImageButton) videoControllerView.getmRoot().findViewById(R.id.pause);
		drawableOff = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.player_controls_play, Integer.MAX_VALUE, Integer.MAX_VALUE, processors2, imageFetcher.getImageCache());
		drawableOn = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.player_controls_play_on, Integer.MAX_VALUE, Integer.MAX_VALUE, processors2, imageFetcher.getImageCache());

		StateListDrawable states2 = new StateListDrawable();
		states2.addState(new int[] {android.R.attr.state_pressed}, drawableOn);
		states2.addState(new int[] {android.R.attr.state_focused}, drawableOff);
		states2.addState(new int[] { },drawableOff );
		pause.setBackgroundDrawable(states2);
		ImageButton next = (ImageButton) videoControllerView.getmRoot().findViewById(R.id.next);
		drawableOff = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.player_controls_next, Integer.MAX_VALUE, Integer.MAX_VALUE, processors2, imageFetcher.getImageCache());
		drawableOn = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.player_controls_next_on, Integer.MAX_VALUE, Integer.MAX_VALUE, processors2, imageFetcher.getImageCache());

		StateListDrawable states3 = new StateListDrawable();
		states3.addState(new int[] {android.R.attr.state_pressed}, drawableOn);
		states3.addState(new int[] {android.R.attr.state_focused}, drawableOff);
		states3.addState(new int[] { },drawableOff );
		next.setBackgroundDrawable(states3);

		ToggleButton cc = (ToggleButton) videoControllerView.getmRoot().findViewById(R.id.closed_caption);
		drawableOff = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.player_controls_cc_off, Integer.MAX_VALUE, Integer.MAX_VALUE, processors2, imageFetcher.getImageCache());
		drawableOn = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.player_controls_cc_on, Integer.MAX_VALUE, Integer.MAX_VALUE, processors2, imageFetcher.getImageCache());

		StateListDrawable states4 = new StateListDrawable();
		// The closed-caption toggle keys its image on the checked state instead of pressed, so the
		// image follows the toggle's on/off value.
		states4.addState(new int[] {android.R.attr.state_checked}, drawableOn);
		states4.addState(new int[] {android.R.attr.state_active}, drawableOff);
		states4.addState(new int[] { },drawableOff );
		cc.setBackgroundDrawable(states4);

		LinearLayout seekbarLayout = (LinearLayout) videoControllerView.getmRoot().findViewById(R.id.layout_seekbar);
		int toplayout_seekbarRounded = Math.round(20.0f * dh);
		LinearLayout.LayoutParams layout_seekbarLp = (LinearLayout.LayoutParams) seekbarLayout.getLayoutParams();
		layout_seekbarLp.setMargins(0, toplayout_seekbarRounded, 0, 0);

		SeekBar seekBar = (SeekBar) videoControllerView.getmRoot().findViewById(R.id.mediacontroller_progress);
		int bottom_seekbarRounded = Math.round(4.0f * dh);
		LinearLayout.LayoutParams seekbarLp = (LinearLayout.LayoutParams) seekBar.getLayoutParams();
		seekbarLp.setMargins(0, 0, 0, bottom_seekbarRounded);
		// The seek bar width scales with dw (872 of 1196), while its height and bottom margin
		// scale with dh.
		int seekbarWidthRounded = Math.round(872.0f * dw);
		int seekbarHeightRounded = Math.round(68.0f * dh);
		seekbarLp.width = seekbarWidthRounded;
		seekbarLp.height = seekbarHeightRounded;

		// The seek bar thumb is 67x71 reference pixels.
		ScalingImagePosProcessor scalingImagePosProcessor3 = new ScalingImagePosProcessor((int)(67*dh),(int)(71*dh));	
		List<IImagePosProcessor> processors3 = new ArrayList<IImagePosProcessor>();
		processors3.add(scalingImagePosProcessor3);

		drawable1 = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.player_timeline_dragpin, Integer.MAX_VALUE, Integer.MAX_VALUE, processors3, imageFetcher.getImageCache());
		seekBar.setThumb(drawable1);

		videoControllerView.setMediaPlayer(videoView);

	}

	/**
	 * Inflates the options bar at 55/720 of heightPixels, doubled (heightPixels 720 gives 110). It
	 * wraps the bar in a right-aligned animated panel 20*dh from the top, wires the baby and
	 * repeat toggles, hides the airplay toggle, and gives all three to the controller.
	 */
	private void placeSlidingBar(float dh,int heightPixels) 
	{
		RelativeLayout slidingContainer = (RelativeLayout) videoControllerView.getmRoot().findViewById(R.id.video_player_slideBar);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot false; the wrapping panel, not the bar, is what gets added to
		// the container.
		LinearLayout slideBar = (LinearLayout) mInflater.inflate(R.layout.slidebar_videoplayer, slidingContainer, false);
		int SLIDE_BAR_HEIGHT = 55;
		int SCREEN_HEIGHT_DEFAULT = 720;
		
		int slideBarHeight = (SLIDE_BAR_HEIGHT * heightPixels) / SCREEN_HEIGHT_DEFAULT;
		LinearLayout.LayoutParams slidingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, slideBarHeight * 2);
		
		slideBar.setLayoutParams(slidingParams);
		float marginTop = 20 * dh;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.setMargins(0, Math.round(marginTop), 0, 0);

		// The 300 passed here is the panel's animation duration in milliseconds.
		slidingPanelOptions = new SlidingPanelHorizontalAnimated(this, slideBar, 300, true);
		
		slidingContainer.addView(slidingPanelOptions, params);

		ToggleButton babymode = (ToggleButton) slideBar.findViewById(R.id.babymode);
		// Each toggle starts from the controller's state, which came from the intent flags.
		babymode.setChecked(videoControllerView.isBabyModeOn());
		babymode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Both branches set a non-blank eventId, so the AnalyticsManager call runs on
				// every click. The extra Flurry control event is logged only on activation.
				String eventId = null;
				if (((ToggleButton) v).isChecked()) {
					videoControllerView.initBabyMode();
					
					Map<String, String> flurryParameters = new HashMap<String,String>();
					flurryParameters.put("controle", "baby mode");
					FlurryAgent.logEvent("Videos - Usou controles do player", flurryParameters);
					
					eventId = "Baby mode activated inside video";
				} 
				else {
					videoControllerView.stopBabyMode();
					
					eventId = "Baby mode deactivated inside video";
				}
				
				if(StringUtils.isNotBlank(eventId))
				{
					int currentProductMask = AnalyticsManager.getCurrentProductMask(getResources().getString(R.string.PRODUCT));
					AnalyticsManager.logEvent(eventId, AnalyticsManager.TYPE_FLURRY, currentProductMask, AnalyticsManager.PRODUCT_IDEAS_KIDS);
				}
			}
		});

		ToggleButton repeatmode = (ToggleButton) slideBar
				.findViewById(R.id.repeatmode);
		repeatmode.setChecked(videoControllerView.isRepeatModeOn());
		
		repeatmode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Both branches change the mode and then call restartFadeOutTime, and both log the
				// new value to Flurry before the shared AnalyticsManager event.
				String eventId = null;
				if (((ToggleButton) v).isChecked()) {
					videoControllerView.setRepeatModeOn(true);
					videoControllerView.restartFadeOutTime();
					
					//Log no Flurry ativação do "Auto-repeat"
					Map<String, String> flurryParameters = new HashMap<String,String>();
					flurryParameters.put("On", "1");
					FlurryAgent.logEvent("Configurou Auto-repetir", flurryParameters);
					
					//Log no Flurry do "repetir Video"
					Map<String, String> flurryParameters2 = new HashMap<String,String>();
					flurryParameters2.put("controle", "repeat");
					FlurryAgent.logEvent("Videos - Usou controles do player", flurryParameters2);
					
					eventId = "Auto repeat mode activated inside video";
				} 
				else 
				{
					videoControllerView.setRepeatModeOn(false);
					videoControllerView.restartFadeOutTime();
					
					//Log no Flurry de desativação do "Auto-repeat"
					Map<String, String> flurryParameters = new HashMap<String,String>();
					flurryParameters.put("On", "0");
					FlurryAgent.logEvent("Configurou Auto-repetir", flurryParameters);
					
					eventId = "Auto repeat mode deactivated inside video";
				}
				
				if(StringUtils.isNotBlank(eventId))
				{
					int currentProductMask = AnalyticsManager.getCurrentProductMask(getResources().getString(R.string.PRODUCT));
					AnalyticsManager.logEvent(eventId, AnalyticsManager.TYPE_FLURRY, currentProductMask, AnalyticsManager.PRODUCT_IDEAS_KIDS);
				}
			}
		});

		ToggleButton airmode = (ToggleButton) slideBar
				.findViewById(R.id.airplaymode);
		// The airplay toggle is hidden, unchecked and unclickable, but still handed to the
		// controller with the others.
		airmode.setVisibility(View.GONE);
		airmode.setChecked(false);
		airmode.setClickable(false);

		videoControllerView.setSlideBarButtons(babymode, repeatmode, airmode);
	}

	/**
	 * Only calls super. Without setIntent, getIntent keeps the original extras, and the playlist
	 * already loaded stays as it is.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Starts a new timing stretch. If the screen is on, it schedules playback 300 ms later: from
	 * the start index on the first resume, or from the saved position for the current path
	 * afterwards. Either way it clears firstTime and backExit and takes the wake lock if it is not
	 * held.
	 */
	@Override
	protected void onResume() {
		dateSinceStart = new Date();
		
		PowerManager powermanager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (powermanager.isScreenOn()) 
		{
			if (firstTime) 
			{
				handler.postDelayed(new Runnable() 
				{
					public void run() 
					{
						videoControllerView.startVideoPlayback();
					}
				}, 300);
			}
			else
			{
				
				//Não é o primeiro video: volta de onde ele parou
				
				SharedPreferences prefs = getSharedPreferences("videoPlayerActivity",  0);
			    // The saved position is in milliseconds and defaults to 0 when nothing is stored
			    // for this path.
			    int initialPos = prefs.getInt(videoControllerView.getVideoLocalPath(), 0);
			    
			    
				handler.postDelayed(new Runnable() 
				{
					public void run() 
					{
						videoControllerView.playSameVideo(initialPos);//voltar de onde estava.
					}
				}, 300);
			}
		}
		// Cleared so that the next pause saves the position again.
		backExit = false;
		firstTime = false;
		if(wakeLock!=null && !wakeLock.isHeld())
		{
			wakeLock.acquire();
		}
		super.onResume();
	}

	/**
	 * Adds the milliseconds since dateSinceStart to totalTimePassed. It runs from both onPause and
	 * onDestroy, and each stretch is added once.
	 */
	private void RegisterTimePassed()
	{
		dateAtEndStart = new Date();
		
		//Event TimePlay
		
		totalTimePassed += (float)(dateAtEndStart.getTime() - dateSinceStart.getTime());
		// The next pass counts from here, so no stretch is added twice.
		dateSinceStart = dateAtEndStart;
		
	}

	/**
	 * Closes the timing stretch, saves the playback position, pauses the video when the screen is
	 * already off, and releases the wake lock.
	 */
	@Override
	protected void onPause()
	{
		
		RegisterTimePassed();
		
		int initialPos = videoView.getCurrentPosition();
		
		// A zero position is not written, so any earlier stored value for this path stays. A
		// back-button exit skips the write because the click handler already stored 0.
		if(initialPos != 0 && !backExit)
		{
		
			SharedPreferences prefs = getSharedPreferences("videoPlayerActivity",  0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(videoControllerView.getVideoLocalPath(), initialPos);
			editor.commit();		
		}
		
		PowerManager powermanager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// While the screen is still on, the video is not paused here.
		if (!powermanager.isScreenOn()) 
		{
			videoView.pause();
		}
		
		if(wakeLock!=null && wakeLock.isHeld())
		{
			wakeLock.release();
		}
		
		super.onPause();
	}

	/**
	 * Adds the last stretch, reports a watch event when the total passes 7 seconds, and closes the
	 * controller's file stream.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// onPause already moved dateSinceStart, so only the time from pause to destroy is added
		// here. Example: 5000 ms before the pause plus 3000 ms after gives 8.0 s, which passes the
		// check; exactly 7000 ms does not.
		RegisterTimePassed();
		
		if(totalTimePassed / 1000.0f > 7.0f)
		{
			MixPanelAndroidPlugin.Track("watch_a_video", "");
		}
		
		videoControllerView.playVideoLog(false);
		
		FileInputStream fileStream = videoControllerView.getFileStream();
		// The stream is closed only when the controller holds one, and a failed close is just
		// printed.
		if (fileStream != null) {
			try {
				fileStream.close();
			} 
			catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}
	
    /** Swallows the back key so the player can only be left through its own back button. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    { 
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handled = true;
                break;

            default:
                break;
        }
        // Back returns true, consuming the key; every other key returns false, unhandled here.
        return handled;
    }

	

}
