/*
 * Opens Help through FeedbackPlugin the way Unity does, then walks from Help to the FAQ, About,
 * fault-report and suggestion screens. Each screen is built from the intent the previous one
 * started, and the test checks that intent's target. Forms show a toast and send nothing while a
 * field is blank or the e-mail lacks a dotted domain. A valid form posts to Hermes's
 * /api/feedback, starts a MessageActivity confirmation and finishes. When the device has an
 * account, its address replaces the e-mail field. Each click is followed by AppStart.settle, so
 * toasts and started activities are in place before anything is checked.
 */
package com.drabeza.playkids.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabeza.playkids.AppStart;
import com.drabeza.playkids.FeedbackPlugin;
import com.drabeza.playkids.R;
import com.drabeza.playkids.activities.AboutActivity;
import com.drabeza.playkids.activities.FAQActivity;
import com.drabeza.playkids.activities.HelpActivity;
import com.drabeza.playkids.activities.MessageActivity;
import com.drabeza.playkids.activities.ReportFaultsActivity;
import com.drabeza.playkids.activities.SuggestionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.HermesServer;

/** Unity's FeedbackPlugin.startFeedbackActivity opens Help, and from it FAQ, About and the two forms. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/**
	 * The launched app, kept so its settle can be called after clicks and plugin calls.
	 */
	private AppStart app;

	@Before
	public void setUp() {
		AppStart.freshProcess();
		app = AppStart.launch();
	}

	@Test
	public void helpLeadsToTheFaqOfTheCountryAboutAndTheForms() {
		// The MX FAQ names the carrier and carries exactly one tappable e-mail link.
		Activity help = help("MX");
		click(help, R.id.help_layout_faq);
		TextView faq = (TextView) started(FAQActivity.class).findViewById(R.id.faq_layout_message);
		assertTrue(faq.getText().toString(), faq.getText().toString().contains("Telcel"));
		// its e-mail link can be tapped
		assertEquals(1, ((Spanned) faq.getText()).getSpans(0, faq.length(), URLSpan.class).length);

		click(help("US"), R.id.help_layout_faq);
		// A US FAQ shows the plain faq_message string.
		assertEquals(help.getString(R.string.faq_message), text(started(FAQActivity.class), R.id.faq_layout_message));

		click(help, R.id.help_layout_about);
		assertEquals("1.0", text(started(AboutActivity.class), R.id.about_layout_version));

		// a fault report: refused while empty or with a bad e-mail, then sent and confirmed
		click(help, R.id.help_layout_report_faults);
		Activity report = started(ReportFaultsActivity.class);
		// Sending with everything empty is refused with the empty_fields toast.
		click(report, R.id.report_faults_layout_send);
		assertEquals(report.getString(R.string.empty_fields), ShadowToast.getTextOfLatestToast());
		// The second radio button becomes failure code C02 in the request's extra_info.
		click(report, R.id.report_faults_layout_radio_button_2);
		type(report, R.id.report_faults_layout_comment, "The videos freeze");
		// An address with no dotted domain is refused, and nothing reaches the server.
		type(report, R.id.report_faults_layout_email, "mom@example");
		click(report, R.id.report_faults_layout_send);
		assertEquals(report.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
		assertTrue(HermesServer.received("/api/feedback").isEmpty());
		type(report, R.id.report_faults_layout_email, "mom@example.com");
		click(report, R.id.report_faults_layout_send);
		HermesServer.Received sent = HermesServer.received("/api/feedback").get(0);
		assertEquals("mom@example.com", sent.param("email"));
		assertEquals("The videos freeze", sent.param("comment"));
		assertTrue(sent.param("extra_info"), sent.param("extra_info").contains("\"failure_code\":\"C02\""));
		// After a send, the confirmation screen is started and the form finishes.
		assertEquals("Report a fault", text(started(MessageActivity.class), R.id.message_layout_title));
		assertTrue(report.isFinishing());

		// a suggestion
		click(help, R.id.help_layout_suggestions);
		Activity suggestion = started(SuggestionsActivity.class);
		type(suggestion, R.id.suggestion_layout_email, "dad@example.com");
		type(suggestion, R.id.suggestion_layout_comment, "More dinosaurs");
		click(suggestion, R.id.suggestion_layout_send);
		// The suggestion is the second feedback request, and it is tagged as an improvement.
		sent = HermesServer.received("/api/feedback").get(1);
		assertEquals("More dinosaurs", sent.param("comment"));
		assertTrue(sent.param("extra_info"), sent.param("extra_info").contains("\"comment_type\":\"improvement\""));
		assertEquals("Suggestions", text(started(MessageActivity.class), R.id.message_layout_title));
	}

	@Test
	public void formsRefuseEmptyFieldsAndBadEmails() {
		click(help("MX"), R.id.help_layout_suggestions);
		Activity form = started(SuggestionsActivity.class);
		// Each row holds the e-mail, the comment and the name of the expected toast string. A
		// comment of a single space counts as empty.
		String[][] refused = {
				{"dad@example.com", " ", "empty_fields"},
				{"dad@example", "More dinosaurs", "invalid_email"}};
		for (String[] fields : refused) {
			type(form, R.id.suggestion_layout_email, fields[0]);
			type(form, R.id.suggestion_layout_comment, fields[1]);
			click(form, R.id.suggestion_layout_send);
			// Looks up the string resource by its name, so each row can name the toast it expects.
			int message = form.getResources().getIdentifier(fields[2], "string", form.getPackageName());
			assertEquals(fields[0] + "/" + fields[1], form.getString(message), ShadowToast.getTextOfLatestToast());
		}
		assertTrue(HermesServer.received("/api/feedback").isEmpty());
		// With every send refused, no confirmation screen was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void formsUseTheDeviceAccountEmail() {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("mom@example.com", "com.google"));
		click(help("MX"), R.id.help_layout_report_faults);
		Activity report = started(ReportFaultsActivity.class);
		// With a device account present, the e-mail field is hidden and the account's address is
		// sent.
		assertEquals(View.GONE, report.findViewById(R.id.report_faults_layout_ll_email).getVisibility());

		click(report, R.id.report_faults_layout_radio_button_1);
		type(report, R.id.report_faults_layout_comment, "No sound");
		click(report, R.id.report_faults_layout_send);
		assertEquals("mom@example.com", HermesServer.received("/api/feedback").get(0).param("email"));
	}

	private Activity help(String countryCode) {
		FeedbackPlugin.instance().startFeedbackActivity(countryCode);
		return started(HelpActivity.class);
	}

	/**
	 * Settles first so the start goes through. Asserts that the next started intent targets the
	 * given class, then builds that activity from the intent through create, start and resume.
	 */
	private Activity started(Class<? extends Activity> type) {
		app.settle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		app.settle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
