/*
 * Every URL is built once, when the class loads, by appending a path to the base. The base value
 * must therefore end with a slash, and later changes to the properties have no effect.
 */
package com.dramerix.camadvisor.net;

/**
 * Backend addresses. The base URL comes from the system property "camadvisor.server", the
 * environment (0 online, 1 local, 2 test, 3 demo) from "camadvisor.environment".
 */
public class ServerConfig {

	private static final String BASE_URL = System.getProperty("camadvisor.server", "http://localhost:8080/");
	/**
	 * A non-numeric property makes parseInt throw during class initialization, so the first use of
	 * ServerConfig fails.
	 */
	public static final int environment = Integer.parseInt(System.getProperty("camadvisor.environment", "0"));
	/**
	 * Any value other than 0 counts as a test environment, including numbers outside the listed
	 * four.
	 */
	public static final boolean isTestEnvironment = environment != 0;

	public static final String userApiUrl = BASE_URL + "user/";
	public static final String COMMON_API_URL = BASE_URL + "common/";
	public static final String notifyUrl = BASE_URL + "notify/";
	public static final String customerApiUrl = BASE_URL + "customer/";
	public static final String BATCH_API_URL = BASE_URL + "batch/";
	public static final String messageApiUrl = BASE_URL + "message/";
	public static final String shopApiUrl = BASE_URL + "shop/";
	public static final String weekTargetApiUrl = BASE_URL + "target/";
	public static final String mockApiUrl = BASE_URL + "mock/";
	public static final String storeUrl = BASE_URL + "store/";
	public static final String detailUrl = BASE_URL + "testdrive/detail/";
}
