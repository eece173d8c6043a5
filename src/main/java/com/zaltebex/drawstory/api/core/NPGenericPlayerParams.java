/*
 * Gson request body for anonymous sign-in: device id, numeric platform and locale, named as the
 * fields.
 */
package com.zaltebex.drawstory.api.core;

public class NPGenericPlayerParams {
	private String deviceId;
	private int platform;
	private String locale;

	public NPGenericPlayerParams(String deviceId, int platform, String locale) {
		this.deviceId = deviceId;
		this.platform = platform;
		this.locale = locale;
	}
}
