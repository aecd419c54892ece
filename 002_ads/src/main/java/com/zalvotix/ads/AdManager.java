package com.zalvotix.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This is a class for AdUnits's settings.
 */
public class AdManager {

    /**
     * Selects the server and API version returned by getApiUrl() and getApiVersion().
     */
    private static ServerApi CURRENT_API = ServerApi.PROD_ZALVOTIX;

    protected enum ServerApi {
	TEST_SEBBIA("http://test.devstudio.example:12345/", "2"), TEST_ZALVOTIX("http://test.api.adnetwork.example", "2"), PROD_ZALVOTIX(
		"https://api.adnetwork.example", "2");

	private ServerApi(final String server, final String apiVersion) {
	    this.server = server;
	    this.apiVersion = apiVersion;
	}

	private String server;
	private String apiVersion;
    };

    /**
     * SDK's version
     */
    private static final String LIBRARY_VERSION = "34";

    /**
     * AdManager instance
     */
    private static AdManager instance;

    /**
     * If is initialized/
     */
    private boolean initialized;

    /**
     * Application context
     */
    private Context context;

    /**
     * Save app Id
     */
    private String appId;

    private boolean gatherApplicationData;

    /**
     * Is the folder where will be written all cache files
     */
    private File cacheDir;

    /**
     * Is the folder where will be written all files, but except cache files
     */
    private File filesDir;

    /**
     * Installed apps ids
     */
    private String appIds;

    private int googlePlayServicesVersion;

    /**
     * Created lazily on the first call. Later calls return the same instance.
     */
    public static AdManager getInstance() {

	if (instance == null) {
	    instance = new AdManager();
	}

	return instance;
    }

    private AdManager() {
    }

    /**
     * This method must be called before start of work with SDK.
     * 
     * @param context
     *            Application context
     */
    public void initialize(final Context context) {

	// A repeated call after a successful one is a no-op; a call that failed part-way may be repeated.
	if (initialized) {
	    AdLog.d(this.getClass().getSimpleName() + " was already initialized");
	    return;
	}

	if (context == null) {
	    throw new RuntimeException("Context cannot be null");
	}

	// Only the application context is kept, so the caller's Activity is not retained.
	this.context = context.getApplicationContext();

	initFolders();

	// Cache UDID
	new AsyncTask<Void, Void, String>() {
	    protected String doInBackground(Void... params) {
		String udid = null;
		try {
		    udid = UDID.bestId();
		} catch (Exception e) {
		    AdLog.e("Failed to get UDID - ", e);
		}
		return udid;
	    };

	    @Override
	    protected void onPostExecute(String udid) {
		super.onPostExecute(udid);
		if (udid == null) {
		    AdLog.e("Failed to get device id");
		}
	    }
	}.execute();

	// Read xml
	readXML();

	VideoCache.getInstance().flushCache();

	// Throws SecurityException if either permission is missing from the manifest.
	checkPermission("android.permission.INTERNET");
	checkPermission("android.permission.ACCESS_NETWORK_STATE");

	try {
	    // An id of 0 means the resource is absent. Any failure leaves the version at 0.
	    final int resourceId = context.getResources().getIdentifier("google_play_services_version", "integer",
		    context.getPackageName());
	    if (resourceId != 0) {
		googlePlayServicesVersion = context.getResources().getInteger(resourceId);
	    }
	} catch (Throwable ignored) {
	}

	// Set last, so mustBeInitialized() callers throw until every step above has succeeded.
	initialized = true;
    }

    /**
     * Set log level for SDK logging
     * 
     * @see LogLevel
     */
    public void setLogLevel(final LogLevel logLevel) {
	// Requires initialization. A level set here overrides one read from zalvotix.xml.
	mustBeInitialized();
	if (logLevel == null) {
	    throw new RuntimeException("logLevel cannot be null");
	}

	AdLog.LOG_LEVEL = logLevel;
    }

    /**
     * Check current log level
     * 
     * @return current Log level
     * @see LogLevel
     */
    public LogLevel getLogLevel() {
	return AdLog.LOG_LEVEL;
    }

    /**
     * Library version
     * 
     * @return Current Library version
     */
    public static String getVersion() {
	return LIBRARY_VERSION;
    }

    /**
     * Get application Id
     * 
     * @return application Id
     */
    public String getAppId() {
	mustBeInitialized();
	return this.appId;
    }

    /**
     * Enable\Disable logging. true by default
     * 
     * @param loggingEnabled
     *            true - enable, false - disable
     */
    public void setLogEnabled(final boolean loggingEnabled) {
	AdLog.ENABLED = loggingEnabled;
    }

    /**
     * Check is logging enabled.
     * 
     * @return true if enabled, false - disabled.
     */
    public boolean isLogEnabled() {
	return AdLog.ENABLED;
    }

    public boolean isInitialized() {
	return this.initialized;
    }

    /**
     * Enable AdUnit to collect application's data.
     */
    public void setGatherApplicationsData(final boolean gatherApplicationsData) {
	this.gatherApplicationData = gatherApplicationsData;
    }

    /**
     * Check is gathering applications' data enabled.
     * 
     * @return true - enabled, false - disabled.
     */
    public boolean isGatherApplicationDataEnabled() {
	return this.gatherApplicationData;
    }

    static String getApiVersion() {
	return CURRENT_API.apiVersion;
    }

    /**
     * The system property "zalvotix.api.url", when set, points the SDK at another ad server.
     */
    static String getApiUrl() {
	return System.getProperty("zalvotix.api.url", CURRENT_API.server);
    }

    // Internal methods and getters/setters

    Context getApplicationContext() {
	return this.context;
    }

    File getFilesDir() {
	return this.filesDir;
    }

    File getCacheDir() {
	return this.cacheDir;
    }

    /**
     * Get list of all installed applications Ids
     * 
     * @return list of applications UID (com.example.yourapp)
     * @see List
     */
    String getAppIds() {
	mustBeInitialized();
	// Cached after the first call, e.g. "apps[]=com.a&apps[]=com.b". On failure an empty string is
	// cached and never retried.
	if (appIds == null) {
	    final ArrayList<String> names = new ArrayList<String>();
	    try {
		final List<ApplicationInfo> all = this.getContext().getPackageManager()
			.getInstalledApplications(0);
		for (final ApplicationInfo info : all) {
		    names.add("apps[]=" + info.packageName);
		}
		appIds = TextUtils.join("&", names);
	    } catch (final Exception e) {
		appIds = new String();
	    }

	}
	return appIds;
    }

    Context getContext() {
	mustBeInitialized();
	return this.context;
    }

    int getGooglePlayServicesVersion() {
	return googlePlayServicesVersion;
    }

    /** Prepares application's directories */
    private void initFolders() {
	try {
	    // Prefers external cache storage, then internal. cacheDir stays null if neither exists,
	    // but filesDir is always set.
	    File dir = context.getExternalCacheDir();
	    if (dir != null) {
		cacheDir = new File(dir, "zalvotix/");
	    } else {
		// Fall back to internal cache when external storage is unavailable
		dir = context.getCacheDir();
		if (dir != null)
		    cacheDir = new File(dir, "zalvotix/");
	    }

	    filesDir = new File(context.getFilesDir(), "zalvotix/files/");

	    if (cacheDir != null) {
		// File.delete() removes only an empty directory, so a cache folder with files survives
		// here.
		if (cacheDir.exists()) {
		    cacheDir.delete();
		}
		cacheDir.mkdirs();
	    }
	    filesDir.mkdirs();
	} catch (final Exception e) {
	    throw new RuntimeException("Failed to initialize cache/files directory - " + e.getMessage());
	}
    }

    /**
     * Reads zalvotix.xml settings file, if one is exist
     */
    private void readXML() {
	int id = 0;

	try {
	    id = context.getResources().getIdentifier("zalvotix", "xml", context.getPackageName());
	} catch (final Exception e) {
	    AdLog.v("/res/xml/zalvotix.xml not found");
	}

	if (id != 0) {
	    final XmlResourceParser xpp = context.getResources().getXml(id);
	    try {
		// The first next() moves past START_DOCUMENT. Each TEXT event is applied to the most
		// recent start tag.
		xpp.next();
		int eventType = xpp.getEventType();
		String lastTag = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
		    if (eventType == XmlPullParser.START_TAG) {
			lastTag = xpp.getName();
		    } else if (eventType == XmlPullParser.TEXT) {
			final String value = xpp.getText();

			// Recognised tags are app_id, enabled and level. Level values are case-insensitive,
			// and an unknown value leaves the level unchanged.
			if (lastTag.equalsIgnoreCase("app_id")) {
			    appId = value;
			}

			if (lastTag.equalsIgnoreCase("enabled")) {
			    AdLog.ENABLED = ParseUtils.objToBoolean(value);
			}

			if (lastTag.equalsIgnoreCase("level")) {
			    
			    if (value.equalsIgnoreCase("verbose")) {
				AdLog.LOG_LEVEL = LogLevel.VERBOSE;
			    }
			    if (value.equalsIgnoreCase("info")) {
				AdLog.LOG_LEVEL = LogLevel.INFO;
			    }
			    if (value.equalsIgnoreCase("debug")) {
				AdLog.LOG_LEVEL = LogLevel.DEBUG;
			    }
			    if (value.equalsIgnoreCase("warning")) {
				AdLog.LOG_LEVEL = LogLevel.WARNING;
			    }
			    if (value.equalsIgnoreCase("error")) {
				AdLog.LOG_LEVEL = LogLevel.ERROR;
			    }
			}
		    }
		    eventType = xpp.next();
		}
	    } catch (final Exception e) {
		throw new RuntimeException("Failed to parse /res/xml/zalvotix.xml - " + e.getMessage());
	    } finally {
		xpp.close();
	    }
	}
    }

    /**
     * Checks if SDK has been initialized, throws an exception if it's not
     */
    void mustBeInitialized() {
	if (!isInitialized()) {
	    // E.g. "SDK was not initialized. Call AdManager.initialize(Context context) before using
	    // AdManager".
	    throw new IllegalStateException("SDK was not initialized. Call " + AdManager.this.getClass().getSimpleName()
		    + ".initialize(Context context) before using " + AdManager.this.getClass().getSimpleName());
	}
    }

    private void checkPermission(final String permissionName) {
	final int res = context.checkCallingOrSelfPermission(permissionName);
	if (res == PackageManager.PERMISSION_DENIED) {
	    throw new SecurityException("Permission " + permissionName
		    + " is required. Make sure that following line is in AndroidManifest.xml \"<uses-permission android:name=\""
		    + permissionName + "\" />\"");
	}
    }
}
