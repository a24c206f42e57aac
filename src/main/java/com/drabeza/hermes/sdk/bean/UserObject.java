/*
 * Every field is a String, a boxed type, a map or a scenario object, so an unset one is null and
 * left out of the body. Most fields can only be written, while userDetails, scenario and
 * externalMediaPartnerId can be read. scenario and externalMediaPartnerId have no setter, so they
 * can only be filled by something that writes fields directly, such as the JSON reader parsing GET
 * user.
 */
package com.drabeza.hermes.sdk.bean;

import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;

import java.util.Map;

/**
 * The Hermes user: the install and update body and the answer of GET user, in snake_case JSON.
 * Unset fields are left out of the body.
 */
public class UserObject {

	private String applicationId;
	private String pushToken;
	private String campaignId;
	private String facebookId;
	private String openUdid;
	private String appVersion;
	private String countryId;
	private String imei;
	/**
	 * Boxed so it can stay null and be left out, but setHomolog takes a primitive, so once set it
	 * is never null again.
	 */
	private Boolean homolog;
	private String language;
	private String device;
	private String sdkVersion;
	private String systemName;
	private String systemVersion;
	private String timezone;
	private String manufacturer;
	private String webViewUserAgent;
	private String odin1;
	private String referrer;
	private String email;
	private String msisdn;
	private String carrier;
	/**
	 * Unlike homolog, the setter takes a Boolean, so a caller can clear it back to null and drop
	 * it from the body.
	 */
	private Boolean receivePush;
	/**
	 * Set by reference: the caller's map is the very one serialized and returned by
	 * getUserDetails.
	 */
	private Map<String, String> userDetails;
	/**
	 * Has no setter here; it gets a value only when the object is filled from the server's answer.
	 */
	private ScenarioV2 scenario;
	/**
	 * Also has no setter, so getExternalMediaPartnerId returns null on any UserObject built
	 * through the setters.
	 */
	private String externalMediaPartnerId;

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public void setOpenUdid(String openUdid) {
		this.openUdid = openUdid;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setHomolog(boolean homolog) {
		this.homolog = homolog;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setWebViewUserAgent(String webViewUserAgent) {
		this.webViewUserAgent = webViewUserAgent;
	}

	public void setOdin1(String odin1) {
		this.odin1 = odin1;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setReceivePush(Boolean receivePush) {
		this.receivePush = receivePush;
	}

	public Map<String, String> getUserDetails() {
		return userDetails;
	}

	public void setUserDetails(Map<String, String> userDetails) {
		this.userDetails = userDetails;
	}

	public ScenarioV2 getScenario() {
		return scenario;
	}

	public String getExternalMediaPartnerId() {
		return externalMediaPartnerId;
	}
}
