/*
 * Plays a drawing lesson as a sequence of step videos, described by a LearnToDrawInfo that arrives
 * as JSON in the intent. onCreate parses and validates it, setView sizes every control from the
 * screen height and wires the listeners, and setAnimations builds the fades that show and hide the
 * arrow buttons. When a video finishes, its step is marked viewed and a pulsing forward arrow
 * appears; the forward and backward arrows move currentVideoIndex, swap the video URI and toggle
 * the arrows. The shared canClick flag blocks further arrow clicks until the matching animation or
 * delay releases it, while the back button works at any time.
 */
package com.drabeza.playkids.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.playkids.KiwiPlugin;
import com.drabeza.playkids.R;
import com.drabeza.playkids.to.LearnToDrawInfo;
import com.drabeza.playkids.utils.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Listeners run on the UI thread, but the wait threads read paused and write canClick from the
 * background.
 */
public class LearnToDrawActivity extends Activity {

	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	
	/**
	 * Intent extra key whose value is the LearnToDrawInfo serialized as JSON; if it is missing, or
	 * isValid fails, the activity finishes in onCreate.
	 */
	public static final String EXTRA_KEY = "LEARN_TO_DRAW_INFO";
	/**
	 * Reference height in pixels; the size constants below are pixel sizes for a 720-pixel-high
	 * screen and are scaled by heightPixels / 720.
	 */
	private static final int SCREEN_HEIGHT_DEFAULT = 720;
	
	private static final int BACK_BUTTON_WIDTH=86;
	private static final int BACK_BUTTON_HEIGHT=55;
	private static final int BACK_BUTTON_MARGIN=10;
	private static final int ARROW_BUTTON_HEIGHT=65;
	private static final int ARROW_BUTTON_WIDTH=60;
 	private static final int TITLE_TEXT_SIZE = 60;
	private static final int NOTE_TEXT_SIZE = 32;
	
	/**
	 * Kept as a field so showForward can tell it whether the arrow should pulse once the fade-in
	 * ends.
	 */
	private ShowAnimationListener showForwardAnimationListener;	
	
	private Animation pulseAnimation;
	private Animation showForwardAnimation;
	private Animation hideForwardAnimation;
	private Animation showBackwardAnimation;
	private Animation hideBackwardAnimation;
	
	private LearnToDrawInfo learnToDrawInfo;
	private LinearLayout linearLayout;
	private Button btBack;
	private Button btForward;
	private Button btBackward;
	private ImageView ivForwardOn;
	private VideoView videoView;
	private TextView tvTitle;
	private TextView tvNote;
	
	/**
	 * Set in onPause and cleared in onResume; the delayed-start thread from onPrepared reads it so
	 * that a video prepared while paused does not start.
	 */
	private boolean paused;
	/**
	 * Zero-based step index, ranging from 0 to videoIndexViewed.length - 1.
	 */
	private int currentVideoIndex = 0;
	/**
	 * Click lock for the arrow buttons: each accepted arrow click clears it, and the resulting
	 * animation end, delay or direct branch sets it again.
	 */
	private boolean canClick = true;
	/**
	 * One flag per step, set when that step's video plays to completion; moving forward into a
	 * step keeps the forward arrow only if that step is already marked.
	 */
	private boolean[] videoIndexViewed;
	/**
	 * Cache of built video paths by step index, so the #STEP# substitution runs once per step.
	 */
	private SparseArray<String> videoPathArray = new SparseArray<String>();
	
	private MediaPlayer mpBack;
	private MediaPlayer mpSelect;
	
	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_to_draw_activity_layout);

		paused = false;
		
		Intent intent = getIntent();
		if(intent != null && intent.hasExtra(EXTRA_KEY)){
			String json = intent.getStringExtra(EXTRA_KEY);
			// A null result, or an info that fails isValid, finishes the activity before any view
			// is set up, so setView never runs without learnToDrawInfo.
			learnToDrawInfo = new Gson().fromJson(json, LearnToDrawInfo.class);
			if(learnToDrawInfo != null && learnToDrawInfo.isValid()){
				//Set up the views and animations
				setView();
				setAnimations();
			} else{
				finish();
			}
		} else {
			finish();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		hermesSDK.startSession(this);
		KiwiPlugin.instance().startSession(this);
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		KiwiPlugin.instance().stopSession(this);
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		paused= true;		
		// Stops playback while the screen is hidden; the flag set above also stops a pending
		// delayed start.
		videoView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A video prepared once the screen is back starts again.
		paused = false;
	}
	
	private void setView() {
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		GradientDrawable gradientDrawable = getBackground(displaymetrics.widthPixels);
		
		linearLayout = (LinearLayout) findViewById(R.id.learn_to_draw_linear_layout);
		linearLayout.setBackgroundDrawable(gradientDrawable);
		
		OnButtonClickListener onButtonClickListener = new OnButtonClickListener();
		
		// On a 1080-pixel-high screen, integer division gives a height of 1080*55/720 = 82, a
		// width of 82*86/55 = 128 and a margin of 1080*10/720*2 = 30; the button is laid out at
		// twice that, 256 by 164.
		int backButonHeightGrid = displaymetrics.heightPixels * BACK_BUTTON_HEIGHT / SCREEN_HEIGHT_DEFAULT;
		int backButonWidthGrid = backButonHeightGrid * BACK_BUTTON_WIDTH / BACK_BUTTON_HEIGHT;
		int marginGrid = displaymetrics.heightPixels * BACK_BUTTON_MARGIN / SCREEN_HEIGHT_DEFAULT * 2;
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
					(backButonWidthGrid * 2, backButonHeightGrid * 2);
		params.setMargins(marginGrid, marginGrid, 0, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		
		btBack = (Button) findViewById(R.id.learn_to_draw_back);
		btBack.setOnClickListener(onButtonClickListener);
		btBack.setLayoutParams(params);
		
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "weebairn.ttf");
		
		// On a 1080-pixel-high screen this is 1080*60/720 = 90, which is applied below as raw
		// pixels.
		int titleSize = displaymetrics.heightPixels * TITLE_TEXT_SIZE / SCREEN_HEIGHT_DEFAULT;
		tvTitle = (TextView) findViewById(R.id.learn_to_draw_title);
		tvTitle.setTypeface(typeFace );
		tvTitle.setText(learnToDrawInfo.getTitle().toUpperCase());
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) titleSize);
		
		// The video takes 60% of the screen height at a 4:3 width, for example 648 high by 864
		// wide on a 1080-pixel-high screen.
		Double videoHeight = displaymetrics.heightPixels * 0.6;
		Double videoWidth = videoHeight * 1.333333333333333;
		
		params = new RelativeLayout.LayoutParams(videoWidth.intValue(), videoHeight.intValue());
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		videoView = (VideoView) findViewById(R.id.learn_to_draw_video_view);
		// Loads step 0 as soon as the view exists, so the first video gets prepared.
		videoView.setVideoURI(Uri.parse(getVideoPath(0)));
		videoView.setLayoutParams(params);
		videoView.setZOrderOnTop(true);		

		final Context activity = this;
		// Each time a video is prepared, a background thread waits for the delay held in resources
		// and then starts playback unless the activity is paused.
		videoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Thread waitThread = new Thread(new Runnable() {					
					@Override
					public void run() {
						try {
							int delay = activity.getResources().getInteger(R.integer.delay_start_learn_to_draw_vide);
							Thread.sleep(delay);						
							if(!paused){
								videoView.start();
							}
						} catch (Exception e) {}
					}
				});
				waitThread.start();
			}
		});
		videoView.setOnCompletionListener(new VideoCompletedListener());
		
		// Arrow size on a 1080-pixel-high screen: 1080*65/720 = 97 high and 97*60/65 = 89 wide,
		// doubled to 178 by 194.
		int buttonsSizeGrid = displaymetrics.heightPixels * ARROW_BUTTON_HEIGHT / SCREEN_HEIGHT_DEFAULT;
		int buttonWidth = buttonsSizeGrid * ARROW_BUTTON_WIDTH / ARROW_BUTTON_HEIGHT;
		
		params = new RelativeLayout.LayoutParams(buttonWidth * 2, buttonsSizeGrid * 2);
		params.setMargins(marginGrid, 0, 0, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		
		btBackward = (Button) findViewById(R.id.learn_to_draw_backward);
		btBackward.setOnClickListener(onButtonClickListener);
		btBackward.setLayoutParams(params);
		btBackward.setSoundEffectsEnabled(false);
		
		params = new RelativeLayout.LayoutParams(buttonWidth * 2, buttonsSizeGrid * 2);
		params.setMargins(0, 0, marginGrid, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		
		btForward = (Button) findViewById(R.id.learn_to_draw_forward);
		btForward.setOnClickListener(onButtonClickListener);
		btForward.setLayoutParams(params);
		btForward.setSoundEffectsEnabled(false);
		
		// The highlight image shares the forward button's layout params, so it sits at the same
		// place and size as the forward arrow.
		ivForwardOn = (ImageView) findViewById(R.id.learn_to_draw_forward_on);
		ivForwardOn.setLayoutParams(params);
		
		int noteSize = displaymetrics.heightPixels * NOTE_TEXT_SIZE / SCREEN_HEIGHT_DEFAULT;
		tvNote = (TextView) findViewById(R.id.learn_to_draw_note);
		tvNote.setText(learnToDrawInfo.getNote());
		tvNote.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) noteSize);			
		
		// The array length fixes the number of steps, and every index bound below is checked
		// against it.
		videoIndexViewed = new boolean[learnToDrawInfo.getFrameCount()];
		
		// Both sounds are created once; playSelectSound reloads the select player each time it is
		// used.
		mpBack = MediaPlayer.create(this, R.raw.back);
		mpSelect = MediaPlayer.create(this, R.raw.select);
	}
	
	/**
	 * Radial gradient from white at the centre to #D3C48B at the edge, with a radius of three
	 * quarters of the screen width and its centre slightly below the middle at (0.5, 0.55).
	 */
	private GradientDrawable getBackground(float width) {
		//Set Gradient
		GradientDrawable gradientDrawable = new GradientDrawable(Orientation.TL_BR, 
				new int []{Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"), Color.parseColor("#D3C48B")});
		gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		gradientDrawable.setGradientRadius(0.75f * width);
		gradientDrawable.setGradientCenter(0.5f, 0.55f);
		
		return gradientDrawable;
	}
	
	private void setAnimations() {

		// Fades from 1 to 0 in 500 ms and reverses forever, so one full blink of the forward arrow
		// takes a second.
		pulseAnimation = new AlphaAnimation(1.0f, 0.0f);
		pulseAnimation.setDuration(500);
		pulseAnimation.setInterpolator(new LinearInterpolator());
		pulseAnimation.setRepeatCount(Animation.INFINITE);
		pulseAnimation.setRepeatMode(Animation.REVERSE);
		   
	    // The hide fades last 350 ms, and their listener makes the button INVISIBLE at the end,
	    // because an AlphaAnimation without fillAfter returns the view to full opacity.
	    hideBackwardAnimation = new AlphaAnimation(1.0f, 0.0f);
	    hideBackwardAnimation.setDuration(350);
	    hideBackwardAnimation.setRepeatCount(0);
	    hideBackwardAnimation.setAnimationListener(new HideAnimationListener(false));
	   	    
	    hideForwardAnimation = new AlphaAnimation(1.0f, 0.0f);
	    hideForwardAnimation.setDuration(350);
	    hideForwardAnimation.setRepeatCount(0);
	    hideForwardAnimation.setAnimationListener(new HideAnimationListener(true));
	    
	    // The backward fade-in has no listener, so showing it never releases canClick;
	    // forwardClicked, which triggers it, releases the lock through its own branch.
	    showBackwardAnimation = new AlphaAnimation(0.0f, 1.0f);
	    showBackwardAnimation.setDuration(350);
	    showBackwardAnimation.setRepeatCount(0);
	   
	    showForwardAnimationListener = new ShowAnimationListener();
	    showForwardAnimation = new AlphaAnimation(0.0f, 1.0f);
	    showForwardAnimation.setDuration(350);
	    showForwardAnimation.setRepeatCount(0);
	    showForwardAnimation.setAnimationListener(showForwardAnimationListener);
	}
	
	/**
	 * Back works at any time; backward and forward are ignored while canClick is false, and
	 * otherwise they take the lock before acting.
	 */
	private class OnButtonClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if(v.getId() ==  btBack.getId()) {
				backClicked();
			} else if(canClick){
				canClick = false;
				if(v.getId() == btBackward.getId()) {
					backwardClicked();
				} else if(v.getId() == btForward.getId()) {
					forwardClicked();
				}
			}
		}
	}
	
	/**
	 * Going back lands on a step whose next video was already reached, so forward is shown without
	 * a pulse, and reaching step 0 fades the backward arrow out.
	 */
	private void backwardClicked() {
		if(currentVideoIndex > 0) {
			
			playSelectSound();
			
			if(tvNote.getVisibility() == View.VISIBLE) {
				// The note is shown only on reaching the last step, so it is hidden when moving
				// back.
				tvNote.setVisibility(View.GONE);
			}
			
			showForward(false);
			currentVideoIndex--;

			if(currentVideoIndex == 0) {
				hideBackward();
			} 
		
			playCurrentVideo();
		}
	}
	
	private void forwardClicked() {
		if(currentVideoIndex < videoIndexViewed.length - 1) {
			
			playSelectSound();
			
			showBackward();
			currentVideoIndex++;
			// Forward fades out at the last step, or when the new step's video has not finished,
			// and the hide listener releases canClick a second later; a step already viewed keeps
			// the arrow, stops its pulse and releases the lock at once. With 3 steps, going from 1
			// to 2 reaches the last index, hides forward and shows the note.
			if(currentVideoIndex == videoIndexViewed.length -1 || !videoIndexViewed[currentVideoIndex]) {
				hideForward();
				if(currentVideoIndex == videoIndexViewed.length -1) {
					tvNote.setVisibility(View.VISIBLE);
				}
			} else if(videoIndexViewed[currentVideoIndex]) {
				btForward.clearAnimation();
				canClick = true;
			}
			playCurrentVideo();
		}
	}
	
	/**
	 * Resets and reloads the select sound from the raw resource before each play, so rapid taps
	 * restart it; any media error is swallowed and the click goes on without sound.
	 */
	private void playSelectSound() {
		try {
			mpSelect.reset();
			AssetFileDescriptor afd;
			afd = getResources().openRawResourceFd(R.raw.select);
			mpSelect.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mpSelect.prepare();
			mpSelect.start();
		} catch (Exception e) {}
	}
	
	/**
	 * Switching the URI prepares the new video, so the OnPreparedListener set in setView runs
	 * again, while start here requests playback at once.
	 */
	private void playCurrentVideo() {
		String videoPath = getVideoPath(currentVideoIndex);
		videoView.setVideoURI(Uri.parse(videoPath));
		videoView.start();
	}
	
	/**
	 * isForward chooses which arrow becomes INVISIBLE when the fade-out ends.
	 */
	private class HideAnimationListener implements AnimationListener {
		
		private boolean isForward;
		
		public HideAnimationListener(boolean isForward) {
			this.isForward = isForward;
		}
	
		@Override
		public void onAnimationStart(Animation animation) {}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			if(isForward) {
				btForward.setVisibility(View.INVISIBLE);
			} else {
				btBackward.setVisibility(View.INVISIBLE);
			}
			
			// canClick is released one second after the fade-out, from a background thread, so no
			// new arrow click is accepted during the transition.
			Thread waitThread = new Thread(new Runnable() {				
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
					
					canClick = true;
				}
			});
			waitThread.start();
		}
	}

	private void hideBackward() {
		btBackward.startAnimation(hideBackwardAnimation);		
	}
	
	private void showBackward() {
		if(btBackward.getVisibility() != View.VISIBLE) {
			btBackward.setVisibility(View.VISIBLE);
			btBackward.startAnimation(showBackwardAnimation);
		}
	}
	
	/**
	 * The pulse is cleared first so the fade-out replaces it, and the highlight image disappears
	 * immediately instead of fading.
	 */
	private void hideForward() {
		btForward.clearAnimation();
		ivForwardOn.setVisibility(View.INVISIBLE);
		btForward.startAnimation(hideForwardAnimation);
	}
	
	/**
	 * A hidden arrow fades in, and ShowAnimationListener applies the pulse choice and unlocks at
	 * the end; an arrow that is already visible is unlocked and has its pulse choice applied at
	 * once.
	 */
	private void showForward(boolean pulse) {
		if(btForward.getVisibility() != View.VISIBLE) {
			btForward.setVisibility(View.VISIBLE);
			showForwardAnimationListener.setPulse(pulse);
			btForward.startAnimation(showForwardAnimation);
		}
		else {
			canClick = true;
			buttonAnimation(pulse);
		}
	}
	
	/**
	 * A true value starts the endless blink; false clears any running animation and leaves the
	 * arrow steady.
	 */
	private void buttonAnimation(boolean pulse) {
		btForward.setVisibility(View.VISIBLE);
		
		if(pulse) {
			pulseAnimation.start();
			btForward.startAnimation(pulseAnimation);			
		} else {
			btForward.clearAnimation();
		}
	}
	
	private class ShowAnimationListener implements AnimationListener {
		private boolean pulse;

		@Override
		public void onAnimationStart(Animation animation) {}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Shows the highlight image, applies the pulse choice set by showForward and releases
			// the click lock.
			ivForwardOn.setVisibility(View.VISIBLE);
			buttonAnimation(pulse);
			canClick =  true;
		}		
		
		public void setPulse(boolean pulse) {
			this.pulse = pulse;
		}
	}
	
	/**
	 * Marks the finished step as viewed; a pulsing forward arrow appears only when a later step
	 * exists, so the last step shows none.
	 */
	private class VideoCompletedListener implements OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			videoIndexViewed[currentVideoIndex] = true;
			if(currentVideoIndex < videoIndexViewed.length - 1) {
				showForward(true);
			}
		}
	}
	
	/**
	 * Plays the back sound, hides the video view, finishes, and replaces the exit transition with
	 * a fade-out.
	 */
	private void backClicked() {
		mpBack.start(); 
		videoView.setVisibility(View.GONE);
		finish();
		overridePendingTransition(0, R.anim.fade_out);
	}
	
	/**
	 * Builds the step's URI string as path plus fileName, with #STEP# replaced by the one-based
	 * step number in two digits, so index 0 gives 01 and index 11 gives 12; results are cached by
	 * index.
	 */
	private String getVideoPath(int index) {
		String path = "";
		
		if(StringUtils.isNotBlank(videoPathArray.get(index))) {
			path = videoPathArray.get(index);
		} else {
			try {
				path = learnToDrawInfo.getPath();
				path += learnToDrawInfo.getFileName().replace("#STEP#", String.format("%02d", index + 1));
				videoPathArray.put(index, path);
				
			} catch (Exception e) {
				LogUtils.e(this, "Error on getVideoPath", e);
			}
		}
		return path;
	}
	
	/**
	 * Sends the system back key through backClicked, so the sound and the fade-out also apply.
	 */
	@Override
	public void onBackPressed() {
		backClicked();
		super.onBackPressed();
	}
}
