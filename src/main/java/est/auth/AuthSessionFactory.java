/*
 * Builds every session as a DriverProfilePresenter, with the third constructor argument fixed to
 * false.
 */
package est.auth;

import android.content.Context;

import est.auth.Inner.cache.DriverProfilePresenter;

public class AuthSessionFactory {
    public static AuthSession create(Context context, Environment env, boolean useCache, boolean isDriver) {
        return new DriverProfilePresenter(context, env, false, useCache, isDriver);
    }
}
