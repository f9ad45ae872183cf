/*
 * Collects positions from the Android LocationManager through three channels: GPS updates every
 * second, network updates, and raw NMEA sentences parsed by NmeaParser. GPS and NMEA positions
 * reach the primary consumer through deliver. Network positions, and the last known network
 * position, go to the secondary consumer. start must run before any listener fires, because it
 * stores the consumers and registers the listeners; stop unregisters the same listener instances.
 */
package est.driver.gps;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import est.driver.ESTApp;
import app.driver.common.AppState;

public class LocationSource {

	/**
	 * Gate for parsed NMEA fixes. It stays false until a parsed fix with an accuracy other than 50
	 * arrives, then stays true until start runs again.
	 */
	boolean active = false;

	NmeaParser nmeaParser = new NmeaParser();

	LocationConsumer primaryCallback = null;

	LocationConsumer secondaryCallback = null;

	public void start(Context context, LocationConsumer gpsConsumer,
			LocationConsumer networkConsumer) {
		this.primaryCallback = gpsConsumer;
		this.secondaryCallback = networkConsumer;

		this.active = false;

		registerListeners(context);
	}

	void registerListeners(Context context) {
		// Parse NMEA

		nmeaParser.setListener(new LocationConsumer() {
			public void onFix(TrackPoint location) {
				// Parsed fixes with an accuracy of exactly 50 are dropped only until the first
				// other value has been seen. After that, every parsed fix is delivered.
				if (active || location.accuracy != 50) {
					active = true;
					deliver(location);
				}
			}
		});

		// Activate listeners

		LocationManager loc = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Without a location service nothing is registered, and the NMEA parser only has its
		// listener set.
		if (loc == null) {
			return;
		}

		try {
			// Each registration sits in its own try, so one failing call does not prevent the
			// later registrations.
			loc.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
					gpsListener);
		} catch (Exception e) {
			com.flurry.android.e.a(context, e);
		}

		try {
			loc.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
					networkListener);
		} catch (Exception e) {
			com.flurry.android.e.a(context, e);
		}

		try {
			Location prefetch = loc
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (prefetch != null) {
				// Hands the cached network position to the secondary consumer right away, so a
				// position exists before the first update arrives.
				secondaryCallback.onFix(new TrackPoint(prefetch, ESTApp.getUtilsHolder().currentTime()));
			}
		} catch (Exception e) {
			com.flurry.android.e.a(context, e);
		}

		try {
			loc.addNmeaListener(nmeaListener);
		} catch (Exception e) {
			com.flurry.android.e.a(context, e);
		}
	}

	public void stop(Context context) {
		LocationManager loc = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (loc == null) {
			return;
		}
		try {
			loc.removeUpdates(gpsListener);
		} catch (Exception e) {
			com.flurry.android.e.a(context, e);
		}
		try {
			loc.removeUpdates(networkListener);
		} catch (Exception e) {
			com.flurry.android.e.a(context, e);
		}
		try {
			loc.removeNmeaListener(nmeaListener);
		} catch (Exception e) {
			com.flurry.android.e.a(context, e);
		}
	}

	public final LocationListener gpsListener = new LocationListener() {

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onLocationChanged(Location location) {

			// GPS fixes with an accuracy below 30 have it divided by 5: for example, 20 becomes 4,
			// which passes GpsManager.isValid's limit of 9. Fixes at 30 or above keep their value.
			if (location.getAccuracy() < 30) {
				location.setAccuracy(location.getAccuracy() / 5f);
				AppState.selectedIndex++;
			}

			deliver(new TrackPoint(location, ESTApp.getUtilsHolder().currentTime()));
		}
	};

	public final LocationListener networkListener = new LocationListener() {

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onLocationChanged(Location location) {

			Log.i("anddr", "GPS onLocationChanged NETWORK" + " lat="
					+ location.getLatitude() + " lon=" + location.getLongitude()
					+ " acc=" + location.getAccuracy());

			// Network fixes bypass deliver and go only to the secondary consumer.
			if (secondaryCallback != null) {
				secondaryCallback.onFix(new TrackPoint(location, ESTApp.getUtilsHolder().currentTime()
				));
			}
		}
	};

	GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {
		public void onNmeaReceived(long timestamp, String nmea) {
			try {
				// A sentence whose numbers fail to parse is skipped instead of ending the callback
				// with an exception.
				nmeaParser.parse(nmea);
			} catch (NumberFormatException e) {
				System.out.println("NumberFormatException GPSInput");
			}

		}
	};

	private void deliver(TrackPoint loc) {
		if (primaryCallback != null) {
			primaryCallback.onFix(loc);
		}
	}

}
