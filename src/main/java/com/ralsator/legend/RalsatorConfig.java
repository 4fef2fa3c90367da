package com.ralsator.legend;

/**
 * The login-record server: its two addresses and the key of the requests' checksum.
 */
public class RalsatorConfig {

	public static final String getPlayerList = "http://record.ralsator.example/lastlogin/getPlayerList";
	public static final String pushforclient = "http://record.ralsator.example/lastlogin/pushforclient";
	/**
	 * Goes into every request checksum, so the server must hold the same key.
	 */
	public static final String md5key = "ralsator_record";
}
