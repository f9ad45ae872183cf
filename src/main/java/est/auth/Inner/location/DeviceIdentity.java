/*
 * Builds and caches a per-profile device identifier in shared preferences. The identifier is the
 * Android ID, a dash, and an MD5 hex digest of the current time, so later calls for the same
 * profile return the stored string instead of a new one.
 */
package est.auth.Inner.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceIdentity {
    public synchronized static String getDeviceId(Context context, long profileId) {
        SharedPreferences savedData = context.getSharedPreferences("ESTSecurityHelperSavedData", 0);

        String deviceId = savedData.getString("est_user_profile_device_id_" + profileId, null);

        if (deviceId != null) {
            return deviceId;
        }

        String deviceSeed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (deviceSeed != null) {
            deviceSeed = deviceSeed.trim();
        } else {
            deviceSeed = "";
        }

        // Example: an Android ID of abc at time 1000 gives abc- followed by the 32-character MD5
        // hex of "1000"; with no Android ID the result starts with the dash.
        deviceSeed = deviceSeed + "-" + md5(Long.toString(System.currentTimeMillis()));

        deviceId = deviceSeed;

        // Profile 0 is never stored, so each call for it makes a new time-based id.
        if (profileId != 0) {
            SharedPreferences.Editor savedDataEditor = savedData.edit();
            savedDataEditor.putString("est_user_profile_device_id_" + profileId, deviceId);
            savedDataEditor.commit();
        }

        return deviceId;
    }

    public static String md5(String s) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();

            for (int i = 0; i < messageDigest.length; ++i) {
                // Masking with 0xFF turns each signed byte into 0 to 255, so %02x always gives two
                // hex digits and the result is 32 characters.
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException ex) {
            Log.w("gdfgd", "Can't create MD5 from string = " + s, ex);
            return "";
        }
    }
}
