// Stand-in for ASNE's VK module (com.github.gorbin.asne, not served by any registry); see
// SocialNetwork for what it does.
package com.github.gorbin.asne.vk;

import androidx.fragment.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

public class VkSocialNetwork extends SocialNetwork {
    public static final int ID = 5;

    public VkSocialNetwork(Fragment fragment, String key, String[] permissions) {
        // The key and permissions are ignored, unlike in ASNE.
        super(fragment);
    }

    @Override
    public int getID() {
        return ID;
    }
}
