/*
 * One WebService is created when the class loads, and every getWebService call returns it.
 */
package com.welmelio.buyer_3904.api;

public class WebServiceFactory {
	private static WebService webService = new WebService();

	public static WebService getWebService() {
		return webService;
	}
}
