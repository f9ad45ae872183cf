/*
 * Callback told whether a permission was granted or denied.
 */
package est.driver.utils;

public interface PermissionListener {
    void onGranted();
    void onDenied();
}
