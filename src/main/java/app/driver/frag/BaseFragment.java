/*
 * Base class for the app's fragments. Its getters read the session, GPS tracker, activity and
 * network connection from the shared ESTApp.instance each time they are called. Subclasses check
 * these results for null before use. It also gives subclasses empty hooks for menu changes and
 * messages, which they override as needed.
 */
package app.driver.frag;

import android.content.Context;
import android.os.Message;

import androidx.fragment.app.Fragment;

import app.driver.common.DriverConnection;
import app.driver.common.ResponseCallback;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.gps.storage.TripTracker;
import est.driver.items.MenuAdapter2;
import est.driver.json.BlankRequest;
import est.driver.user.Driver;

public abstract class BaseFragment extends Fragment
{
	public Driver getUserSession() {
		return ESTApp.instance.user;
	}

	public TripTracker getGpsState() {
		return ESTApp.instance.gpsReporter;
	}

	public ESTApp getApp() {
		return ESTApp.instance;
	}

	public ESTActivity getMainActivity() {
		return ESTApp.instance.getActivity();
	}

	public DriverConnection getNetworkManager() {
		return ESTApp.instance.organizationController;
	}

	/**
	 * With no connection, the callback's onFailure runs at once, so the caller still gets an
	 * answer instead of the request being dropped.
	 */
	public void sendRequest(BlankRequest request, ResponseCallback callback)
	{
		DriverConnection networkManager = getNetworkManager();
		if (networkManager == null)
		{
			callback.onFailure();
			return;
		}

		networkManager.sendCommand(request, callback);
	}

	public abstract CharSequence getTitle();

	public void onItemsChanged(Context app, MenuAdapter2.MenuItem2 taxometerItem)
	{

	}

	public void handleMessage(Message msg) {

	}
}
