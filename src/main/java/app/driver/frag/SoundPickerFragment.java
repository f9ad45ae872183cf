/*
 * Lets the user pick a sound for one of four kinds of order, chosen by the integer argument
 * "selectSoundScreenType" (1 to 4). The same number picks the header title when the view is built
 * and the preferences key when a row is tapped. The list shows the names of the files in the
 * "estsounds" asset folder, and the search bar filters it through the adapter. A tap hides the
 * search panel, stores the tapped item's label under the key, reloads the session's user sounds
 * and returns to page 0 of the settings pager.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.items.MelodyListAdapter;
import est.driver.plus.R;

import java.util.ArrayList;
import java.util.List;

public class SoundPickerFragment extends BaseFragment {

    /**
     * Set in readArguments. It stays 0 when there are no arguments, and 0 matches no case in
     * either switch, so the title keeps its initial value.
     */
    int screenType;

    ListView listView;

    MelodyListAdapter adapter;
    List<String> sounds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_settings_select_sound, container, false);

        // Must run before the title switch below, which depends on screenType.
        readArguments();

        String screenTitle = "";

        switch (screenType) {
            case 1:
                screenTitle = "ТЕКУЩИЕ ЗАКАЗЫ";
                break;
            case 2:
                screenTitle = "ПРЕДВАРИТЕЛЬНЫЕ ЗАКАЗЫ";
                break;
            case 3:
                screenTitle = "АВТОНАЗНАЧЕНИЕ ЗАКАЗОВ";
                break;
            case 4:
                screenTitle = "АВТОПРЕДЛОЖЕНИЕ ЗАКАЗОВ";
                break;
        }

        setupSearchBar(view, screenTitle, "ПОИСК", new TextWatcher() {
            // Each change filters through whatever adapter listView holds at that moment. The
            // other two callbacks do nothing.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((MelodyListAdapter)listView.getAdapter()).getSearchFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        listView = (ListView) view.findViewById(R.id.listView);

        adapter = new MelodyListAdapter(getEstActivity());
        sounds = new ArrayList<String>();

        // Sound names are the asset file names without their extension
        try {
            String[] files = getEstActivity().getAssets().list("estsounds");

            for (String file : files) {
                // Drops the last four characters, so "bell.wav" becomes "bell". A name shorter
                // than four characters, or a failure to list the folder, throws. The empty catch
                // then ends the loop and keeps the names already added, so the list may be empty.
                sounds.add(file.substring(0, file.length() - 4));
            }
        } catch (Exception e) {
        }

        adapter.setMelodies(sounds);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The search panel is hidden before applySound switches screens.
                        hideSearchPanel();
                        applySound(i);
                    }
                }
        );

        return view;
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    private void readArguments() {
        Bundle args = getArguments();

        if (args != null) {
            screenType = args.getInt("selectSoundScreenType");
        }
    }

    public void applySound(int position) {
        SharedPreferences.Editor e = ESTApp.instance.getPrefs().edit();

        String key = "";
        switch (screenType) {
            case 1:
                key = "sound_current";
                break;
            case 2:
                key = "sound_predv";
                break;
            case 3:
                key = "sound_auto_assignment";
                break;
            case 4:
                key = "sound_auto_offer";
                break;
        }

        // commit is synchronous, so loadUserSounds below reads the value just stored.
        e.putString(key, adapter.getItemAt(position).getLabel());
        e.commit();

        getEstApp().session.loadUserSounds(getEstApp());

        // Page 0 is also where navigateBack goes, so both a pick and a back press land in the same
        // place.
        getEstActivity().showSettingsPager(0, TransitionType.Back);
    }

    @Override
    public BaseFragment newInstance() {
        // Returns a fresh fragment with no arguments, so its screenType stays 0 unless arguments
        // are set later.
        SoundPickerFragment fragment = new SoundPickerFragment();
        return fragment;
    }

    @Override
    public void navigateBack() {
        getEstActivity().showSettingsPager(0, TransitionType.Back);
    }
}
