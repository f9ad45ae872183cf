/*
 * Shows the stored user profiles in a list and acts on each row. The adapter reports pin and
 * delete actions by row position through a listener, and a row tap marks that row selected. Each
 * change goes through ESTApp.instance.authClient, which holds the profile list. After a removal
 * the fragment saves the profiles and hands the adapter the list read back from authClient.
 * Deleting the profile that authClient reports as current also clears the "regScreenSavedData"
 * preferences and logs out first, with progress shown until the logout callback arrives.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.UserProfile;
import est.auth.callbacks.LogoutCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.items.ProfileListAdapter;
import est.driver.plus.R;
import est.driver.utils.FontProvider.FontFace;
import est.gui.controls.ClickableEmptySpaceListView;

public class ProfilesFragment extends BaseFragment {

    /**
     * Set in onCreateView and read by the listener callbacks and the item click handler, so both
     * are usable only after the view has been built.
     */
    ClickableEmptySpaceListView listView;
    ProfileListAdapter adapter;

    /**
     * Builds a fragment without arguments, which is enough because this class reads none.
     */
    public static ProfilesFragment newInstance7() {
        ProfilesFragment fragment = new ProfilesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_settings_profiles, container, false);

        listView = (ClickableEmptySpaceListView) view.findViewById(R.id.listView);

        Typeface fontLight = getEstActivity().getFontProvider().getTypeface(FontFace.PFSquareSansProLight);
        Typeface fontRegular = getEstActivity().getFontProvider().getTypeface(FontFace.PFSquareSansProRegular);

        // The adapter starts with the profile list as it is now. Deleting a profile other than the
        // current one passes the adapter a fresh list. Deleting the current profile does the same
        // once logout completes.
        adapter = new ProfileListAdapter(getEstActivity(), ESTApp.instance.authClient.getProfiles(), fontLight, fontRegular);
        adapter.setActionListener(new ProfileListAdapter.ProfileActionListener() {
            @Override
            public void onClearPin(int position) {
                // The position comes from the adapter's listener, so it indexes the adapter's own
                // rows. After toggle the whole profile list is saved and the rows are redrawn, so
                // the change shows at once.
                UserProfile profile = adapter.getItemAt(position);

                profile.toggle();
                ESTApp.instance.authClient.saveProfiles();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSetPin(int position) {
                // Both pin actions open the same screen with argument 3 and ignore the row
                // position.
                getEstActivity().showCountryListScreen(3, TransitionType.Standard);
            }

            @Override
            public void onChangePin(int position) {
                getEstActivity().showCountryListScreen(3, TransitionType.Standard);
            }

            @Override
            public void onDelete(int position) {
                final UserProfile profile = adapter.getItemAt(position);
                UserProfile currentProfile = ESTApp.instance.authClient.getProfile();

                // Profiles are matched by user id. When there is no current profile, every
                // deletion takes the plain branch below.
                boolean isCurrentProfile = currentProfile != null && profile.getUserId() == currentProfile.getUserId();

                // The active profile is logged out before it is removed
                if (isCurrentProfile) {
                    // commit writes synchronously, so the saved registration data is cleared
                    // before logout starts.
                    getEstActivity().getSharedPreferences("regScreenSavedData", Context.MODE_PRIVATE)
                            .edit()
                            .clear()
                            .commit();

                    // Progress stays on screen until one of the two callbacks below hides it.
                    showProgress();
                    // The profile is removed on success and on error alike. A failed logout still
                    // deletes the profile and refreshes the drawer.
                    ESTApp.instance.authClient.logout(false, new LogoutCallback() {
                        @Override
                        public void onSuccess() {
                            hideProgress();
                            // The drawer is refreshed before the profile is removed.
                            ESTApp.instance.navigator.refreshState();

                            ESTApp.instance.authClient.removeProfile(profile);
                            ESTApp.instance.authClient.saveProfiles();
                            adapter.setProfiles(ESTApp.instance.authClient.getProfiles());
                        }

                        @Override
                        public void onError(APIError error) {
                            hideProgress();
                            ESTApp.instance.navigator.refreshState();

                            ESTApp.instance.authClient.removeProfile(profile);
                            ESTApp.instance.authClient.saveProfiles();
                            adapter.setProfiles(ESTApp.instance.authClient.getProfiles());
                        }
                    });
                }
                else {
                    // No logout is needed here, so the removal happens at once: remove, persist,
                    // then rebuild the rows from the list read back.
                    ESTApp.instance.authClient.removeProfile(profile);
                    ESTApp.instance.authClient.saveProfiles();

                    adapter.setProfiles(ESTApp.instance.authClient.getProfiles());
                }
            }
        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every tapped row becomes the selected one, including the last row.
                adapter.setSelectedPosition((long) position);

                // The last row adds a new profile
                if (position == adapter.getCount() - 1) {
                    // For example, if getCount() is 4, only a tap on position 3 opens the email
                    // login, with a null argument and true. Positions 0 to 2 only change the
                    // selection.
                    getEstActivity().showEmailLoginForProfile(null, true, TransitionType.Standard);
                }
            }
        });

        return view;
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public void navigateBack() {
        // Returns to page 3 of the settings pager with a back transition.
        getEstActivity().showSettingsPager(3, TransitionType.Back);
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        return null;
    }
}
