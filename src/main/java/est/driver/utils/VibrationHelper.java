/*
 * Has no state or behaviour; the constructor ignores its context.
 */
package est.driver.utils;

import android.content.Context;

/**
 * Created by ESTApp with the other UI helpers; nothing calls it yet.
 */
public class VibrationHelper {

    public VibrationHelper(Context context) {
    }
}
