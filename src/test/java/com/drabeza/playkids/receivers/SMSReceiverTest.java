/*
 * Builds an incoming SMS as the platform delivers it, broadcasts it, and reads the carrier-billing
 * PIN that lands in mypref. A PIN is taken only from a listed sender, and only as four digits in a
 * row. sms is public, so other tests can build the same intent.
 */
package com.drabeza.playkids.receivers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aPinIsTakenFromTheFirstDigitsOfAListedSendersSms() {
		// 48213 yields its first four digits, 4821. The +5551234 sender gives nothing, and so do
		// digits split by a space or fewer than four of them.
		assertEquals("4821", pinAfter(sms("+5022345", "Tu PIN de PlayKids es 48213")));
		assertNull(pinAfter(sms("+5551234", "Tu PIN de PlayKids es 48213")));
		assertNull(pinAfter(sms("+5022345", "Tu PIN es 48 21")));
		assertNull(pinAfter(sms("+5022345", "Tu PIN es 482")));
	}

	private String pinAfter(Intent sms) {
		// Clearing the prefs first keeps a PIN from an earlier message from passing as this
		// message's result.
		app.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit().clear().commit();
		app.sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
		return app.getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("carrierBillingPinCode", null);
	}

	/** An SMS as the phone delivers it: a GSM SMS-DELIVER PDU, the text in UCS-2. */
	public static Intent sms(String sender, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String digits = sender.replace("+", "");
		// An empty service-centre address (length 0), then the first octet of an SMS-DELIVER.
		pdu.write(0);
		pdu.write(0x04);
		// The address length counts digits, not octets. Type 0x91 marks an international number,
		// used when the sender starts with a plus; 0x81 is used otherwise.
		pdu.write(digits.length());
		pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
		// Digits are packed two per octet, low nibble first, and an odd count pads the last high
		// nibble with 0xF. For 5022345 that gives 0x05, 0x22, 0x43, 0xF5.
		for (int i = 0; i < digits.length(); i += 2) {
			int next = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			pdu.write(next << 4 | digits.charAt(i) - '0');
		}
		// Protocol identifier 0, then data coding scheme 0x08, which selects UCS-2 text.
		pdu.write(0);
		pdu.write(0x08);
		// The seven-octet service-centre timestamp.
		pdu.write(new byte[] { 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0 }, 0, 7);
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// The user data length counts octets, which for UCS-2 text is two per character.
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		// pdus holds an Object array with one PDU, the form the SMS broadcast carries.
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu.toByteArray() });
	}
}
