/*
 * Shows the stored sound for each of four kinds of order and opens the sound picker for one of
 * them. flButton1 to flButton4 call showSoundPicker with 1 to 4. These are the same numbers
 * SoundPickerFragment maps to its title and preferences key. refreshSoundValues shows the stored
 * value for each of those four keys. The values come from ESTApp.instance.getPrefs() when the view
 * is built, and nothing here updates them while the view stays on screen.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider.FontFace;

public class SoundSettingsFragment extends BaseFragment {

    public static boolean soundChanged;

    /**
     * Two headers plus eight title and eight value labels all get one regular typeface. Only
     * itemValue1 to itemValue4 receive text in this class.
     */
    TextView title1, title2;
    TextView itemTitle1, itemTitle2, itemTitle3, itemTitle4, itemTitle5, itemTitle6, itemTitle7, itemTitle8;
    TextView itemValue1, itemValue2, itemValue3, itemValue4, itemValue5, itemValue6, itemValue7, itemValue8;
    /**
     * Buttons 1 to 4 open the picker. flButton5 is looked up later, after the values have been
     * filled in.
     */
    FrameLayout flButton1, flButton2, flButton3, flButton4, flButton5;

    /**
     * Builds a fragment without arguments, which is enough because this class reads none.
     */
    public static SoundSettingsFragment newInstance8() {
        SoundSettingsFragment fragment = new SoundSettingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_settings_sound, container, false);

        title1 = (TextView) view.findViewById(R.id.title1);
        title2 = (TextView) view.findViewById(R.id.title2);

        itemTitle1 = (TextView) view.findViewById(R.id.itemTitle1);
        itemTitle2 = (TextView) view.findViewById(R.id.itemTitle2);
        itemTitle3 = (TextView) view.findViewById(R.id.itemTitle3);
        itemTitle4 = (TextView) view.findViewById(R.id.itemTitle4);
        itemTitle5 = (TextView) view.findViewById(R.id.itemTitle5);
        itemTitle6 = (TextView) view.findViewById(R.id.itemTitle6);
        itemTitle7 = (TextView) view.findViewById(R.id.itemTitle7);
        itemTitle8 = (TextView) view.findViewById(R.id.itemTitle8);

        itemValue1 = (TextView) view.findViewById(R.id.itemValue1);
        itemValue2 = (TextView) view.findViewById(R.id.itemValue2);
        itemValue3 = (TextView) view.findViewById(R.id.itemValue3);
        itemValue4 = (TextView) view.findViewById(R.id.itemValue4);
        itemValue5 = (TextView) view.findViewById(R.id.itemValue5);
        itemValue6 = (TextView) view.findViewById(R.id.itemValue6);
        itemValue7 = (TextView) view.findViewById(R.id.itemValue7);
        itemValue8 = (TextView) view.findViewById(R.id.itemValue8);

        flButton1 = (FrameLayout) view.findViewById(R.id.flButton1);
        flButton2 = (FrameLayout) view.findViewById(R.id.flButton2);
        flButton3 = (FrameLayout) view.findViewById(R.id.flButton3);
        flButton4 = (FrameLayout) view.findViewById(R.id.flButton4);

        // One regular typeface from the activity's font provider is applied to every label,
        // headers included.
        Typeface fontRegular = getEstActivity().getFontProvider().getTypeface(FontFace.PFSquareSansProRegular);

        title1.setTypeface(fontRegular);
        title2.setTypeface(fontRegular);
        itemTitle1.setTypeface(fontRegular);
        itemTitle2.setTypeface(fontRegular);
        itemTitle3.setTypeface(fontRegular);
        itemTitle4.setTypeface(fontRegular);
        itemTitle5.setTypeface(fontRegular);
        itemTitle6.setTypeface(fontRegular);
        itemTitle7.setTypeface(fontRegular);
        itemTitle8.setTypeface(fontRegular);
        itemValue1.setTypeface(fontRegular);
        itemValue2.setTypeface(fontRegular);
        itemValue3.setTypeface(fontRegular);
        itemValue4.setTypeface(fontRegular);
        itemValue5.setTypeface(fontRegular);
        itemValue6.setTypeface(fontRegular);
        itemValue7.setTypeface(fontRegular);
        itemValue8.setTypeface(fontRegular);

        // The button number and the picker type match: button 1 opens type 1, and so on through
        // button 4 and type 4.
        flButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCurrentSound();
            }
        });

        flButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPredvSound();
            }
        });

        flButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAssignmentSound();
            }
        });

        flButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOfferSound();
            }
        });

        // Runs only after every value label has been found. It is the only call here, so the
        // labels show the preferences as they were when the view was created.
        refreshSoundValues();

        flButton5 = (FrameLayout) view.findViewById(R.id.flButton5);
        flButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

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

    /**
     * Reads the same four keys that SoundPickerFragment.applySound writes for types 1 to 4. A key
     * that was never written shows "Default".
     */
    private void refreshSoundValues() {
        SharedPreferences preferences = ESTApp.instance.getPrefs();

        // For example, after "bell" is picked for type 1, the label shows "bell" the next time
        // this view is built.
        itemValue1.setText(preferences.getString("sound_current", "Default"));
        itemValue2.setText(preferences.getString("sound_predv", "Default"));
        itemValue3.setText(preferences.getString("sound_auto_assignment", "Default"));
        itemValue4.setText(preferences.getString("sound_auto_offer", "Default"));
    }

    private void selectCurrentSound() {
        // Type 1 gives the picker the title for current orders and the key "sound_current".
        getEstActivity().showSoundPicker(1, TransitionType.Standard);
    }

    private void selectPredvSound() {
        // Type 2 gives the picker the key "sound_predv", the one read into itemValue2.
        getEstActivity().showSoundPicker(2, TransitionType.Standard);
    }

    private void selectAssignmentSound() {
        // Type 3 gives the picker the key "sound_auto_assignment", the one read into itemValue3.
        getEstActivity().showSoundPicker(3, TransitionType.Standard);
    }

    private void selectOfferSound() {
        // Type 4 gives the picker the key "sound_auto_offer", the one read into itemValue4.
        getEstActivity().showSoundPicker(4, TransitionType.Standard);
    }

    @Override
    public BaseFragment newInstance() {
        return null;
    }
}
