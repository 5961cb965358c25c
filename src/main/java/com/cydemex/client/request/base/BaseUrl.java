package com.cydemex.client.request.base;

public class BaseUrl {
	public static final boolean DEBUG = true;

	/**
	 * Both branches use the same host, so DEBUG does not change the target. The system property
	 * cydemex.base_url, when set, points the app at another backend (a local one in runs and tests).
	 */
	public static final String BASE_URL = System.getProperty("cydemex.base_url",
			DEBUG?"https://api.lending-service.example":"https://api.lending-service.example");
	public static final String BASE_INIT_URL = BASE_URL + "/base/init";
	public static final String BASE_AREA_URL = BASE_URL + "/base/area";

}
