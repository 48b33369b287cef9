package com.ralbemex.net;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import java.io.IOException;

/**
 * The app's HTTP client: http and https, 30 s connect and read timeouts.
 * One client serves one request; close() releases its connections.
 */
public class ProxyHttpClient extends DefaultHttpClient {
	private static final int TIMEOUT = 30000;

	public ProxyHttpClient(Context context) {
		super();
		HttpConnectionParams.setConnectionTimeout(getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(getParams(), TIMEOUT);
		// https is registered through the plain SocketFactory form of Scheme, which takes both
		// the httpclient SSLSocketFactory and the older one Android's framework carries.
		getConnectionManager().getSchemeRegistry().register(
				new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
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
