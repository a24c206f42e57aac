/*
 * Hosts the Unity player inside a NativeActivity and bridges it to the Android side of the app.
 * onCreate sets up the window and player, attaches this activity to the plugin singletons, and
 * tracks an install or update by comparing the stored version code with the current one. It then
 * starts the SDK held in hermesSDK with a listener whose callbacks store the scenario and recheck
 * subscriptions, and routes any push payload. Lifecycle, focus, configuration and key events go to
 * the UnityPlayer, while public methods answer calls from the game. Results return through
 * SendMessageToUnity, and the current intent is shared state that several methods read and partly
 * consume.
 */
package com.drabeza.playkids;

import android.app.NativeActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.Settings;
import com.google.ads.conversiontracking.GoogleConversionPing;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobileapptracker.MobileAppTracker;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.listener.InstallEventListener;
import com.drabeza.playkids.activities.LearnToDrawActivity;
import com.drabeza.playkids.analytics.AnalyticsManager;
import com.drabeza.playkids.mitelcel.MiTelcelService;
import com.drabeza.playkids.receivers.InstallReferrerReceiver;
import com.drabeza.playkids.utils.CommunicationUtils;
import com.drabeza.playkids.utils.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class UnityPlayerActivity extends NativeActivity {
	
	public static final String PREFS_FILE_NAME = "playkids";
	
	/**
	 * Keys and values inside the push payload: the "mov" extra holds a JSON object whose "pd"
	 * entry picks where the push leads; the pattern accepts "v" followed by zero or more digits.
	 */
	private static final String PUSH_EXTRA_INFO_KEY             = "mov";
	private static final String PUSH_DESTINATION_KEY            = "pd";
	private static final String PUSH_DESTINATION_SUBSCRIBE      = "s";
	private static final String PUSH_DESTINATION_WAGON_INDEX    = "^v[0-9]*$";
	private static final String PUSH_DESTINATION_PLAY_STORE     = "ps";
	private static final Gson GSON = new Gson();
	/**
	 * The anonymous TypeToken subclass keeps the generic type, so Gson builds a Map<String,
	 * String> rather than a raw map.
	 */
	private static final Type MAP_TYPE = new TypeToken<Map<String, String>>(){}.getType();
	private UnityPlayer mUnityPlayer;
	/**
	 * Obtained from the factory when the instance is constructed, so it is available before
	 * onCreate and to every lifecycle method.
	 */
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();

	
	private GoogleIABPlugin googleIabPlugin;
	private boolean mWasAltLauncherCalled = false;
	
	private MobileAppTracker mobileAppTracker;
	
	/**
	 * Starts at 0 and is filled from the package info in onCreate; it stays 0 if that lookup
	 * fails.
	 */
	public int versionCode = 0;
	
	public IHermesSDK getHermesSDK() {
		return hermesSDK;
	}

	public UnityPlayer getmUnityPlayer() {
		return mUnityPlayer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		Crashlytics.start(this);
		
		// Releases the window surface that NativeActivity's onCreate claims for native drawing, so
		// the player's view can draw into the window instead.
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGB_565);
		
		mUnityPlayer = new UnityPlayer(this);

		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(
		         WindowManager.LayoutParams.FLAG_FULLSCREEN,
		         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		
		// Each plugin singleton is given this activity as a back-reference before the SDK init and
		// subscription checks below, whose callbacks reach ScenarioPlugin and KiwiPlugin.
		googleIabPlugin = GoogleIABPlugin.instance();
		googleIabPlugin.activity = this;
		
		CarrierIABPlugin carrierIabPlugin = CarrierIABPlugin.instance();
		carrierIabPlugin.activity = this;
		
		FeedbackPlugin feedbackPlugin = FeedbackPlugin.instance();
		feedbackPlugin.activity = this;
		
		ScenarioPlugin scenarioPlugin = ScenarioPlugin.instance();
		scenarioPlugin.activity = this;
		
		KiwiPlugin kiwiPlugin = KiwiPlugin.instance();
		kiwiPlugin.activity = this;
		
		WebViewPlugin webViewPlugin = WebViewPlugin.instance();
		webViewPlugin.activity = this;
		
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(
		         WindowManager.LayoutParams.FLAG_FULLSCREEN,
		         WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// GLES mode defaults to 1 when the setting is missing; 32-bit colour stays off, in line
		// with the RGB_565 format set above.
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		boolean trueColor8888 = false;		
		mUnityPlayer.init(glesMode, trueColor8888);
		View playerView = mUnityPlayer.getView();
		// setContentView replaces the earlier content with the player's view, which then takes
		// focus for key input.
		setContentView(playerView);
		playerView.requestFocus();
		SharedPreferences settings = getPlaykidsSharedPreferences();
		
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		
		Resources resources = getResources();
		String hasOffersAdvertiserId    = resources.getString(R.string.HAS_OFFERS_ADVERTISER_ID);
		if (hasOffersAdvertiserId != null && !hasOffersAdvertiserId.trim().equals("")) {			
			mobileAppTracker = new MobileAppTracker(this, hasOffersAdvertiserId, resources.getString(R.string.HAS_OFFERS_ADVERTISER_KEY));
			if (mobileAppTracker != null) {
				// The stored code is read before it is overwritten below, so the order matters.
				// Stored 0 means no earlier launch was recorded, so an install is tracked; stored
				// 12 with current 13 tracks an update; equal codes track nothing.
				int lastVersionCode = settings.getInt("versionCode", 0);
				if (lastVersionCode == 0) {
					mobileAppTracker.trackInstall();
					Settings.publishInstallAsync(this, getString(R.string.FACEBOOK_APP_ID));
				} else if (lastVersionCode != versionCode) {
					mobileAppTracker.trackUpdate();
				}
			}		
		}
		
		UnityPlayerActivity activity = this;
		// Callbacks for the SDK's install flow; they capture settings and this activity from
		// onCreate.
		InstallEventListener listener = new InstallEventListener() {

			@Override
			public int handleTry(int attempt, String error) {
				LogUtils.i(activity, "[InstallEventListener - handleTry]");

				return 0;
			}

			@Override
			public void handleSuccess(ScenarioV2 info) {
				LogUtils.i(activity, "[InstallEventListener - handleSuccess]");
				
				// Store scenario
				ScenarioPlugin.instance().setScenario(info);
				
				// A referrer saved under INSTALL_REFERRER_KEY is validated only once the scenario
				// has been stored; an empty or missing value is skipped.
				String installReferer = settings.getString("INSTALL_REFERRER_KEY", null);
				if (installReferer != null && !installReferer.equals("")) {
					InstallReferrerReceiver.validateKey(activity, installReferer);
				}

				// Check subscriptions
				KiwiPlugin.instance().checkSubscriptions();
				
				// Flushes external media partner property
				AnalyticsManager.FlushExternalMediaParterProperty();
			}

			@Override
			public void handleError(int error, String info) {
				ScenarioPlugin.instance().notifyInstallError();

				LogUtils.i(activity, "[InstallEventListener - handleError]");
			}
			
		};
		
		Properties hermesProperties = new Properties();
		// The icon is passed as its resource id in string form, since Properties holds only
		// strings.
		hermesProperties.setProperty("NOTIFICATION_ICON", String.valueOf(R.drawable.app_icon));
		hermesSDK.init(this,  hermesProperties, resources.getString(R.string.HERMES_APPLICATION_ID), resources.getString(R.string.SENDER_ID), resources.getBoolean(R.bool.hermes_sandbox), null, null, null, listener, true, resources.getString(R.string.GOOGLE_PLAY_LICENSE_KEY));
		
		kiwiPlugin.initSDK(this);
		// Subscriptions are checked right after the SDK is initialised, and again in handleSuccess
		// once installation completes.
		KiwiPlugin.instance().checkSubscriptions();
		
		// commit writes synchronously, so the next launch compares against this version code.
		settings.edit().putInt("versionCode", versionCode).commit();
		
		try {
			// The ping is sent only when all three strings are non-blank; any exception, such as a
			// missing resource, is logged so startup continues.
			String googleConversionId    = resources.getString(R.string.HASOFFER_CONVERSION_ID);
			String googleConversionLabel = resources.getString(R.string.HASOFFER_CONVERSION_LABEL_DOWNLOAD);
			String googleConversionName  = resources.getString(R.string.HASOFFER_SCREEN_NAME_DOWNLOAD);
			if (StringUtils.isNotBlank(googleConversionId) && StringUtils.isNotBlank(googleConversionLabel) && StringUtils.isNotBlank(googleConversionName)) {
				GoogleConversionPing.recordRemarketingPing(this, googleConversionId, googleConversionLabel, googleConversionName, null);
			}
		} catch (Exception e) {
			LogUtils.e(this, "Error on Google Conversion", e);
		}
		
		try {
			// The msisdn service is called only when the boolean resource enables it; any failure
			// is logged rather than allowed to abort onCreate.
			if (getResources().getBoolean(R.bool.use_mitelcel)) {
				Log.d("UnityPlayerActivity", "Calling MiTelcel msisdn service");
				MiTelcelService.callMsisdnService();
			} else {
				Log.d("UnityPlayerActivity", "Not use MiTelcel service");
			}
		} catch (Exception e) {
			Log.e("UnityPlayerActivity", "Error calling MiTelcel msisdn service", e);
		}
		
		carrierIabPlugin.notifyMsisdnIfNecessary();
		
		// Push routing runs only here, so it uses the intent that created the activity.
		checkPushNotification();
	}    

	@Override protected void onDestroy ()
	{
		super.onDestroy();
		mUnityPlayer.quit();
	}

	@Override protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
		// When the activity is finishing, the player is shut down here already rather than only in
		// onDestroy.
		if (this.isFinishing()) {
			mUnityPlayer.quit();			
		}
	}

	@Override protected void onResume()
	{
		// Read before resuming; the extra is removed from the intent, so later resumes with the
		// same intent do not report it again.
		String appUrlScheme = checkAlternativeLauncher();
		super.onResume();
		mUnityPlayer.resume();
		
		if (StringUtils.isNotBlank(appUrlScheme)) {
			SendMessageToUnity("UrlSchemeManager", "GetUrlSchemeCallback", appUrlScheme);
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
        
        hermesSDK.startSession(this);
        KiwiPlugin.instance().startSession(this);
        // Session start and stop for the SDK, KiwiPlugin and EasyTracker are paired across onStart
        // and onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

	@Override protected void onStop()
	{
		super.onStop();
        KiwiPlugin.instance().stopSession(this);
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override public void onNewIntent(Intent intent)
	{
		// Replace the stored intent so later getIntent() calls see the latest one
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		return mUnityPlayer.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.onKeyDown(keyCode, event);
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The SDK gets the first chance at the result; only results it does not consume reach the
	    // default handling.
	    if (!hermesSDK.billingHandleActivityResult(this, requestCode, resultCode, data)) {
	      super.onActivityResult(requestCode, resultCode, data); 
	    }
	}
	
	public void checkIfReceivedFreeDays() {
		// The extra is left in the intent, so each call with the same intent sends it to the game
		// again.
		String freeDaysUrlScheme = getIntent().getStringExtra("diasgratis");
		if (freeDaysUrlScheme != null && !freeDaysUrlScheme.trim().equals("")) {
			Log.d("Hermes", "Push data diasgratis:" + freeDaysUrlScheme); 
			SendMessageToUnity("SubscriptionManager", "ReceivedFreeDaysCallback", freeDaysUrlScheme);
		}
	}
	
	public void getUrlScheme() {
		// A data Uri takes precedence over the "url" extra; each is cleared after reading, so one
		// link is delivered once.
		Uri uri = getIntent().getData();
		if (uri != null) {
			getIntent().setData(null);
			SendMessageToUnity("UrlSchemeManager", "GetUrlSchemeCallback", uri.toString());
		} else {
			String urlScheme = getIntent().getStringExtra("url");
			if (urlScheme != null) {
				urlScheme = URLDecoder.decode(urlScheme);
				getIntent().removeExtra("url");
				SendMessageToUnity("UrlSchemeManager", "GetUrlSchemeCallback", urlScheme);
			}
		}
	}
	
	public MobileAppTracker getMobileAppTracker() {
		return mobileAppTracker;
	}
	
	/**
	 * Builds the same extras as playStream; the two differ only in streamMode, 0 here for local
	 * paths.
	 */
	public void playVideo(int okToRepeatInt, int useBabyModeInt, int indexToStartNumber, String[] videosPaths) {
    	Intent callMovieActivity = new Intent(this, VideoPlayerActivity.class);
		ArrayList<String> listPaths = new ArrayList<String>();
		for (String path: videosPaths) {
			listPaths.add(path);			
		}
		callMovieActivity.putExtra("com.drabeza.playkids.videosPaths", listPaths);
		callMovieActivity.putExtra("com.drabeza.playkids.startIndex", indexToStartNumber);
		callMovieActivity.putExtra("com.drabeza.playkids.repeat", okToRepeatInt);
		callMovieActivity.putExtra("com.drabeza.playkids.babyMode", useBabyModeInt);
		callMovieActivity.putExtra("com.drabeza.playkids.streamMode", 0);
    	startActivity(callMovieActivity);
    }
    
    public void playStream(int okToRepeatInt, int useBabyModeInt, int indexToStartNumber, String[] videosURLs) {
    	Log.d("stream debug", "will play stream!");
    	Intent callMovieActivity = new Intent(this, VideoPlayerActivity.class);
    	Log.d("stream debug", "got intent!"); 
    	ArrayList<String> listPaths = new ArrayList<String>();
    	Log.d("stream debug", "started array!");
		for (String path: videosURLs) {
			Log.d("stream debug", "adding path! " + path);
			listPaths.add(path);			
		}
		Log.d("stream debug", "putting extra EXTRA_VIDEOS_PATHS!");
		callMovieActivity.putExtra("com.drabeza.playkids.videosPaths", listPaths);
		Log.d("stream debug", "putting extra EXTRA_START_INDEX!");
		callMovieActivity.putExtra("com.drabeza.playkids.startIndex", indexToStartNumber);
		Log.d("stream debug", "putting extra EXTRA_AUTO_REPEAT!");
		callMovieActivity.putExtra("com.drabeza.playkids.repeat", okToRepeatInt);
		Log.d("stream debug", "putting extra EXTRA_AUTO_REPEAT!");
		callMovieActivity.putExtra("com.drabeza.playkids.babyMode", useBabyModeInt);
		Log.d("stream debug", "putting extra EXTRA_STREAM_MODE!");
		callMovieActivity.putExtra("com.drabeza.playkids.streamMode", 1);
		Log.d("stream debug", "starting activity now!"); 
    	startActivity(callMovieActivity);
    }

    public void startLearnToDrawActivity(String drawToLearnInfo) {
    	// Blank or null info starts nothing; otherwise the draw screen opens with a fade
    	// transition.
    	if (StringUtils.isNotBlank(drawToLearnInfo)) {
    		Intent intent = new Intent(this, LearnToDrawActivity.class);
    		intent.putExtra("LEARN_TO_DRAW_INFO", drawToLearnInfo);
    		startActivity(intent);    		
    		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    	}
    }
    
    public void validatePromocode(final String promocode) {
    	
    	// The SDK call runs on a new thread so it does not block the caller. userId comes from the
    	// "mypref" file, not the playkids one, and may be null.
    	Runnable task = new Runnable() {

			@Override
			public void run() {
		    	try {
		    		SharedPreferences prefs = getSharedPreferences ("mypref", Context.MODE_PRIVATE);
		    		String userId = prefs.getString("userId", null);
		    		String result = hermesSDK.validatePromocode(promocode, userId);
			    	Log.d("Hermes", "Promocode Validation Response: " + result);
					SendMessageToUnity("SubscriptionManager", "PromocodeValidationCallback", result);
		    	} catch (Exception e) {
		    		Log.d("Hermes", "Promocode Validation - InvalidParameterException: " + e.getLocalizedMessage());
					// A null result reaches the game as an empty string, because
					// SendMessageToUnity replaces nulls.
					SendMessageToUnity("SubscriptionManager", "PromocodeValidationCallback", null);
		    	}
			}
    	};
    	
    	Thread thread = new Thread(task);
        thread.start();
    }
    
    public int getVersionCode() {
    	return versionCode;
    }
    
    public boolean isConnected() {
    	return CommunicationUtils.isConnected(this);
    }
    
    public boolean isConnected(Context context) {
		return CommunicationUtils.isConnected(context);    	
    }

    public boolean isConnectedViaWifi() {
    	return CommunicationUtils.isConnectedViaWifi(this);
    }
    
    public boolean isConnectedVia3G() {
    	return CommunicationUtils.isConnectedVia3G(this);
    }
    
    
    
    public SharedPreferences getPlaykidsSharedPreferences() {
		return getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);    	
    }
    
    /**
     * Both tests are strict. For example, 800 MB free of 8000 MB is 10 percent, so percentage 5
     * with minimum 500 returns true. If both sizes read as 0, the percentage is NaN and the result
     * is false.
     */
    public boolean hasSufficientMemory(int percentage, int minimumSpaceMegaBytes) {
    	LogUtils.d(this, "[UnityPlayerActivity - hasSufficientMemory] PARAMETERS - PERCENT: " + percentage + ", MEGA BYTES: " + minimumSpaceMegaBytes);
    	Long freeSpace = getFreeSpace();
    	Long freeSpaceMB = freeSpace / 1024 / 1024 ;
    	Long totalSpace = getTotalSpace();
    	Double freeSpacePercent = (((double)freeSpace)/((double)totalSpace))*100;
    	LogUtils.d(this, "[UnityPlayerActivity - getFreeSpace] FREE SPACE: " + freeSpace + ", FREE SPACE MB: " + freeSpaceMB + ", TOTAL SPACE: " + totalSpace + ", FREE SPACE PERCENT: " + freeSpacePercent);
    	return (freeSpacePercent > percentage && freeSpaceMB > minimumSpaceMegaBytes);    	    	
    }
    
    public long getFreeSpace() {
    	long freeSpace = 0;
    	try {
    		File path = Environment.getDataDirectory();
    		StatFs stat = new StatFs(path.getPath());
    		long blockSize = stat.getBlockSize();
    		long availableBlocks = stat.getAvailableBlocks();
    		// Counts only blocks available to apps on the data partition; the operands are longs,
    		// so large partitions do not overflow int. Any error yields 0.
    		freeSpace = availableBlocks * blockSize; 
    	} catch (Exception e) {
    		LogUtils.e(this, "Error on getFreeSpace", e);
    	}
    	return freeSpace;
    }
    
    private long getTotalSpace() {
    	long totalSpace = 0;
    	try {
    		File path = Environment.getDataDirectory();
    		StatFs stat = new StatFs(path.getPath());
        	long blockCount = stat.getBlockCount();
        	long blockSize = stat.getBlockSize();
        	totalSpace = blockCount * blockSize;
    	} catch (Exception e) {
    		LogUtils.e(this, "Error on getTotalSpace", e);
    	}
    	return totalSpace;
    }
    
    public String getMsisdn() {
    	TelephonyManager tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE); 
    	// getLine1Number may return null or an empty string when the SIM does not expose the
    	// number.
    	String mPhoneNumber = tMgr.getLine1Number();
    	return mPhoneNumber;
    }
    
    /**
     * A one-shot flag: once it is found true it is removed, so only the first call after it is set
     * returns true.
     */
    public boolean showPopupOnNextOpen() {
    	boolean shouldShow = false;
    	SharedPreferences playkidsPreferences = getPlaykidsSharedPreferences();
    	if (playkidsPreferences != null) {
    		String SHOW_POPUP_ON_NEXT_OPEN_KEY = "SP_CB_SHOW_POPUP_ON_NEXT_OPEN";
    		shouldShow = playkidsPreferences.getBoolean(SHOW_POPUP_ON_NEXT_OPEN_KEY, false);
			if (shouldShow) {
				SharedPreferences.Editor editor = playkidsPreferences.edit();
				editor.remove(SHOW_POPUP_ON_NEXT_OPEN_KEY);
				editor.commit();
				
				shouldShow = true;
			}
    	}
    	
    	return shouldShow;
    }

    public boolean hasSimcard() {
    	TelephonyManager tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
    	int simState = tMgr.getSimState();
    	// Every state other than ABSENT counts as having a SIM, including unknown or not-ready
    	// states.
    	return (simState != TelephonyManager.SIM_STATE_ABSENT);
    }
    
	// Send messages to Unity
	public static void SendMessageToUnity(String gameObjectName, String functionName, String message)
	{
		// Nulls become empty strings before the native call, so callers may pass null for any
		// argument.
		String goName = gameObjectName == null ? "" : gameObjectName;
		String fName = functionName == null ? "" : functionName;
		String msg = message == null ? "" : message;
		UnityPlayer.UnitySendMessage(goName, fName, msg);
	}

	private String checkAlternativeLauncher(){
		String appUrlScheme = null;
		// The flag is reset on every resume, so wasAltLauncherCalled reflects only the most recent
		// onResume.
		mWasAltLauncherCalled = false;
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			appUrlScheme = extras.getString("ALT_LAUNCHER_SCHEME");
			if (StringUtils.isNotBlank(appUrlScheme)) {
				mWasAltLauncherCalled = true;
				getIntent().removeExtra("ALT_LAUNCHER_SCHEME");
			} else {
				// A blank scheme is reported as null, which onResume treats as nothing to send.
				appUrlScheme = null;
			}
		}
		
		return appUrlScheme;
	}
	
	public boolean wasAltLauncherCalled(){
		return mWasAltLauncherCalled;
	}

	public String getIconUsedToOpen(){
		return AnalyticsManager.getIconUsedToOpen();
	}
	
	private void checkPushNotification() {
		Intent intent = getIntent();
		
		if (intent != null && intent.getExtras() != null && StringUtils.isNotBlank(intent.getExtras().getString(PUSH_EXTRA_INFO_KEY))) {
			Map<String, String> drabezaObject = GSON.fromJson(intent.getExtras().getString(PUSH_EXTRA_INFO_KEY), MAP_TYPE);
			
			if (drabezaObject != null) {
				String pushDestination = drabezaObject.get(PUSH_DESTINATION_KEY);
				
				LogUtils.d(this, "[UnityPlayerActivity - checkPushNotification] PUSH DESTINATION: " + pushDestination);
				
				if (StringUtils.isNotBlank(pushDestination)) {
					if (PUSH_DESTINATION_SUBSCRIBE.equalsIgnoreCase(pushDestination)) {
						SendMessageToUnity("UrlSchemeManager", "GetUrlSchemeCallback", "playkids://subscription");
					} else if (pushDestination.matches(PUSH_DESTINATION_WAGON_INDEX)) {
						SendMessageToUnity("UrlSchemeManager", "GetUrlSchemeCallback", "playkids://wagon_index/" + pushDestination.substring(1));
					} else if (PUSH_DESTINATION_PLAY_STORE.equalsIgnoreCase(pushDestination)) {
						goToPlayStore();
					}
				}
			}
		}
	}
	
	private void goToPlayStore() {
		final String appPackageName = this.getPackageName(); 
				
		try {
			// The market URI opens the store app; when no activity handles it, the web details
			// page for the same package is opened instead.
			this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}		
	}
}
