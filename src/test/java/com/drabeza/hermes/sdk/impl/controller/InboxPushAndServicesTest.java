/*
 * Exercises the inbox, push, banner, click and look-up controllers against HermesServer after a
 * fresh init. Inbox messages travel from the server into InboxDao, and a local status change
 * flagged UNSYNCHRONIZED is sent back by synchronizeInbox, which clears the flag. The push test
 * feeds an intent to the GCM intent service and checks the reported event, the posted notification
 * and a separate push-open report. Banner and click return unsuccessful results while still
 * sending their parameters, and the look-ups answer from their input.
 */
package com.drabeza.hermes.sdk.impl.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.drabeza.hermes.HermesTestSupport;
import com.drabeza.hermes.sdk.bean.Geolocation;
import com.drabeza.hermes.sdk.bean.InboxMessage;
import com.drabeza.hermes.sdk.bean.response.ParsePhoneResponse;
import com.drabeza.hermes.sdk.enums.InboxMessageStatusEnum;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.HermesDao;
import com.drabeza.hermes.sdk.impl.dao.InboxDao;
import com.drabeza.hermes.sdk.services.HermesSDKGCMIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.HermesServer;

/**
 * Inbox, push, banner and click, and look-ups, through their controllers for an
 * installed user.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxPushAndServicesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private String userId;

	@Before
	public void setUp() {
		HermesTestSupport.freshProcess();
		userId = HermesTestSupport.init(app, null);
	}

	@Test
	public void inboxMessagesComeDownAndAReadStatusGoesBack() {
		// Opened before the inbox calls and checked at the end: the inbox work must leave this
		// handle open.
		SQLiteDatabase reader = HermesDao.getHermesDao(app).getReadableDatabase();
		String messageId = HermesServer.addInboxMessage(userId, "New videos!");
		InboxController.getInboxMessages(app);
		List<InboxMessage> local = InboxDao.getInboxDao(app).getMessages(InboxMessageStatusEnum.UNREAD, null);
		assertEquals(1, local.size());
		assertEquals("New videos!", local.get(0).getAlert());

		// Marking the message READ with the UNSYNCHRONIZED flag is what makes synchronizeInbox
		// pick it up.
		InboxDao.getInboxDao(app).updateMessageStatus(messageId, InboxMessageStatusEnum.READ, InboxDao.UNSYNCHRONIZED);
		InboxController.synchronizeInbox(app);

		assertEquals(InboxMessageStatusEnum.READ, InboxController.getInboxMessage(app, messageId).getStatus());
		// After synchronizing, no row is left carrying the unsynchronized flag.
		assertTrue(InboxDao.getInboxDao(app).getMessages(null, InboxDao.UNSYNCHRONIZED).isEmpty());
		assertTrue(reader.isOpen());
	}

	@Test
	public void aPushIsReportedAndShownAndItsOpenIsReported() {
		// init has already stored a registration id with this prefix.
		assertTrue(app.getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("gcmRegistrationId", "")
				.startsWith("gcm-100000000001-"));
		// The extras carry the push fields; "message" is what the notification shows as its text.
		Intent push = new Intent().putExtra("t", "1").putExtra("alert", "PlayKids").putExtra("message", "New videos!")
				.putExtra("ticker", "New videos!");
		// The service handles the intent through runAndJoin, so its work is done before the
		// assertions below.
		HermesTestSupport.runAndJoin(() -> Robolectric.buildIntentService(HermesSDKGCMIntentService.class, push)
				.handleIntent());
		PushController.pushOpen(new UserContext(app), "push-7");

		assertEquals("ANDROID_PUSH_RECEIVED_EVENT", HermesServer.received("/api/event").get(0).param("event_type"));
		assertEquals("push-7", HermesServer.received("/api/push/open").get(0).param("push_id"));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The android.text extra holds the notification body.
		assertEquals("New videos!", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));
	}

	@Test
	public void bannerAndClickFindNoCampaign() {
		UserContext userContext = new UserContext(app);
		// Both calls fail, but the assertions below show the requests still carried locale and
		// campaign_id.
		assertFalse(BannerController.banner(userContext, "pt_BR", "json").isSuccess());
		assertFalse(ClickController.click(userContext, "pt_BR", "json", "campaign-3").isSuccess());

		assertEquals("pt_BR", HermesServer.received("/api/banner").get(0).param("locale"));
		assertEquals("campaign-3", HermesServer.received("/api/click").get(0).param("campaign_id"));
	}

	@Test
	public void lookUpsWorkFromTheirInput() {
		// A private-range address still gets status 0 and a region name.
		Geolocation local = ServicesController.getGeolocationByIp("192.168.0.10");
		assertEquals(Integer.valueOf(0), local.getStatusCode());
		assertEquals("Private network", local.getRegionName());

		ParsePhoneResponse phone = ServicesController.findCarrier("5511987654321");
		// The area code 11 is the pair of digits right after the leading 55 of the input.
		assertEquals(Integer.valueOf(11), phone.getAreaCode());
		assertEquals("VALID", phone.getParseStatus());
	}
}
