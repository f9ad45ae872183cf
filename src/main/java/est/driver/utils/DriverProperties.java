/*
 * Loads device, connection and service settings once from the driver.properties asset into a
 * lazily created, process-wide instance and exposes them through getters. A key is copied only
 * when it is present and non-empty, so an absent or blank key leaves its field null rather than an
 * empty string. The Context given to getInstance is used only by the call that creates the
 * instance; later calls get the same object whatever they pass.
 */
package est.driver.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DriverProperties {

    /**
     * All fields stay null for missing or empty keys, and also when the asset cannot be read,
     * because the IOException handler assigns nothing.
     */
    private String deviceId = null;
    private String deviceImei = null;
    private String loginIp = null;
    private Integer loginPort = null;
    private String serverIp = null;
    private Integer serverPort = null;
    private String tileServer = null;
    private String apiHost = null;
    private String restUrl = null;

    /**
     * volatile lets other threads see the fully built object once getInstance publishes it.
     */
    private static volatile DriverProperties instance = null;

    private DriverProperties(Context context) {
        InputStream in = null;

        Log.i("addr", "Trying to load application properties from \"/assets/driver.properties\" file...");

        try {
            in = context.getAssets().open("driver.properties");
            Properties properties = new Properties();
            properties.load(in);

            if (properties.containsKey("driver.mobile.device.id")
                    && properties.getProperty("driver.mobile.device.id").length() != 0) {
                deviceId = properties.getProperty("driver.mobile.device.id");
            }
            if (properties.containsKey("driver.mobile.device.imei")
                    && properties.getProperty("driver.mobile.device.imei").length() != 0) {
                deviceImei = properties.getProperty("driver.mobile.device.imei");
            }
            if (properties.containsKey("device.login.ip")
                    && properties.getProperty("device.login.ip").length() != 0) {
                loginIp = properties.getProperty("device.login.ip");
            }
            if (properties.containsKey("device.login.port")
                    && properties.getProperty("device.login.port").length() != 0) {
                // Integer.valueOf throws NumberFormatException for a non-numeric port; only
                // IOException is caught, so that exception leaves the constructor and getInstance,
                // instance stays null, and a later call tries again.
                loginPort = Integer.valueOf(properties.getProperty("device.login.port"));
            }
            if (properties.containsKey("device.server.ip")
                    && properties.getProperty("device.server.ip").length() != 0) {
                serverIp = properties.getProperty("device.server.ip");
            }
            if (properties.containsKey("device.server.port")
                    && properties.getProperty("device.server.port").length() != 0) {
                serverPort = Integer.valueOf(properties.getProperty("device.server.port"));
            }
            if (properties.containsKey("map.tiles.url")
                    && properties.getProperty("map.tiles.url").length() != 0) {
                tileServer = properties.getProperty("map.tiles.url");
            }
            if (properties.containsKey("track.api.host")
                    && properties.getProperty("track.api.host").length() != 0) {
                apiHost = properties.getProperty("track.api.host");
            }
            if (properties.containsKey("device.rest.url")
                    && properties.getProperty("device.rest.url").length() != 0) {
                restUrl = properties.getProperty("device.rest.url");
            }
            Log.i("addr", "Application properties were loaded successfully from \"/assets/driver.properties\" file.");
        }
        catch (IOException ex) {
            Log.w("anddr", "Some I/O problem with application properties file \"/assets/driver.properties\" occurred.");
        }
        finally {
            // The asset stream is closed in finally, after success or I/O failure alike; a failure
            // to close is only logged.
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (IOException ex) {
                Log.w("anddr", ex);
            }
        }
    }

    public static DriverProperties getInstance(Context context) {
        // Reading the volatile field once into a local lets the already-initialised path return
        // without taking the lock.
        DriverProperties properties = instance;
        if (properties == null) {
            synchronized (DriverProperties.class) {
                properties = instance;
                if (properties == null) {
                    // Double check for null in case instance was initialized already.
                    instance = properties = new DriverProperties(context);
                }
            }
        }
        return properties;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceImei() {
        return deviceImei;
    }

    public String getLoginIp() {
        return loginIp;
    }

    public Integer getLoginPort() {
        return loginPort;
    }

    public String getServerIp() {
        return serverIp;
    }

    public Integer getServerPort() {
        return serverPort;
    }

    public String getTileServer() {
        return tileServer;
    }

    public String getApiHost() {
        return apiHost;
    }

    /**
     * The given fixed address with its scheme, host and port replaced by device.rest.url, when
     * that key is set.
     */
    public String localUrl(String url) {
        return restUrl == null ? url : restUrl + url.replaceFirst("^[a-z]+://[^/]*", "");
    }
}
