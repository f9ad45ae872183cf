// Stand-in for the Odnoklassniki Android SDK's OkListener (not served by any registry).
package ru.ok.android.sdk;

import org.json.JSONObject;

public interface OkListener {
    void onSuccess(JSONObject json);

    void onError(String error);
}
