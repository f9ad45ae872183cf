// Stand-in for ASNE's SocialNetwork (com.github.gorbin.asne, not served by any registry): no
// social network can be reached here, so a network is never connected, and logging in or
// posting reports "not available" to the listener's onError.
package com.github.gorbin.asne.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnPostingCompleteListener;

public abstract class SocialNetwork {
    private static final String REQUEST_LOGIN = "SocialNetwork.REQUEST_LOGIN";
    private static final String REQUEST_POST_LINK = "SocialNetwork.REQUEST_POST_LINK";
    private static final String NOT_AVAILABLE = "not available";

    protected final Fragment fragment;
    private OnLoginCompleteListener loginListener;

    protected SocialNetwork(Fragment fragment) {
        this.fragment = fragment;
    }

    public abstract int getID();

    public boolean isConnected() {
        return false;
    }

    public void setOnLoginCompleteListener(OnLoginCompleteListener listener) {
        loginListener = listener;
    }

    public void requestLogin() {
        if (loginListener != null) {
            loginListener.onError(getID(), REQUEST_LOGIN, NOT_AVAILABLE, null);
        }
    }

    public void requestPostLink(Bundle bundle, String message, OnPostingCompleteListener listener) {
        listener.onError(getID(), REQUEST_POST_LINK, NOT_AVAILABLE, null);
    }
}
