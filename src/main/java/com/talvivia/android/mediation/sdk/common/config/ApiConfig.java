package com.talvivia.android.mediation.sdk.common.config;

/**
 * config of HTTP API.
 */
public class ApiConfig {
	/**
	 * Public and non-final, so any code may reassign it at runtime.
	 */
	public static String BASE_URL = "http://api.adservice.example/";
}
