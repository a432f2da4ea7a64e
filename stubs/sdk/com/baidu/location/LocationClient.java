/*
 * Stand-in for Baidu's location SDK (not served by any registry). The position is the device's:
 * it reports what Android's LocationManager knows (last known fixes, then every update), so a run
 * sets the position through LocationManager.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		for (String provider : manager.getAllProviders()) {
			try {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					onLocationChanged(last);
				}
				manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			} catch (SecurityException | IllegalArgumentException e) {
				// provider not allowed or not present on this device
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		BDLocation bd = new BDLocation();
		bd.setLatitude(location.getLatitude());
		bd.setLongitude(location.getLongitude());
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(bd);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
