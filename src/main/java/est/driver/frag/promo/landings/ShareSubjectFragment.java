/*
 * Shows one landing subject (image, title, link host and score) and lets the user share its URL
 * through the system share chooser, Facebook's ShareDialog, the Odnoklassniki SDK, or VK and
 * Twitter through an ASNE SocialNetworkManager. newInstance puts the subject and title into the
 * arguments, and onCreateView reads them first. Successful shares are recorded in the activity's
 * promo item, keyed by subject id and network name. updateButtonStates disables the button for
 * each recorded network, and updateSharedNetworks redraws the row of active and inactive icons.
 * Both run on creation, on resume and after a VK or Twitter post. The host must be a
 * ShareActivity, and activity results must reach onActivityResult so the Odnoklassniki and
 * Facebook callbacks fire.
 */
package est.driver.frag.promo.landings;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.SocialNetworkManager;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnPostingCompleteListener;
import com.github.gorbin.asne.twitter.TwitterSocialNetwork;
import com.github.gorbin.asne.vk.VkSocialNetwork;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.ShareActivity;
import est.driver.items.promo.LandingContentItemSubject;
import est.driver.items.promo.LandingContentStore;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkAuthListener;
import ru.ok.android.sdk.OkListener;
import ru.ok.android.sdk.util.OkAuthType;

public class ShareSubjectFragment extends Fragment implements OnLoginCompleteListener, SocialNetworkManager.OnInitializationCompleteListener {

    /**
     * Assigned at the start of onCreateView from the arguments. Every handler below reads it, so
     * none may run before onCreateView.
     */
    private LandingContentItemSubject subject;
    private ImageButton facebookButton, vkButton, twitterButton, odnoklassnikiButton;
    protected Odnoklassniki shareClient;

    /**
     * Assigned near the end of onCreateView, after the Facebook callback is registered. The
     * callback reads it only when a share completes.
     */
    private LandingContentStore shareStats;
    private LinearLayout shareButtonsContainer;
    /**
     * Set by the token check and by the authorization callback. A tap either posts directly or
     * first requests authorization, depending on this flag.
     */
    private boolean odnoklassnikiLoggedIn;

    /**
     * Facebook sharing support.
     */
    private CallbackManager callbackManager;
    /**
     * The dialog reports results through callbackManager, which only hears of them when
     * onActivityResult forwards them.
     */
    private ShareDialog dialog;

    public void setupActionBar(View view, final String title) {
        TextView titleView = (TextView) view.findViewById(R.id.actionBarTitle);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setGravity(8388611);
        // The margins place the title 60dp from the left edge and 9dp from the top, which keeps it
        // clear of the back button.
        titleView.setLayoutParams(createBackButtonParams());
        titleView.setTextColor(getResources().getColor(R.color.color_text_hint));
        titleView.setTypeface(getTypeface());

        FrameLayout backAction = (FrameLayout) view.findViewById(R.id.ivBackButton);
        if (backAction != null) {
            backAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    private ViewGroup.LayoutParams createIconParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the right margin is non-zero, at 8dp, so neighbouring network icons are spaced
        // apart horizontally.
        params.setMargins(
                getEstActivity().dpToPx(0.0F),
                getEstActivity().dpToPx(0.0F),
                getEstActivity().dpToPx(8.0F),
                getEstActivity().dpToPx(0.0F)
        );
        return params;
    }

    private ViewGroup.LayoutParams createBackButtonParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(
                getEstActivity().dpToPx(60.0F),
                getEstActivity().dpToPx(9.0F),
                getEstActivity().dpToPx(0.0F),
                getEstActivity().dpToPx(0.0F)
        );
        return params;
    }

    /**
     * Instantiates a new ShareSubjectFragment fragment.
     */
    public static ShareSubjectFragment newInstance(LandingContentItemSubject notification, String title) {
        Bundle args = new Bundle();
        // These keys must match the ones read back in getTitleArg and getSubjectArg.
        args.putParcelable("LANDING_CONTENT_ITEM_SUBJECT", notification);
        args.putString("TITLE", title);
        ShareSubjectFragment instance = new ShareSubjectFragment();
        instance.setArguments(args);

        return instance;
    }

    public Typeface getTypeface() {
        return getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
    }

    private ESTActivity getEstActivity() {
        return ESTApp.instance.getActivity();
    }

    /**
     * Returns null on a malformed URL, and otherwise returns the host part of the subject's URL.
     */
    private String getLinkHost() {
        URL linkUrl;
        try {
            linkUrl = new URL(subject.getUrl());
        } catch (MalformedURLException e) {
            e.printStackTrace();

            return null;
        }

        return linkUrl.getHost();
    }

    private void shareToOdnoklassniki() {
        // The attachment is written with single quotes and then every ' is replaced with ", which
        // gives a JSON media list with one link entry. Any single quote inside the URL is
        // converted as well.
        String attachment = "{'media':[{'type':'link', 'url':'" + subject.getUrl() + "'}]}";
        attachment = attachment.replaceAll("'", "\"");
        shareClient.performPosting(getActivity(), attachment, false, null);
    }

    private OkAuthListener createOdnoklassnikiCallback() {
        OkAuthListener resultCallback = new OkAuthListener() {
            @Override
            public void onSuccess(JSONObject json) {
                odnoklassnikiLoggedIn = true;

                shareToOdnoklassniki();
            }

            @Override
            public void onError(String error) {
                // Error
                odnoklassnikiLoggedIn = false;
            }

            @Override
            public void onCancel(String error) {
                // Canceled
            }
        };

        return resultCallback;
    }

    private OkListener createOdnoklassnikiAuthCallback() {
        OkListener resultCallback = new OkListener() {
            @Override
            public void onSuccess(JSONObject json) {
                // onSuccess shared
                getEstActivity().getPromoItem().addSharedNetwork(subject.getId(), "odnoklassniki");
            }

            @Override
            public void onError(String error) {
                // Error
            }
        };

        return resultCallback;
    }

    private String getTitleArg() {
        return getArguments().getString("TITLE");
    }

    private LandingContentItemSubject getSubjectArg() {
        return getArguments().getParcelable("LANDING_CONTENT_ITEM_SUBJECT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_landing_subject_share_process, container, false);

        setupActionBar(view, getTitleArg());

        // Must come before any use of subject below, including the click listeners and the state
        // refreshes.
        subject = getSubjectArg();

        // Image.
        ImageView imvSubjectImage = (ImageView) view.findViewById(R.id.imvSubjectImage);
        // Loads the remote image into the view with a corner radius of 3.
        ESTApp.instance.getNotifier().loadRounded(subject.getImageUrl(), imvSubjectImage, 3);

        Typeface typeface = getTypeface();

        // Title.
        TextView txvTitle = (TextView) view.findViewById(R.id.txvSubjectTitle);
        txvTitle.setTypeface(typeface);
        txvTitle.setText(subject.getTitle());

        // EST promo.
        TextView txvEstPromo = (TextView) view.findViewById(R.id.txvSubjectEstPromo);
        txvEstPromo.setTypeface(typeface);
        txvEstPromo.setText(getLinkHost());

        // CTR.
        TextView txvCtr = (TextView) view.findViewById(R.id.txvSubjectCtr);
        txvCtr.setTypeface(typeface);
        // The subject's score is formatted into the same landing_crt_percent string the list rows
        // use.
        txvCtr.setText(String.valueOf(getResources().getString(R.string.landing_crt_percent, subject.getScore())));

        // STANDARD sharing.
        ImageButton standardShare = view.findViewById(R.id.imbShareToStandard);
        standardShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareLink(subject.getUrl());
            }
        });

        shareButtonsContainer = view.findViewById(R.id.llSharedSocialNetworksContainer);

        // Casts the host activity, so this fragment only works inside a ShareActivity.
        shareClient = ((ShareActivity) getActivity()).getSocialClient();

        // The token check answers asynchronously. Until it does the flag stays false, and a tap
        // requests authorization.
        shareClient.checkValidTokens(new OkListener() {
            @Override
            public void onSuccess(JSONObject json) {
                odnoklassnikiLoggedIn = true;
            }

            @Override
            public void onError(String error) {
                // Error
                odnoklassnikiLoggedIn = false;
            }
        });

        odnoklassnikiButton = (ImageButton) view.findViewById(R.id.imbShareToOdnoklassniki);
        odnoklassnikiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (odnoklassnikiLoggedIn) {
                    // Share directly.
                    shareToOdnoklassniki();
                } else {
                    // onSuccess or error will be tracked in the callback.
                    shareClient.requestAuthorization(getActivity(), "okauth://okYOUR_APP_ID", OkAuthType.ANY, "VALUABLE_ACCESS");
                }
            }
        });

        // Share to vkontakte.
        vkButton = view.findViewById(R.id.imbShareToVkontakte);
        // The VK and Twitter buttons share one listener, which tells them apart by view id.
        vkButton.setOnClickListener(shareClickListener);

        // Share to twitter.
        twitterButton = view.findViewById(R.id.imbShareToTwitter);
        twitterButton.setOnClickListener(shareClickListener);

        // Share to facebook.
        callbackManager = CallbackManager.Factory.create();
        // The dialog is created with this fragment, and the callback manager collects its result
        // once it is forwarded from onActivityResult.
        dialog = new ShareDialog(this);

        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                shareStats.addSharedNetwork(subject.getId(), "facebook");
            }

            @Override
            public void onError(FacebookException error) {
            }

            @Override
            public void onCancel() {
            }
        });

        facebookButton = (ImageButton) view.findViewById(R.id.imbShareToFacebook);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the dialog cannot show link content, the tap does nothing.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent content = new ShareLinkContent.Builder()
                                                      .setContentUrl(Uri.parse(subject.getUrl()))
                                                      .build();

                    dialog.show(content);
                }
            }
        });

        shareStats = getEstActivity().getPromoItem();

        // Reuses a manager fragment already registered under TAG, so re-creating this view does
        // not add a second one.
        socialManager = (SocialNetworkManager) getFragmentManager()
                                                   .findFragmentByTag(TAG);

        if (socialManager == null) {
            socialManager = new SocialNetworkManager();
            VkSocialNetwork vk = createVkProvider();
            socialManager.addSocialNetwork(vk);
            TwitterSocialNetwork twitter = createTwitterProvider();
            socialManager.addSocialNetwork(twitter);

            getFragmentManager().beginTransaction()
                    .add(socialManager, TAG)
                    .commit();
            // The fragment transaction commits asynchronously, so initialization finishes later
            // and is reported through onSocialNetworkManagerInitialized.
            socialManager.setOnInitializationCompleteListener(this);
        } else {
            // Manager already exists: register this fragment as the login listener again
            if (!socialManager.getInitializedSocialNetworks().isEmpty()) {
                List<SocialNetwork> providers = socialManager.getInitializedSocialNetworks();
                for (SocialNetwork provider : providers) {
                    provider.setOnLoginCompleteListener(this);
                }
            }
        }

        // Both refreshes need shareStats and all four buttons, so they come only after those are
        // assigned above.
        updateButtonStates();

        updateSharedNetworks();

        return view;
    }

    /**
     * Rebuilds the icon row from scratch, with shared networks first and then the rest. For
     * example, if only "twitter" is recorded, the row shows an active twitter icon followed by
     * inactive facebook, odnoklassniki and vkontatke icons.
     */
    private void updateSharedNetworks() {
        List<String> shared = shareStats.getSharedNetworks(subject.getId())
                                      .getNetworks();

        shareButtonsContainer.removeAllViews();

        for (String s : shared) {
            shareButtonsContainer.addView(createNetworkIcon(s, true));
        }

        for (String s : getNotSharedNetworks()) {
            shareButtonsContainer.addView(createNetworkIcon(s, false));
        }
    }

    /**
     * These four names must match the strings passed to addSharedNetwork and the cases in
     * createNetworkIcon and updateButtonStates.
     */
    private List<String> getNotSharedNetworks() {
        List<String> all = new ArrayList<>();
        all.add("facebook");
        all.add("odnoklassniki");
        all.add("twitter");
        all.add("vkontatke");

        List<String> currentShared = shareStats.getSharedNetworks(subject.getId())
                                             .getNetworks();

        for (String s : currentShared) {
            // remove(Object) drops the first equal entry, so a name recorded twice still leaves
            // the list correct.
            if (all.contains(s)) {
                all.remove(s);
            }
        }

        return all;
    }

    /**
     * A name with no matching case yields an ImageView with no image.
     */
    private View createNetworkIcon(String s, boolean isShared) {
        ImageView imageView = new ImageView(getActivity());

        imageView.setLayoutParams(createIconParams());

        if (isShared) {
            switch (s) {
                case "facebook":
                    imageView.setImageResource(R.drawable.shared_to_facebook_icon_active);

                    break;
                case "odnoklassniki":
                    imageView.setImageResource(R.drawable.shared_odnoklassniki_active);

                    break;
                case "vkontatke":
                    imageView.setImageResource(R.drawable.shared_vkontakte_icon_active);

                    break;
                case "twitter":
                    imageView.setImageResource(R.drawable.shared_to_twitter_icon_active);

                    break;
            }
        } else {
            switch (s) {
                case "facebook":
                    imageView.setImageResource(R.drawable.shared_facebook_icon_inactive);

                    break;
                case "odnoklassniki":
                    imageView.setImageResource(R.drawable.shared_odnoklassniki_icon_inactive);

                    break;
                case "vkontatke":
                    imageView.setImageResource(R.drawable.shared_vkontakte_icon_inactive);

                    break;
                case "twitter":
                    imageView.setImageResource(R.drawable.shared_twitter_icon_inactive);

                    break;
            }
        }

        return imageView;
    }

    private void enableFullscreen() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The system UI fullscreen flag is applied only on API 16 and above, and older versions
        // rely on the window flag alone.
        if (Build.VERSION.SDK_INT >= 16) {
            getEstActivity().findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        enableFullscreen();
    }

    /**
     * Maps the clicked button to an ASNE network id, with 0 left for any other view. The listener
     * reads socialManager only at click time, after onCreateView has set it.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int networkId = 0;
            switch (view.getId()) {
                case R.id.imbShareToVkontakte:
                    networkId = VkSocialNetwork.ID;
                    break;
                case R.id.imbShareToTwitter:
                    networkId = TwitterSocialNetwork.ID;
                    break;
            }
            SocialNetwork socialNetwork = socialManager.getSocialNetwork(networkId);

            // When the network is not connected, login is requested and onLoginSuccess then posts.
            // When it is connected, the link is posted at once.
            if (!socialNetwork.isConnected()) {
                if (networkId != 0) {
                    socialNetwork.requestLogin();
                } else {
                    Toast.makeText(getActivity(), "Wrong networking", Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                shareViaNetwork(socialNetwork.getID(), subject);
            }
        }
    };

    /**
     * Opens the system chooser with the link as plain text. No share is recorded, since no result
     * comes back from the chooser.
     */
    private void shareLink(String link) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        getActivity().startActivity(Intent.createChooser(sendIntent, "Поделиться ссылкой"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes on resume, so shares recorded while another activity was in front, such as an
        // Odnoklassniki post, show up.
        updateButtonStates();

        updateSharedNetworks();
    }

    /**
     * Only ever disables buttons and never re-enables them. Fresh buttons from each onCreateView
     * start enabled, and recorded networks then turn them off.
     */
    private void updateButtonStates() {
        int itemId = subject.getId();

        List<String> shared = shareStats.getSharedNetworks(itemId)
                                      .getNetworks();

        if (shared.size() > 0) {
            for (String network : shared) {
                switch (network) {
                    case "facebook":
                        facebookButton.setEnabled(false);
                        facebookButton.setBackgroundResource(R.drawable.share_to_facebook_inactive);

                        break;
                    case "odnoklassniki":
                        odnoklassnikiButton.setEnabled(false);
                        odnoklassnikiButton.setBackgroundResource(R.drawable.share_to_odnoklassniki_inactive);

                        break;
                    case "vkontatke":
                        vkButton.setEnabled(false);
                        vkButton.setBackgroundResource(R.drawable.share_to_vkontakte_inactive);

                        break;
                    case "twitter":
                        twitterButton.setEnabled(false);
                        twitterButton.setBackgroundResource(R.drawable.share_to_twitter_inactive);

                        break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code decides whether the result goes to the Odnoklassniki authorization
        // handler or to its posting handler. Every result is also forwarded to the Facebook
        // callback manager.
        if (Odnoklassniki.getInstance().isActivityRequestOAuth(requestCode)) {
            Odnoklassniki.getInstance().onAuthActivityResult(requestCode, resultCode, data, createOdnoklassnikiCallback());
        } else if (Odnoklassniki.getInstance().isActivityRequestViral(requestCode)) {
            Odnoklassniki.getInstance().onActivityResultResult(requestCode, resultCode, data, createOdnoklassnikiAuthCallback());
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // Social networking

    private SocialNetworkManager socialManager;
    /**
     * Twitter posts the link with an empty message, while every other network sends the subject's
     * description as the message.
     */
    private void shareViaNetwork(int networkId, LandingContentItemSubject subject) {
        Bundle postParams = new Bundle();
        postParams.putString("link", subject.getUrl());

        SocialNetwork socialNetwork = socialManager.getSocialNetwork(networkId);

        if (networkId == TwitterSocialNetwork.ID) {
            socialNetwork.requestPostLink(postParams, "", socialListener);
        } else {
            socialNetwork.requestPostLink(postParams, subject.getDescription(), socialListener);
        }
    }

    /**
     * The fragment tag used both to find and to add the shared SocialNetworkManager.
     */
    private static final String TAG = "SocialIntegrationMain.SOCIAL_NETWORK_TAG";
    /**
     * Posting errors are ignored. Only a success records the share and refreshes the UI.
     */
    private OnPostingCompleteListener socialListener = new OnPostingCompleteListener() {
        @Override
        public void onPostSuccessfully(int networkId) {
            onNetworkResult(networkId);
        }

        @Override
        public void onError(int networkId, String requestId, String message, Object data) {

        }
    };

    /**
     * Only VK and Twitter ids record a share here, but both refreshes run for any id.
     */
    private void onNetworkResult(int networkId) {
        switch (networkId) {
            case VkSocialNetwork.ID:
                shareStats.addSharedNetwork(subject.getId(), "vkontatke");

                break;
            case TwitterSocialNetwork.ID:
                shareStats.addSharedNetwork(subject.getId(), "twitter");

                break;
        }

        updateButtonStates();

        updateSharedNetworks();
    }

    @Override
    public void onSocialNetworkManagerInitialized() {
        List<SocialNetwork> providers = socialManager.getInitializedSocialNetworks();

        for (SocialNetwork provider : providers) {
            provider.setOnLoginCompleteListener(this);
        }
    }

    @Override
    public void onLoginSuccess(int networkId) {
        shareViaNetwork(networkId, subject);
    }

    @Override
    public void onError(int networkId, String requestId, String message, Object data) {
    }

    /**
     * Requests only the "wall" scope, which is used for posting to the user's wall.
     */
    private VkSocialNetwork createVkProvider() {
        String token = getString(R.string.vk_app_id);
        String scope = "wall";

        return new VkSocialNetwork(this, token, new String[]{scope});
    }

    private TwitterSocialNetwork createTwitterProvider() {
        // The key, secret and callback URL are read from string resources.
        String consumerKey = getString(R.string.com_twitter_sdk_android_CONSUMER_KEY);
        String consumerSecret = getString(R.string.com_twitter_sdk_android_CONSUMER_SECRET);
        String callBackURL = getString(R.string.com_twitter_sdk_android_CALLBACK_URL);

        return new TwitterSocialNetwork(this, consumerKey, consumerSecret, callBackURL);
    }
}
