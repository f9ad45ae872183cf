// Stand-in for the Odnoklassniki Android SDK's OkAuthListener (not served by any registry).
package ru.ok.android.sdk;

public interface OkAuthListener extends OkListener {
    void onCancel(String error);
}
