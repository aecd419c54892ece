/*
 * Request describes one ad request and, once loaded, the ad it returned. load() posts app, device,
 * connection and location parameters to the ad API on a background AsyncTask, and parseResponse
 * fills layout, close-time and tracking fields from a JSON reply, or a VAST document from an XML
 * reply. The controller then gets requestLoaded on the main thread. For non-video types,
 * loadAdContent() fetches the content at adUrl and reports through contentLoaded. Lifecycle calls
 * such as impression, click and close fire the tracking URLs stored per event key, and the object
 * is Parcelable so its state can be rebuilt elsewhere.
 */
package com.zalvotix.ads;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public final class Request implements Parcelable {
	/**
	 * Both callbacks receive a null error on success and an Error value otherwise; each is
	 * delivered from onPostExecute.
	 */
	protected interface RequestLoadedListener {
		void requestLoaded(Request request, Error error);
		
		void contentLoaded(Request request, Error error);
	}

	/**
	 * writeToParcel never writes these three; both constructors rebuild deviceInfo and
	 * connectionInfo, while adController stays null on a rebuilt copy until setAdController is
	 * called, so its callbacks are dropped.
	 */
	private transient AdController adController;
	private transient DeviceInfo deviceInfo;
	private transient ConnectionInfo connectionInfo;

	private double lat;
	private double lng;
	/**
	 * Sent to the API as the "acc" parameter.
	 */
	private int accurancy;

	private String appId;

	private AdType adType;
	private String adUnitId;
	
	private String adUrl;
	private String adContent;
	private int width;
	private int height;
	private float density;
	private float maxUpscale;
	private float minDownscale;
	private boolean interceptTouches;
	private String clickUrl;
	/**
	 * Set from "auto_close" only when that value is not a Boolean, so it stays 0 on a fresh
	 * request otherwise.
	 */
	private int autoCloseTime;
	/**
	 * Defaults to -1; a Boolean "manual_close" maps true to 0 and false to -1.
	 */
	private int manualCloseTime;
	private File videoFile;
	/**
	 * Zero means no impression has been recorded yet; impression() uses this to fire at most once.
	 */
	private long impressionTimestamp;
	/**
	 * Only ever set from a parcel, where it holds SystemClock.elapsedRealtime() from the moment
	 * writeToParcel ran; a request that was never parcelled reports 0.
	 */
	private long requestSaveTimestamp;
	private VASTDocument vastDocument;

	/**
	 * 1 marks an old-version ad, -1 means the JSON reply had no "ad_version", and 0 is left for
	 * VAST replies.
	 */
	private int adVersion;

	private String adPlace;

	/**
	 * Maps an event key such as "click" or "impression" to the URLs fired for it.
	 */
	private HashMap<String, ArrayList<String>> trackingEvents;

	public Request() {
		// Runs before any field is set; later code also reads the app id, context and API URL from
		// this same AdManager singleton.
		AdManager.getInstance().mustBeInitialized();
		
		density = 1f;
		maxUpscale = 1f;
		minDownscale = 1f;
		interceptTouches = true;
		manualCloseTime = -1;
		
		trackingEvents = new HashMap<String, ArrayList<String>>();
		
		deviceInfo = new DeviceInfo();
		connectionInfo = new ConnectionInfo();
	}
	
	@SuppressWarnings("unchecked")
	protected Request(Parcel in) {
		// this() repeats the defaults and the AdManager check, then every field is overwritten;
		// Parcel is positional, so these reads must match writeToParcel's write order exactly.
		this();
		
		lat = in.readDouble();
		lng = in.readDouble();
		accurancy = in.readInt();
		adType = (AdType) in.readValue(AdType.class.getClassLoader());
		adUnitId = in.readString();
		adUrl = in.readString();
		adContent = in.readString();
		width = in.readInt();
		height = in.readInt();
		density = in.readFloat();
		maxUpscale = in.readFloat();
		minDownscale = in.readFloat();
		interceptTouches = in.readByte() != 0;
		clickUrl = in.readString();
		autoCloseTime = in.readInt();
		manualCloseTime = in.readInt();
		vastDocument = (VASTDocument) in.readValue(VASTDocument.class.getClassLoader());
		trackingEvents = (HashMap<String, ArrayList<String>>) in.readValue(HashMap.class.getClassLoader());
		impressionTimestamp = in.readLong();
		requestSaveTimestamp = in.readLong(); 
		adVersion = in.readInt();
		appId = in.readString();
		adPlace = in.readString();
		videoFile = (File) in.readSerializable();
		
		deviceInfo = new DeviceInfo();
		connectionInfo = new ConnectionInfo();
	}

	public Request setLatitude(double latitude) {
		lat = latitude;
		return this;
	}

	public Request setLongitude(double longitude) {
		lng = longitude;
		return this;
	}

	public Request setAccurancy(int accurancy) {
		this.accurancy = accurancy;
		return this;
	}

	public double getLatitude() {
		return lat;
	}

	public double getLongitude() {
		return lng;
	}

	public int getAccurancy() {
		return accurancy;
	}

	public Request setAppId(String appId) {
		this.appId = appId;
		return this;
	}

	public String getAppId() {
		return appId;
	}

	void setAdController(AdController adController) {
		this.adController = adController;
	}

	/**
	 * The app-id check runs synchronously on the caller's thread, so a missing id throws before
	 * any task starts; the fields are assigned before execute() so getParams can read them in the
	 * background.
	 */
	void load(AdType adType, String adUnitId, String adPlace) {
		if (TextUtils.isEmpty(AdManager.getInstance().getAppId()) && TextUtils.isEmpty(appId))
			throw new RuntimeException("App id was not set. Specify app id in res/xml/zalvotix.xml or with Request.setAppId() method");

		this.adPlace = adPlace;
		this.adType = adType;
		this.adUnitId = adUnitId;

		new AsyncTask<Void, Void, Error>() {
			@Override
			protected Error doInBackground(Void... none) {
				// Cleared again in onPostExecute, so isRequestLoading() is true for the whole
				// round trip.
				requestLoading = true;
				
				// Clause order matters: ClientProtocolException and ConnectTimeoutException are
				// both IOException subclasses, so they must come before the IOException clause to
				// get their own mapping; any other exception becomes SERVER_ERROR.
				try {
					if (ConnectionInfo.isConnected()) {
						HttpClient client = AdHttpClient.getClient();
						HttpPost post = new HttpPost(AdManager.getApiUrl());
						ArrayList<NameValuePair> params = getParams();
						
						AdHttpClient.logCurl(AdManager.getApiUrl(), params);
						
						// Parameters are sent as a UTF-8 form-encoded POST body.
						post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
						HttpResponse response = client.execute(post);

						return parseResponse(response);
					} else {
						AdLog.w("No network connection to execute ad request");
						return Error.NETWORK_ERROR;
					}
				} catch (ClientProtocolException e) {
					AdLog.w("Failed to load request - protocol exception", e);
					return Error.NETWORK_ERROR;
				} catch (ConnectTimeoutException e) {
					AdLog.w("Failed to load request - timeout", e);
					return Error.TIMEOUT;
				} catch (IOException e) {
					AdLog.w("Failed to load request - network error", e);
					return Error.NETWORK_ERROR;
				} catch (Exception e) {
					AdLog.w("Failed to load request failed to execute and parse", e);
					return Error.SERVER_ERROR;
				}
			}
			
			@Override
			protected void onPostExecute(Error result) {
				// Runs on the main thread; with no controller attached, the result is simply
				// discarded.
				requestLoading = false;
				if (adController != null)
					adController.requestLoaded(Request.this, result);
			}
		}.execute();
	}

	void loadAdContent() {
		// Video types return here without any contentLoaded callback; their content is reached
		// through the VAST document instead.
		if (adType.getMediaType() == MediaType.VIDEO_AD)
			return;
		
		new AsyncTask<Void, Void, Error>() {
			@Override
			protected Error doInBackground(Void... none) {
				contentLoading = true;
				
				if (ConnectionInfo.isConnected()) {
					HttpClient client = AdHttpClient.getClient();
					HttpResponse response = null;
					try {
						URL url = new URL(adUrl);
						// The URI is rebuilt from URL parts: an empty query is passed as null so
						// no bare "?" is added, and the fragment is always dropped.
						URI uri = URIUtils.createURI(
								url.getProtocol(), 
								url.getHost(), 
								url.getPort(), 
								url.getPath(),
								!TextUtils.isEmpty(url.getQuery()) ? url.getQuery() : null, 
										null);
						
						response = client.execute(new HttpGet(uri));
					} catch (Exception e) {
						AdLog.e("Failed to load ad content on url - " + adUrl, e);
						// Every failure to build the URI or execute the GET is reported to
						// tracking as status 408, whatever its real cause.
						loadingFailed(HttpURLConnection.HTTP_CLIENT_TIMEOUT);
						return Error.NETWORK_ERROR;
					} 
					
					// Only 200 counts as success; for example, a 404 fires loading_failed with
					// status_code=404 and returns SERVER_ERROR.
					if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
						try {
							adContent = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
							AdLog.i("Ad content loaded");
							loadingComplete();
							return null;
						} catch (Exception e) {
							AdLog.e("Failed to retrieve entity string - " + adUrl, e);
							loadingFailed(HttpURLConnection.HTTP_CLIENT_TIMEOUT);
							return Error.SERVER_ERROR;
						} 
					} else {
						AdLog.e("Server responded with status code " + response.getStatusLine().getStatusCode());
						loadingFailed(response.getStatusLine().getStatusCode());
						return Error.SERVER_ERROR;
					}
				} else {
					// Unlike the other failure paths, the offline case fires no loading_failed
					// tracking event.
					AdLog.w("No network connection to load ad content");
					return Error.NETWORK_ERROR;
				}
			}
			
			@Override
			protected void onPostExecute(Error error) {
				contentLoading = false;
				if (adController != null)
					adController.contentLoaded(Request.this, error);
			}
		}.execute();
	}

	void loadingComplete() {
		trackUrl("loading_complete");
	}

	/**
	 * The status code becomes a "status_code=NNN" query fragment appended to each URL registered
	 * for loading_failed.
	 */
	void loadingFailed(int responseCode) {
		trackUrl("loading_failed", new BasicNameValuePair("status_code",
				Integer.toString(responseCode)));
	}

	void impression() {
		// Fires only on the first call; the timestamp is wall-clock milliseconds. A VAST
		// impression URL, when present, replaces the "impression" tracking key entirely.
		if (impressionTimestamp == 0) {
			impressionTimestamp = new Date().getTime();
			if (vastDocument != null && 
					vastDocument.getInline() != null && 
					!TextUtils.isEmpty(vastDocument.getInline().getImpressionURL())) {
				TrackingManager.getInstance().track(vastDocument.getInline().getImpressionURL());
			} else
				trackUrl("impression");
		}
	}

	void impressionFailed() {
		// Unlike impression(), this has no once-only guard and fires on every call; a VAST error
		// URL takes precedence over the "impression_failed" key.
		if (vastDocument != null && 
				vastDocument.getInline() != null && 
				!TextUtils.isEmpty(vastDocument.getInline().getErrorURL())) {
			TrackingManager.getInstance().track(vastDocument.getInline().getErrorURL());
		} else
			trackUrl("impression_failed");
	}

	void close() {
		trackUrl("close");
	}

	void autoclose() {
		trackUrl("autoclose");
	}

	void click() {
		trackUrl("click");
	}
	
	boolean isOldVersion() {
		// Only an explicit ad_version of 1 counts as old; -1 and 0 do not.
		return adVersion == 1;
	}
	
	String getAdUrl() {
		// For VAST ads this returns the first media file's URL, otherwise the URL from the JSON
		// reply.
		if (getCurrentMediaFile() != null)
			return getCurrentMediaFile().getUrl();
		else
			return adUrl;
	}

	private void trackUrl(String key, NameValuePair... params) {
		if (trackingEvents.containsKey(key)) {
			ArrayList<String> urls = trackingEvents.get(key);
			for (int i = 0; i < urls.size(); i++) {
				String url = urls.get(i);
				if (params.length > 0)
					url += URLEncodedUtils.format(Arrays.asList(params), HTTP.UTF_8);

				TrackingManager.getInstance().track(url);
			}
		} else
			AdLog.v("No url to track event \"" + key + "\"");
	}

	/**
	 * Returns null on success. A 204 status or a missing entity means NO_FILL, and the first
	 * character picks the format: '{' for JSON, '<' for VAST XML. Anything else, including leading
	 * whitespace such as " {", yields SERVER_ERROR.
	 */
	private Error parseResponse(HttpResponse response) {
		try {
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT || response.getEntity() == null) {
				AdLog.v("No ad available");
				return Error.NO_FILL;
			} else {
				String content = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				
				if (TextUtils.isEmpty(content)) {
					AdLog.w("Received empty ad response");
					return Error.SERVER_ERROR;
				}
				if (content.charAt(0) == '{') {
					JSONObject jsonObject = new JSONObject(content);
					
					AdLog.v("Received JSON response");
					AdLog.logLongText(content);
					
					// An "error" key aborts before any field is set and maps to INVALID_REQUEST.
					if (jsonObject.has("error")) {
						AdLog.e("Received error " + ParseUtils.objToStr(jsonObject.get("error")));
						return Error.INVALID_REQUEST;
					}
					
					// When both keys exist, "ad" is used and "url" is ignored.
					if (jsonObject.has("ad")) {
						adUrl = ParseUtils.objToStr(jsonObject.get("ad"));
					} else if (jsonObject.has("url")) {
						adUrl = ParseUtils.objToStr(jsonObject.get("url"));
					}
					
					if (jsonObject.has("width")) 
						width = ParseUtils.objToInt(jsonObject.get("width"));
					if (jsonObject.has("height")) 
						height = ParseUtils.objToInt(jsonObject.get("height"));
					if (jsonObject.has("density")) 
						density = (float)ParseUtils.objToDouble(jsonObject.get("density"));
					if (jsonObject.has("max_upscale")) 
						maxUpscale = (float)ParseUtils.objToDouble(jsonObject.get("max_upscale"));
					if (jsonObject.has("min_downscale")) 
						minDownscale = (float)ParseUtils.objToDouble(jsonObject.get("min_downscale"));
					if (jsonObject.has("intercept_touches")) 
						interceptTouches = ParseUtils.objToBoolean(jsonObject.get("intercept_touches"));
					// Both spellings are read; the camelCase one is applied second, so it wins if
					// both are present.
					if (jsonObject.has("interceptTouches")) 
						interceptTouches = ParseUtils.objToBoolean(jsonObject.get("interceptTouches"));
					if (jsonObject.has("click_url")) 
						clickUrl = ParseUtils.objToStr(jsonObject.get("click_url"));
					if (jsonObject.has("auto_close") && !(jsonObject.get("auto_close") instanceof Boolean))
						autoCloseTime = ParseUtils.objToInt(jsonObject.get("auto_close"));
					// Numeric values are used as-is. When the int conversion throws
					// ClassCastException, a Boolean fallback is tried, and if that also fails the
					// previous value is kept.
					if (jsonObject.has("manual_close")) {
						try {
							manualCloseTime = ParseUtils.objToInt(jsonObject.get("manual_close"));
						} catch (ClassCastException e) {
							try {
								manualCloseTime = ParseUtils.objToBoolean(jsonObject.get("manual_close")) ? 
										0 : -1;
							} catch (Exception ignore) { }
						}
					}
					// Both keys are parsed, "traking" second, so its lists replace any same-named
					// events from "tracking".
					if (jsonObject.has("tracking")) 
						parseTracking(jsonObject, "tracking");
					if (jsonObject.has("traking")) 
						parseTracking(jsonObject, "traking");
					
					if (jsonObject.has("ad_version"))
						adVersion = ParseUtils.objToInt(jsonObject.get("ad_version"));
					else 
						adVersion = -1;
				} else if (content.charAt(0) == '<') {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new StringReader(content));
					
					AdLog.v("Received XML response");
					
					// A VAST reply without a version or an inline ad is rejected as SERVER_ERROR.
					vastDocument = VASTDocument.fromXML(parser);
					
					if (TextUtils.isEmpty(vastDocument.getVersion()) || vastDocument.getInline() == null)
						return Error.SERVER_ERROR;
					
					AdLog.logLongText("Received VAST: " + vastDocument.toString());
				} else {
					AdLog.w("Received string in response '" + content + "'");
					return Error.SERVER_ERROR;
				}
			}
		} catch (Exception e) {
			AdLog.e("Failed to parse ad response", e);
			return Error.SERVER_ERROR;
		}
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private void parseTracking(JSONObject jsonObject, String trackingKey) throws JSONException {
		// A non-object value is silently ignored. Each inner value must be a JSONArray, otherwise
		// JSONException propagates to parseResponse and becomes SERVER_ERROR, with earlier fields
		// already set.
		if (jsonObject.get(trackingKey) instanceof JSONObject) {
			JSONObject trackingJsonObject = jsonObject.getJSONObject(trackingKey);
			Iterator<String> keys = trackingJsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONArray urlsArray = trackingJsonObject.getJSONArray(key);
				ArrayList<String> urls = new ArrayList<String>();
				for (int i = 0; i < urlsArray.length(); i++) {
					urls.add(ParseUtils.objToStr(urlsArray.get(i)));
				}
				
				trackingEvents.put(key, urls);
			}
		}
	}
	
	private ArrayList<NameValuePair> getParams() {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		// Application Info
		
		String selectedAppId = TextUtils.isEmpty(appId) ? AdManager.getInstance().getAppId() : appId;
		nameValuePairs.add(new BasicNameValuePair("app_id", selectedAppId));

		nameValuePairs.add(new BasicNameValuePair("apiver", AdManager.getApiVersion()));
		nameValuePairs.add(new BasicNameValuePair("libplatform", "Android"));
		nameValuePairs.add(new BasicNameValuePair("libver", AdManager.getVersion()));
		nameValuePairs.add(new BasicNameValuePair("type", adType.getKey()));
		
		// Request Info
		
		nameValuePairs.add(new BasicNameValuePair("lat", Double.toString(lat)));
		nameValuePairs.add(new BasicNameValuePair("lon", Double.toString(lng)));
		nameValuePairs.add(new BasicNameValuePair("acc", Integer.toString(accurancy)));
		nameValuePairs.add(new BasicNameValuePair("ipv4", connectionInfo.getIpv4()));
		// IPv6 is sent only when it is non-empty and parses as an IPv6 address.
		if (!TextUtils.isEmpty(connectionInfo.getIpv6()) && InetAddressUtils.isIPv6Address(connectionInfo.getIpv6()))
			nameValuePairs.add(new BasicNameValuePair("ipv6", connectionInfo.getIpv6()));
		
		// Device Info
		
		nameValuePairs.add(new BasicNameValuePair("res", Integer.toString(deviceInfo.getScreenWidth()) + "x" + Integer.toString(deviceInfo.getScreenHeight())));
		nameValuePairs.add(new BasicNameValuePair("devicebrand", deviceInfo.getDeviceBrand()));
		nameValuePairs.add(new BasicNameValuePair("devicemodel", deviceInfo.getDeviceModel()));
		
		String id = UDID.bestId();
		if (!TextUtils.isEmpty(id))
			nameValuePairs.add(new BasicNameValuePair("device_id", id));
		
		nameValuePairs.add(new BasicNameValuePair("dev_density", Float.toString(deviceInfo.getDensity())));
		nameValuePairs.add(new BasicNameValuePair("locale", deviceInfo.getLocale()));
		nameValuePairs.add(new BasicNameValuePair("dev_width", Integer.toString(DIP.toDP(deviceInfo.getScreenWidth()))));
		nameValuePairs.add(new BasicNameValuePair("dev_height", Integer.toString(DIP.toDP(deviceInfo.getScreenHeight()))));
		
		// Connection Info
		
		if (!TextUtils.isEmpty(connectionInfo.getOperator()))
			nameValuePairs.add(new BasicNameValuePair("operator", connectionInfo.getOperator()));
		// The connection type is sent as its enum ordinal, so reordering ConnectionType constants
		// changes the value the server receives.
		nameValuePairs.add(new BasicNameValuePair("ct", Integer.toString(connectionInfo.getConnectionType().ordinal())));

		// Operating System Info
		
		nameValuePairs.add(new BasicNameValuePair("os", "Android"));
		nameValuePairs.add(new BasicNameValuePair("osversion", deviceInfo.getOSVersion()));
		nameValuePairs.add(new BasicNameValuePair("app_bundle", AdManager.getInstance().getContext().getPackageName()));
		// The installed-app list is attached only when application data gathering is enabled in
		// AdManager.
		if (AdManager.getInstance().isGatherApplicationDataEnabled())
			nameValuePairs.add(new BasicNameValuePair("apps[]", AdManager.getInstance().getAppIds()));
		
		if (!TextUtils.isEmpty(adPlace))
			nameValuePairs.add(new BasicNameValuePair("ad_place", adPlace));
		if (!TextUtils.isEmpty(adUnitId))
			nameValuePairs.add(new BasicNameValuePair("ad_unit_id", adUnitId));
		
		return nameValuePairs;
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}

	float getDensity() {
		return density;
	}

	float getMaxUpscale() {
		return maxUpscale;
	}

	float getMinDownscale() {
		return minDownscale;
	}

	boolean isInterceptTouches() {
		return interceptTouches;
	}

	String getClickUrl() {
		return clickUrl;
	}

	int getAutoCloseTime() {
		return autoCloseTime;
	}

	int getManualCloseTime() {
		return manualCloseTime;
	}

	HashMap<String, ArrayList<String>> getTrackingEvents() {
		return trackingEvents;
	}
	
	String getAdContent() {
		// Video types throw instead of returning content; callers must branch on the media type
		// first.
		if (adType.getMediaType() == MediaType.VIDEO_AD)
			throw new UnsupportedOperationException("Load video content using " + VASTDocument.class.getSimpleName());
		else
			return adContent;
	}
	
	VASTDocument getVastDocument() {
		return vastDocument;
	}
	
	boolean isContentLoading() {
		return contentLoading;
	}
	
	boolean isRequestLoading() {
		return requestLoading;
	}

	/**
	 * Neither flag is parcelled, so a rebuilt copy always reports false.
	 */
	private boolean contentLoading;
	private boolean requestLoading;

	/**
	 * Walks inline, then linear creative, then media files, returning the first media file or null
	 * when any level is absent or the list is empty.
	 */
	private VASTMediaFile getCurrentMediaFile() {
		if (vastDocument != null) {
			if (vastDocument.getInline() != null) {
				if (vastDocument.getInline().getCreative().getLinear() != null) {
					if (vastDocument.getInline().getCreative().getLinear().getMediaFiles().size() > 0) {
						return vastDocument.getInline().getCreative().getLinear().getMediaFiles().get(0);
					}
				}
			}
		}
		return null;
	}
	
	File getVideoFile() {
		return videoFile;
	}
	
	void setVideoFile(File videoFile) {
		this.videoFile = videoFile;
	}
	
	long getImpressionTimestamp() {
		return impressionTimestamp;
	}
	
	long getRequestSaveTimestamp() {
		return requestSaveTimestamp;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written to the parcel.
		return 0;
	}

	/**
	 * Used by Android to rebuild instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
		@Override
		public Request createFromParcel(Parcel in) { return new Request(in); }

		@Override
		public Request[] newArray(int size) { return new Request[size]; }
	};

	/**
	 * The write order must stay in step with the Parcel constructor; adding a field means adding
	 * it at the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeInt(accurancy);
		dest.writeValue(adType);
		dest.writeString(adUnitId);
		dest.writeString(adUrl);
		dest.writeString(adContent);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeFloat(density);
		dest.writeFloat(maxUpscale);
		dest.writeFloat(minDownscale);
		dest.writeByte((byte) (interceptTouches ? 1 : 0));
		dest.writeString(clickUrl);
		dest.writeInt(autoCloseTime);
		dest.writeInt(manualCloseTime);
		dest.writeValue(vastDocument);
		// The map of string keys to string lists is written with writeValue, and the constructor
		// reads it back the same way.
		dest.writeValue(trackingEvents);
		dest.writeLong(impressionTimestamp);
		// Stores the time of saving rather than the previously read value
		dest.writeLong(SystemClock.elapsedRealtime());
		dest.writeInt(adVersion);
		dest.writeString(appId);
		dest.writeString(adPlace);
		// File is Serializable, so it travels through writeSerializable and readSerializable.
		dest.writeSerializable(videoFile);
	}
}
