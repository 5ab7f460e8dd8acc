/*
 * Loads a properties file from a filesystem path with Apache Commons Configuration and copies its
 * keys into fields with getters and setters. All reading happens once, in the constructor; after
 * that the fields change only through the setters. A failure while loading or reading is printed
 * and stops the copying, leaving the remaining fields null or 0. cid is never read from the file
 * and is set only through setCid.
 */
package com.tordevo.cobepa.bec;

import java.io.File;

import org.apache.commons.configuration.PropertiesConfiguration;

public class ConfigHandler {

	/**
	 * Used only inside the constructor.
	 */
	private PropertiesConfiguration config;
	private String mqttbrokerUrl;
	private String aaa_username;
	private String aaa_password;
	private String aaaUci;
	private String dcsEndpointaddress;
	private String ddsDdcRoot;
	private int aaaServiceIdDds;
	private int aaaServiceIdDcs;
	private String aaaEndpointaddress;
	private int cid;
	private String mqttbrokerUser;
	private String trustStorePath;

	public String getTrustStorePath() {
		return trustStorePath;
	}

	public void setTrustStorePath(String trustStorePath) {
		this.trustStorePath = trustStorePath;
	}

	/**
	 * Stored in the constructor but not read again by any method shown.
	 */
	private String properties_path;

	/**
	 * Keys are copied in order, so the first exception stops the rest: if aaa.serviceid_dds is
	 * missing or not a number, getInt throws and aaa.serviceid_dcs, trustStorePath and
	 * mqttbroker.user stay unset.
	 */
	public ConfigHandler(String properties_path) {

		try {
			this.properties_path = properties_path;
			config = new PropertiesConfiguration();
			config.setFile(new File(properties_path));
			config.load();

			// getString returns null for an absent key, so a missing string key leaves its field
			// null without stopping the constructor.
			this.setMqttbrokerUrl(this.config.getString("mqttbroker.url"));
			this.setAAAUsername(this.config.getString("aaa.username"));
			this.setAAAPassword(this.config.getString("aaa.password"));
			this.setAaaUci(this.config.getString("aaa.uci"));
			this.setAaaEndpointaddress(this.config
					.getString("aaa.endpointaddress"));
			this.setDcsEndpointaddress(this.config
					.getString("dcs.endpointaddress"));
			this.setDdsDdcRoot(this.config.getString("dds.ddc_root"));
			// Unlike getString, getInt with no default throws when the key is absent or its value
			// does not convert to an int.
			this.setAaaServiceIdDds(this.config.getInt("aaa.serviceid_dds"));
			this.setAaaServiceIdDcs(this.config.getInt("aaa.serviceid_dcs"));
			this.setTrustStorePath(this.config.getString("trustStorePath"));
			this.setMqttbrokerUser(this.config.getString("mqttbroker.user"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stays 0 unless setCid is called.
	 */
	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getMqttbrokerUser() {
		return mqttbrokerUser;
	}

	public void setMqttbrokerUser(String mqttbrokerUser) {
		this.mqttbrokerUser = mqttbrokerUser;
	}

	public String getMqttbrokerUrl() {
		return mqttbrokerUrl;
	}

	public void setMqttbrokerUrl(String mqttbrokerUrl) {
		this.mqttbrokerUrl = mqttbrokerUrl;
	}

	public String getAAAUsername() {
		return aaa_username;
	}

	public void setAAAUsername(String aaa_username) {
		this.aaa_username = aaa_username;
	}

	public String getAAAPassword() {
		return aaa_password;
	}

	public void setAAAPassword(String aaa_password) {
		this.aaa_password = aaa_password;
	}

	public String getAaaUci() {
		return aaaUci;
	}

	public void setAaaUci(String aaaUci) {
		this.aaaUci = aaaUci;
	}

	public String getAaaEndpointaddress() {
		return aaaEndpointaddress;
	}

	public void setAaaEndpointaddress(String aaaEndpointaddress) {
		this.aaaEndpointaddress = aaaEndpointaddress;
	}

	public String getDcsEndpointaddress() {
		return dcsEndpointaddress;
	}

	public void setDcsEndpointaddress(String dcsEndpointaddress) {
		this.dcsEndpointaddress = dcsEndpointaddress;
	}

	public String getDdsDdcRoot() {
		return ddsDdcRoot;
	}

	public void setDdsDdcRoot(String ddsDdcRoot) {
		this.ddsDdcRoot = ddsDdcRoot;
	}

	public int getAaaServiceIdDcs() {
		return aaaServiceIdDcs;
	}

	public void setAaaServiceIdDcs(int aaaServiceIdDcs) {
		this.aaaServiceIdDcs = aaaServiceIdDcs;
	}

	public int getAaaServiceIdDds() {
		return aaaServiceIdDds;
	}

	public void setAaaServiceIdDds(int aaaServiceIdDds) {
		this.aaaServiceIdDds = aaaServiceIdDds;
	}

}
