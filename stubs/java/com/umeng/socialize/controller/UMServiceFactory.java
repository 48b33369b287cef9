/*
 * Stand-in for Umeng's legacy social SDK UMServiceFactory (com.umeng.socialize.controller), not the
 * real library: hands out one stand-in UMSocialService per descriptor.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> sServices = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = sServices.get(descriptor);
		if (service == null) {
			service = new UMSocialService();
			sServices.put(descriptor, service);
		}
		return service;
	}
}
