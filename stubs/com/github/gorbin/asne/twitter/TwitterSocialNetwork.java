// Stand-in for ASNE's Twitter module (com.github.gorbin.asne, not served by any registry); see
// SocialNetwork for what it does.
package com.github.gorbin.asne.twitter;

import androidx.fragment.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

public class TwitterSocialNetwork extends SocialNetwork {
    public static final int ID = 1;

    public TwitterSocialNetwork(Fragment fragment, String consumerKey, String consumerSecret, String redirectURL) {
        // The keys and redirect URL are ignored, unlike in ASNE.
        super(fragment);
    }

    @Override
    public int getID() {
        return ID;
    }
}
