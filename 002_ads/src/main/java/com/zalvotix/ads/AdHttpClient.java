/*
 * Builds Apache HttpClient instances and writes request parameters to the log as a curl command.
 * getClient makes a new client on each call with a 15-second connect timeout, a 60-second read
 * timeout, a user agent built from the Android release, and http and https schemes on ports 80 and
 * 443. logCurl affects only log output and sends no request.
 */
package com.zalvotix.ads;

import android.net.Uri;
import android.os.Build;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

abstract class AdHttpClient {

    static HttpClient getClient() {
	final HttpParams params = new BasicHttpParams();
	// Set the timeout in milliseconds until a connection is established.
	// The default value is zero, that means the timeout is not used.
	int timeoutConnection = 15000;
	HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
	// Set the default socket timeout (SO_TIMEOUT)
	// in milliseconds which is the timeout for waiting for data.
	int timeoutSocket = 60000;
	HttpConnectionParams.setSoTimeout(params, timeoutSocket);
	params.setParameter(CoreProtocolPNames.USER_AGENT, "Android " + Build.VERSION.RELEASE);

	final SchemeRegistry registry = new SchemeRegistry();
	registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

	// SingleClientConnManager manages one connection, so each returned client should serve one
	// request at a time.
	@SuppressWarnings("deprecation")
	final ClientConnectionManager ccm = new SingleClientConnManager(params, registry);

	return new DefaultHttpClient(ccm, params);
    }
    
    /**
     * Uri.Builder percent-encodes every name and value into the query; for example, pairs a=1 and
     * b="x y" log curl --data "a=1&b=x%20y" followed by the url. Output goes through logLongText,
     * so it is subject to its VERBOSE check.
     */
    static void logCurl(final String url, final List<NameValuePair> params) {
    	final Uri.Builder builder = new Uri.Builder().path(url);
    	for (final NameValuePair pair : params) {
    		builder.appendQueryParameter(pair.getName(), pair.getValue());
    	}
    	final Uri uri = builder.build();
    	
    	AdLog.logLongText("curl --data \"" + uri.getQuery() + "\" " + url);
    }

}
