/*
 * Wraps one IabHelper in a process-wide singleton for in-app billing setup, inventory queries and
 * subscription purchases. Callers must run startSetup first, because every other method works on
 * the helper it creates, and most do not check for null. The subscription purchase flow swaps in
 * its own listener. On success, that listener re-queries inventory, registers the purchase with
 * KiwiBridgeController and works out the currency and price from the SKU's price string. It then
 * sends tracking on a background thread and finally passes the result to the caller's listener.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.apsalar.sdk.Apsalar;
import com.facebook.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.mobileapptracker.MobileAppTracker;
import com.drabeza.hermes.billing.IabException;
import com.drabeza.hermes.billing.IabHelper;
import com.drabeza.hermes.billing.IabHelper.OnIabPurchaseFinishedListener;
import com.drabeza.hermes.billing.IabHelper.OnIabSetupFinishedListener;
import com.drabeza.hermes.billing.IabHelper.QueryInventoryFinishedListener;
import com.drabeza.hermes.billing.IabResult;
import com.drabeza.hermes.billing.Inventory;
import com.drabeza.hermes.billing.Purchase;
import com.drabeza.hermes.billing.SkuDetails;
import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BillingIabHelperController {
	
	private static final String TAG = "Hermes";
	/**
	 * Created lazily by getBillingController and kept for the life of the process.
	 */
	private static BillingIabHelperController instance;
	public static final int RC_GOOGLE_PLAY_REQUEST = 1001;
	
	/**
	 * Matches a single digit, dot, comma, colon or whitespace character; deleting every match from
	 * a price string leaves only the currency symbol.
	 */
	private static final String PRICE_REGEX = "[0-9.,:\\s]";
	private static final Pattern PRICE_REGEX_COMPILE = Pattern.compile(PRICE_REGEX);
	
	/**
	 * Null until startSetup runs, and replaced on each later call; only handleActivityResult and
	 * isSubscriptionsSupported guard against null.
	 */
	private IabHelper mHelper;
	
	private BillingIabHelperController() {
		// no op
	}
	
	/**
	 * Synchronized so that two threads calling at the same time for the first time still share one
	 * instance.
	 */
	public synchronized static BillingIabHelperController getBillingController() {
		if(instance == null) {
			instance = new BillingIabHelperController();
		}
		
		return instance;
	}
	
	public void enableDebugLogging(boolean enable, String tag) {
		mHelper.enableDebugLogging(enable, tag);
	}
	
	/**
	 * The previous helper is disposed before a new one is built, so only one helper is live at a
	 * time; the setup outcome arrives through the listener.
	 */
	public void startSetup(final Context context, String base64EncodedPublicKey, OnIabSetupFinishedListener listener) {
		if (mHelper != null) {
			mHelper.dispose();
		}
		
		mHelper = new IabHelper(context, base64EncodedPublicKey);
		mHelper.startSetup(listener);
	}
	
	/**
	 * Dispose failures are logged and swallowed; mHelper still holds the disposed helper
	 * afterwards.
	 */
	public void disposePurchaseFlow() {
		try {
			mHelper.dispose();
		} catch(Exception e) {
			Log.e(TAG, "Error disposing GooglePlay purchase flow. message="+e.getMessage(), e);
		}
		
	}
	
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		this.mHelper.queryInventoryAsync(listener);
	}
	
	/**
	 * Runs a synchronous query that includes SKU details for the given SKUs; any exception is
	 * logged and the method returns null instead.
	 */
	public Inventory queryInventory(List<String> skus) {
		Inventory inventory = null;
		try {
			inventory = this.mHelper.queryInventory(true, skus);
		} catch(Exception e) {
			Log.e(TAG, "Error querying for skus on google play. message="+e.getMessage(), e);
		}
		
		return inventory;
	}
	
	/**
	 * Returns true only when a helper exists and it recognises and consumes this activity result.
	 */
	public boolean handleActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
			return true;
		}
		
		return false;
	}
	
	public boolean isSubscriptionsSupported() {
		if(this.mHelper != null) {
			return this.mHelper.subscriptionsSupported();
		} else {
			return false;
		}
	}
	
	/**
	 * The caller's listener is wrapped so that registration and tracking run before the caller
	 * hears about the result.
	 */
	public void launchSubscriptionPurchaseFlow(final Activity context, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String payload, final MobileAppTracker mobileAppTracker) {
		
		OnIabPurchaseFinishedListener thisListener = new OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
				// The app id comes from a string resource looked up by name in the host app's
				// package.
				int fbAppIdIdentifier = context.getResources().getIdentifier( "FACEBOOK_APP_ID", "string", context.getPackageName() );
				final String fbAppId = context.getResources().getString(fbAppIdIdentifier);
				
				if(result.isSuccess()) {
					
					List<String> skus = new ArrayList<String>(1);
					skus.add(sku);
					Inventory inventory;
					final String currencySymbol;
					final String currency;
					final String price;
					try {
						// Re-queries only this SKU so that both its purchase record and its price
						// details are available.
						inventory = mHelper.queryInventory(true, skus);
						// Registration failures are caught inside migrateSubscriptionToKiwi, so
						// they do not stop the price work below.
						migrateSubscriptionToKiwi(context, inventory, sku);
						final SkuDetails skuDetails = inventory.getSkuDetails(sku);
						
						// Without SKU details nothing is tracked, but the caller is still notified
						// below.
						if(skuDetails != null) {
							String priceStr = skuDetails.getPrice();
							// Example: "R$ 9,90" leaves "R$", which maps to BRL, and the price
							// becomes " 9.90"; "€4,99" gives EUR and "4.99". The parse calls below
							// tolerate the leading space.
							currencySymbol = PRICE_REGEX_COMPILE.matcher(priceStr).replaceAll("");
							currency = getCurrencyBySymbol(currencySymbol);
							// strip the currency symbol and normalize the decimal separator
							price = priceStr.replace(currencySymbol, "").replace(",", ".");
							
							if(mobileAppTracker != null) {
								try {
									// A tracking failure is only logged, so the rest of the flow
									// continues.
									mobileAppTracker.trackAction("purchase", Float.parseFloat(price), currency, purchase.getOriginalJson(), purchase.getSignature());
								} catch(Exception e) {
									Log.e(TAG, "Error tracking action 'purchase' on mobileAppTacker. message="+e.getMessage(), e);
								}
							}
							
							// The server billing call and the ad reports run on a new thread, so
							// the caller's listener may fire before they finish.
							Runnable runnable = new Runnable() {
								
								@Override
								public void run() {
									
									GooglePlaySubscriptionController.googlePlayBilling(context, sku, purchase.getToken(), currency, price);
									
									try {
										// Runs only when the app id is non-blank; an unknown
										// currency code makes Currency.getInstance throw, which
										// this block catches.
										if(fbAppId != null && fbAppId.trim().length() > 0) {
											AppEventsLogger logger = AppEventsLogger.newLogger(context, fbAppId);
									        logger.logPurchase(BigDecimal.valueOf(Double.parseDouble(price)), Currency.getInstance(currency));
										}
									} catch(Exception e) {
										Log.e(TAG, "Error on Facebook logPurchase. message="+e.getMessage(), e);
									}
									
									try {
										// getIdentifier returns 0 for an undefined resource, and
										// getString(0) then throws; that lands in this block's
										// catch and skips every report after it.
										int googleConversionIdInt = context.getResources().getIdentifier( "GOOGLE_CONVERSION_ID", "string", context.getPackageName() );
										int googleConversionLabelInt = context.getResources().getIdentifier( "GOOGLE_CONVERSION_LABEL", "string", context.getPackageName() );
										int hasofferConversionIdInt = context.getResources().getIdentifier( "HASOFFER_CONVERSION_ID", "string", context.getPackageName() );
										int hasofferConversionLabelInt = context.getResources().getIdentifier( "HASOFFER_CONVERSION_LABEL_SUBSCRIPTION", "string", context.getPackageName() );
										int hasofferScreenNameInt = context.getResources().getIdentifier( "HASOFFER_SCREEN_NAME_SUBSCRIPTION", "string", context.getPackageName() );
										
										final String googleConversionId = context.getResources().getString(googleConversionIdInt);
										final String googleConversionLabel = context.getResources().getString(googleConversionLabelInt);
										final String hasofferConversionId = context.getResources().getString(hasofferConversionIdInt);
										final String hasofferConversionLabel = context.getResources().getString(hasofferConversionLabelInt);
										final String hasOfferScreenName = context.getResources().getString(hasofferScreenNameInt);
										
										// Sent only when both the conversion id and the label are
										// non-blank; the price string is passed as the conversion
										// value.
										if(googleConversionId != null && googleConversionId.trim().length() > 0
												&& googleConversionLabel != null && googleConversionLabel.trim().length() > 0) {
											AdWordsConversionReporter.reportWithConversionId(context, googleConversionId, googleConversionLabel, price.toString(), true);
											Log.e(TAG, "AdWordsConversionReporter.reportWithConversionId (Google Play)");
										}
										
										if(hasofferConversionId != null && hasofferConversionId.trim().length() > 0
												&& hasofferConversionLabel != null && hasofferConversionLabel.trim().length() > 0
											    && hasOfferScreenName != null && hasOfferScreenName.trim().length() > 0) {
											
											AdWordsRemarketingReporter.reportWithConversionId(context, hasofferConversionId, hasofferConversionLabel, hasOfferScreenName, null);
											Log.e(TAG, "GoogleConversionPing.recordRemarketingPing (Google Play)");
										}
										
										String sessionId = Apsalar.getSessionId();
										
										// Reported only when there is a non-blank session id that
										// is not "NONE" in any letter case.
										if(sessionId != null && sessionId.trim().length() > 0 && !sessionId.equalsIgnoreCase("NONE")) {
											String eventName = "purchase";
											JSONObject body = new JSONObject();
											body.put("revenueAmount", price);
											body.put("currencyCode", currency);
											Apsalar.event(eventName, body);
											Log.i(TAG, "Apsalar.event (Google Play)");
										}
									} catch(Exception e) {
										Log.e(TAG, "Error on Google Conversion. message="+e.getMessage(), e);
									}
									
								}
							};
							
							Thread thread = new Thread(runnable);
							thread.start();
						}
					} catch (IabException e) {
						Log.e(TAG, "Exception occurred during billing event: " + e.getMessage(), e);
					}
				}
				
				// Reached for failed purchases too, after the synchronous work above; the
				// background thread may still be running.
				listener.onIabPurchaseFinished(result, purchase);
			}
		};
		
		// The purchase result comes back later through handleActivityResult, which calls the
		// wrapped listener.
		mHelper.launchSubscriptionPurchaseFlow(context, sku, requestCode, thisListener, payload);
	}
	
	/**
	 * Builds the receipt JSON from the purchase and inventory and registers it under the "GOOGLE"
	 * store with the purchase token. A missing purchase or any other error is logged and not
	 * rethrown.
	 */
	private void migrateSubscriptionToKiwi(Context context, Inventory inventory, String sku) {
		try {
			Purchase purchase = inventory.getPurchase(sku);
			KiwiBridgeController.registerSubscription(context, "GOOGLE", sku, JsonUtils.writeValueAsString(KiwiBridgeController.buildGooglePlayReceiptData(purchase, inventory)), purchase.getToken());
		} catch (Exception e) {
			KLog.e(KiwiBridgeController.class, TAG, "Exception occurred while registering subscription on kiwi. message={0}", e.getMessage(), e);
		}
	}
	
	/**
	 * Only "R$" and "€" are recognised; any other symbol, including "$" or an empty string, falls
	 * back to USD.
	 */
	private static String getCurrencyBySymbol(String symbol) {
		if(symbol.equals("R$")) {
			return "BRL";
		} else if(symbol.equals("\u20ac")) {
			return "EUR";
		} else {
			return "USD";
		}
	}
}
