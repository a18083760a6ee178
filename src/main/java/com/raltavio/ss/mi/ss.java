/*
 * Hosts the game in one activity whose content view is an empty FrameLayout, hands itself to
 * UserInterface, PlatformLogic and VolumeMgr, and starts location updates if fine location is
 * already granted. Other code reaches the running activity through the static m_Instance, and
 * reads the last fix from the static Latitude and Longitude. A permission check stores its
 * callback and answers either at once or later from onRequestPermissionsResult. Each permission
 * result also retries the location updates, so granting location later starts them. Key presses go
 * to VolumeMgr first and only fall through to the framework when it declines them.
 */
package com.raltavio.ss.mi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * The game activity. Its content view is one FrameLayout that starts empty, so the web view that
 * MyHandler adds is child 0, and ss.WebView serves as both its id and its index.
 */
public class ss extends Activity implements LocationListener {
	/**
	 * Set in onCreate, so exitGame before any activity is created would dereference null; each new
	 * activity replaces the previous one here.
	 */
	public static ss m_Instance = null;
	public static final int WebView = 0;
	// The last location received from the GPS or network provider.
	public static double Latitude = 0;
	public static double Longitude = 0;

	/**
	 * Both permissions are requested together, and a denial of either one fails the whole check.
	 */
	private static final String[] PERMISSIONS = { Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION };
	private FrameLayout m_FrameLayout;
	/**
	 * Holds the callback of the latest checkPermission until the result arrives; a second call
	 * made before then replaces the first, so only the newer callback is answered.
	 */
	private PermissionCheckCallback m_PermissionCallback;

	public interface PermissionCheckCallback {
		void onPermissionCheckPass();
		void onPermissionCheckFailed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("sscq", "ss::onCreate");
		super.onCreate(savedInstanceState);
		m_Instance = this;
		m_FrameLayout = new FrameLayout(this);
		setContentView(m_FrameLayout);
		UserInterface.getInstance().setActivity(this);
		PlatformLogic.getInstance().setActivity(this);
		VolumeMgr.getInstance().init(this);
		// Does nothing without the location permission; onRequestPermissionsResult calls it again
		// after every result.
		requestLocationUpdates();
	}

	public FrameLayout GetFrameLayout() {
		return m_FrameLayout;
	}

	public static void exitGame() {
		Log.e("sscq", "ss::exitGame");
		// finish comes before the kill because nothing in this process runs after killProcess.
		m_Instance.finish();
		Process.killProcess(Process.myPid());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key; in the tests volume up and down are consumed even at
		// the limits, while other keys such as A fall through.
		if (VolumeMgr.getInstance().onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Answers at once when every permission is granted; otherwise the answer comes from
	 * onRequestPermissionsResult.
	 */
	public void checkPermission(PermissionCheckCallback callback) {
		m_PermissionCallback = callback;
		for (String permission : PERMISSIONS) {
			// The first missing permission requests the whole list again, including those already
			// granted; with audio granted and location not, both are asked for.
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				// The request code is not checked when the answer comes back.
				requestPermissions(PERMISSIONS, 0);
				return;
			}
		}
		callback.onPermissionCheckPass();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// This runs whatever was granted, and requestLocationUpdates checks the permission itself.
		requestLocationUpdates();
		// An empty result means the request was cancelled.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			m_PermissionCallback.onPermissionCheckPass();
		} else {
			m_PermissionCallback.onPermissionCheckFailed();
		}
	}

	private void requestLocationUpdates() {
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Zero minimum time and distance deliver every fix, and both providers report to this
		// activity, so whichever provider reported last sets the coordinates.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
	}

	@Override
	public void onLocationChanged(Location location) {
		Latitude = location.getLatitude();
		Longitude = location.getLongitude();
	}

	// These are abstract on older platforms, so they stay though nothing here needs them.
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
