package com.cydemex.client.request.base;

public class BaseUrl {
	public static final boolean DEBUG = true;

	/**
	 * Both branches use the same host, so DEBUG does not change the target.
	 */
	public static final String BASE_URL = DEBUG?"https://api.lending-service.example":"https://api.lending-service.example";
	public static final String BASE_INIT_URL = BASE_URL + "/base/init";
	public static final String BASE_AREA_URL = BASE_URL + "/base/area";

}
