/*
 * A BaseAdapter base class with a public Handler field that subclasses and callers share;
 * detachHandler sets it to null.
 */
package est.driver.items;

import android.os.Handler;
import android.widget.BaseAdapter;

public abstract class HandlerAdapter extends BaseAdapter {
    public Handler handler;

    public void detachHandler(){

        handler = null;
    }

}
