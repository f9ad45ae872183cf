// Stand-in for the Odnoklassniki Android SDK's OkAuthType (not served by any registry).
package ru.ok.android.sdk.util;

public enum OkAuthType {
    NATIVE_SSO, WEBVIEW_OAUTH, ANY
}
