package com.ralbemex.net;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;

/**
 * The app's HTTP client: DefaultHttpClient's http and https schemes; Utility.createHttpClient
 * sets its timeouts.
 * One client serves one request; close() releases its connections.
 */
public class ProxyHttpClient extends DefaultHttpClient {
	public ProxyHttpClient(Context context) {
		super();
	}

	/**
	 * Executes the request. Runtime failures of the client (such as a request without a host)
	 * come out as IOException, like network failures.
	 */
	public HttpResponse executeSafely(HttpUriRequest request) throws IOException {
		try {
			return execute(request);
		} catch (RuntimeException e) {
			throw new IOException(e.toString(), e);
		}
	}

	/**
	 * Shuts the connection manager down, closing its connections.
	 */
	public void close() {
		getConnectionManager().shutdown();
	}
}
