/*
 * Callback that receives a user profile once it has been loaded.
 */
package app.driver.common;

import est.auth.Inner.model.UserProfile;

public interface ProfileCallback {
    void onProfileLoaded(UserProfile userProfile);
}
