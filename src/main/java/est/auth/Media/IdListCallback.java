/*
 * Callback handed a list of Long ids, or told via onEmpty that there are none.
 */
package est.auth.Media;

import java.util.ArrayList;

public interface IdListCallback {
    public void onIds(ArrayList<Long> list);
    public void onEmpty();
}
