/*
 * Minimal Android service: starting it only logs and sets a flag, and every bind returns the same
 * empty LocalBinder.
 */
package est.driver.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class TaxoService extends Service {

    public TaxoService() {
    }

    boolean started = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("TaxoService", "onStartCommand " + startId);

        // Both branches return START_STICKY; the flag only tells the first start from repeats, and
        // neither does any work.
        if (started) return START_STICKY;
        started = true;

        return START_STICKY;
    }

    public class LocalBinder extends Binder {

    }

    private final LocalBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("TaxoService", "onBind");

        return binder;
    }
}
