/*
 * Holds identity values fixed at construction; only referrer can change afterwards, through its
 * setter. The getters return the stored values unchanged, and getIMEI and getReceive_push are the
 * two whose names differ from their fields.
 */
package com.drabeza.hermes.sdk.bean;

import java.util.Map;

/**
 * The device and app identity sent with every request, as plain Gson JSON (mid=...), so the field
 * names are the wire format. Built by DeviceInformation and cached by MIDDao.
 */
public class MID {

	private String openUDID;
	private String appVersion;
	private String country;
	private String imei;
	/**
	 * Primitive, so it is false unless the constructor says otherwise and is always written, never
	 * left out.
	 */
	private boolean homolog;
	private String language;
	private String device;
	private String sdkVersion;
	private String systemName;
	private String systemVersion;
	private String timezone;
	private String manufacturer;
	private String webViewUserAgent;
	private String odin1;
	/**
	 * Not a constructor argument; it stays null until setReferrer is called.
	 */
	private String referrer;
	private String email;
	private String msisdn;
	private String carrier;
	/**
	 * Named receive_push, unlike its neighbours: with plain Gson the JSON key is exactly
	 * receive_push, and being boxed, a null value is left out under Gson's default settings.
	 */
	private Boolean receive_push;
	/**
	 * Kept by reference, so later changes to the caller's map show up in the serialized MID.
	 */
	private Map<String, String> userDetails;

	public MID(String openUDID, String appVersion, String country, String imei, boolean homolog, String language,
			String device, String sdkVersion, String systemName, String systemVersion, String timezone,
			String manufacturer, String webViewUserAgent, String odin1, String msisdn, String carrier,
			Boolean receivePush, Map<String, String> userDetails) {
		this.openUDID = openUDID;
		this.appVersion = appVersion;
		this.country = country;
		this.imei = imei;
		this.homolog = homolog;
		this.language = language;
		this.device = device;
		this.sdkVersion = sdkVersion;
		this.systemName = systemName;
		this.systemVersion = systemVersion;
		this.timezone = timezone;
		this.manufacturer = manufacturer;
		this.webViewUserAgent = webViewUserAgent;
		this.odin1 = odin1;
		this.msisdn = msisdn;
		this.carrier = carrier;
		// The camelCase parameter lands in the snake_case field, so the JSON key follows the
		// field, not the parameter.
		this.receive_push = receivePush;
		this.userDetails = userDetails;
	}

	public String getOpenUDID() {
		return openUDID;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getCountry() {
		return country;
	}

	public String getIMEI() {
		return imei;
	}

	public boolean isHomolog() {
		return homolog;
	}

	public String getLanguage() {
		return language;
	}

	public String getDevice() {
		return device;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public String getSystemName() {
		return systemName;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public String getTimezone() {
		return timezone;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getWebViewUserAgent() {
		return webViewUserAgent;
	}

	public String getOdin1() {
		return odin1;
	}

	public String getReferrer() {
		return referrer;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	public String getEmail() {
		return email;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public String getCarrier() {
		return carrier;
	}

	public Boolean getReceive_push() {
		return receive_push;
	}

	public Map<String, String> getUserDetails() {
		return userDetails;
	}
}
