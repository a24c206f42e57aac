/*
 * Holds one lookup result: a status code, the IP it describes, city, region and country as both
 * code and name, and the coordinates. Every field is a String or a boxed type, so any value the
 * service leaves out stays null rather than becoming zero.
 */
package com.drabeza.hermes.sdk.bean;

/**
 * Where an IP address is, as the geolocation service tells it.
 */
public class Geolocation {

	/**
	 * Null when the answer carried no status; nothing in this class says which codes mean success.
	 */
	private Integer statusCode;
	private String ip;
	private String cityName;
	private String countryCode;
	private String countryName;
	private String regionCode;
	private String regionName;
	/**
	 * Latitude and longitude are Double, so a missing position reads as null, not as 0.0, which is
	 * a real point on the map.
	 */
	private Double latitude;
	private Double longitude;

	public Integer getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
}
