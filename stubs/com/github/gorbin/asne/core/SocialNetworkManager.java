// Stand-in for ASNE's SocialNetworkManager (com.github.gorbin.asne, not served by any registry):
// the headless fragment that holds the networks and tells its listener once it is created.
package com.github.gorbin.asne.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SocialNetworkManager extends Fragment {
    private final List<SocialNetwork> networks = new ArrayList<>();
    private OnInitializationCompleteListener listener;

    public void addSocialNetwork(SocialNetwork network) {
        // This stub makes no duplicate-id check; getSocialNetwork returns the first network added
        // with an id.
        networks.add(network);
    }

    public SocialNetwork getSocialNetwork(int id) {
        for (SocialNetwork network : networks) {
            if (network.getID() == id) {
                return network;
            }
        }
        throw new IllegalStateException("Social network with id = " + id + " not found");
    }

    public List<SocialNetwork> getInitializedSocialNetworks() {
        return isAdded() ? networks : new ArrayList<SocialNetwork>();
    }

    public void setOnInitializationCompleteListener(OnInitializationCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener != null) {
            listener.onSocialNetworkManagerInitialized();
        }
    }

    public interface OnInitializationCompleteListener {
        void onSocialNetworkManagerInitialized();
    }
}
