// Stand-in for ASNE's OnLoginCompleteListener (com.github.gorbin.asne, not served by any registry).
package com.github.gorbin.asne.core.listener;

public interface OnLoginCompleteListener {
    void onLoginSuccess(int socialNetworkID);

    void onError(int socialNetworkID, String requestID, String errorMessage, Object data);
}
