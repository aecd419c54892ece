/*
 * bestId works out the id on its first call, under the class lock, and keeps it in a static field.
 * Later calls return that value without reading anything again, so the choice holds for the life
 * of the process even if the tracking setting changes. The lock also keeps two concurrent first
 * calls from creating two installation ids.
 */
package com.zalvotix.ads;

import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * The device id sent with requests, found once and cached: the advertising id unless tracking is
 * limited, else ANDROID_ID, else an id made once and kept in AdManager's files folder. It runs
 * while AdManager.initialize is still going on, so it reads AdManager's context without the check
 * for a finished initialisation.
 */
abstract class UDID {
    private static final String FILE_NAME = "udid";
    /**
     * Null until the first call fills it.
     */
    private static String bestId;

    static synchronized String bestId() {
        if (bestId == null) {
            AdvertisingId advertisingId = AdvertisingId.getAdvertisingId();
            // An empty advertising id also falls through to ANDROID_ID.
            if (advertisingId != null && !advertisingId.disabled && !TextUtils.isEmpty(advertisingId.id)) {
                bestId = advertisingId.id;
            } else {
                String androidId = Settings.Secure.getString(AdManager.getInstance().getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                bestId = !TextUtils.isEmpty(androidId) ? androidId : installationId();
            }
        }
        return bestId;
    }

    private static String installationId() {
        File file = new File(AdManager.getInstance().getFilesDir(), FILE_NAME);
        try {
            if (file.exists()) {
                // The buffer is sized to the file, and one read fills it.
                byte[] bytes = new byte[(int) file.length()];
                FileInputStream in = new FileInputStream(file);
                try {
                    int read = in.read(bytes);
                    // An empty file yields no id, so a new one is made and written over it.
                    if (read > 0) {
                        return new String(bytes, 0, read, "UTF-8");
                    }
                } finally {
                    in.close();
                }
            }
            // Written as UTF-8, so the next read gives back the same string.
            String id = UUID.randomUUID().toString();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(id.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return id;
        } catch (IOException e) {
            AdLog.w("Failed to keep the installation id", e);
            // On any I/O failure a random id is used unsaved; because bestId caches it, the id
            // stays stable only for this process.
            return UUID.randomUUID().toString();
        }
    }
}
