/*
 * Shows the signed-in user's profiles in a grid and reports the tapped one to a callback. The
 * static newInstance stores the previous profile in the arguments and the callback in a static
 * field shared by all instances, so the most recent call decides who is notified. onCreateView
 * loads the profiles before it builds the adapter. Tapping an entry that resolves to a profile
 * records it and notifies the callback; an entry without a profile opens the e-mail login screen
 * instead.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import est.auth.Inner.model.UserProfile;
import est.driver.ESTApp;
import app.driver.common.ProfileCallback;
import app.driver.common.TransitionType;
import est.driver.items.UserProfileAdapter;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.ArrayList;

public class UserProfileFragment extends BaseFragment {

    GridView servicesGrid;

    private UserProfile selectedProfile = null;
    private ArrayList<UserProfile> profiles = new ArrayList<>();
    /**
     * Static, so it outlives any one fragment and is replaced by each newInstance(UserProfile,
     * ProfileCallback) call; the no-argument newInstance leaves it as it was.
     */
    private static ProfileCallback listener;

    public static UserProfileFragment newInstance(UserProfile profile, ProfileCallback callback) {
        UserProfileFragment instance = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable("previousUserProfile", profile);
        instance.setArguments(args);
        listener = callback;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_select_user_profile, container, false);

        servicesGrid = (GridView) v.findViewById(R.id.gvAdditionalServices);

        readProfilesFromArgs();

        Typeface fontLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);

        final UserProfileAdapter adapter = new UserProfileAdapter(getEstActivity(), profiles, fontLight);
        servicesGrid.setAdapter(adapter);
        servicesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                UserProfile selectedProfile = adapter.getProfile(index);
                if (selectedProfile != null) {
                    // The outer field must be qualified because the local variable of the same
                    // name shadows it.
                    UserProfileFragment.this.selectedProfile = selectedProfile;
                    notifyListener(selectedProfile);
                } else {
                    // A null profile at the index leads to the e-mail login. The field passed in
                    // holds the argument profile, or the profile tapped most recently if there was
                    // one.
                    getEstActivity().showEmailLoginForProfile(UserProfileFragment.this.selectedProfile, false, TransitionType.Standard);
                }
            }
        });

        return v;
    }

    @Override
    public void applyActionBarPadding() {
        // Adds the action bar height, scaled by getOrientationFactor, to the current top padding;
        // each call adds it again on top of the last.
        servicesGrid.setPadding(servicesGrid.getPaddingLeft(), servicesGrid.getPaddingTop() + (int) (getActionBarHeight() * getOrientationFactor()), servicesGrid.getPaddingRight(), servicesGrid.getPaddingBottom());
    }

    private void readProfilesFromArgs() {
        Bundle b = getArguments();

        if (b != null) {
            selectedProfile = b.getParcelable("previousUserProfile");
        }

        // The profile list always comes from the auth client, not from the arguments, and replaces
        // the initial empty list.
        profiles = ESTApp.instance.authClient.getProfiles();
    }

    @Override
    public BaseFragment newInstance() {
        return new UserProfileFragment();
    }

    private void notifyListener(UserProfile profile) {
        if (listener != null) {
            listener.onProfileLoaded(profile);
        }
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }
}
