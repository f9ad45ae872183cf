/*
 * Offers a fixed list of interface languages and checks the one whose code is stored under the
 * "lang" preference. On a tap it stores the chosen code under that same key, asks the app to apply
 * it and navigates back.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import est.driver.items.LanguageAdapter;
import est.driver.plus.R;

@Deprecated
public class LegacyLanguageFragment extends BaseFragment {

    ListView listView;
    LanguageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_sel_lang, container, false);

        listView = (ListView) v.findViewById(R.id.lvList);
        listView.setClickable(true);

        adapter = new LanguageAdapter(inflater);

        // Falls back to "default" when nothing is stored, which checks the first entry.
        String l = getPreferences().getString("lang", "default");

        // Each entry is checked when its code equals the stored value; an unknown stored code
        // leaves none checked.
        adapter.addLanguage(new LanguageAdapter.LanguageItem(getResources().getString(R.string.sellang_default), "default", l.equals("default")));
        adapter.addLanguage(new LanguageAdapter.LanguageItem("Русский", "ru", l.equals("ru")));
        adapter.addLanguage(new LanguageAdapter.LanguageItem("English", "en", l.equals("en")));
        adapter.addLanguage(new LanguageAdapter.LanguageItem("Português", "pt", l.equals("pt")));
        adapter.addLanguage(new LanguageAdapter.LanguageItem("Eesti", "et", l.equals("et")));
        adapter.addLanguage(new LanguageAdapter.LanguageItem("Монгол", "mn", l.equals("mn")));
        adapter.addLanguage(new LanguageAdapter.LanguageItem("Uzbek", "uz", l.equals("uz")));
        adapter.addLanguage(new LanguageAdapter.LanguageItem("čeština", "cs", l.equals("cs")));

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The item comes from the row view's tag, so each row built by the adapter must
                // carry a LanguageViewHolder as its tag.
                saveLanguage(((LanguageAdapter.LanguageViewHolder) view.getTag()).item);
            }

        });

        return v;
    }

    @Override
    public void applyActionBarPadding() {
        // The top margin grows by action bar height times orientation factor, truncated to int;
        // for example 56 × 1.0 adds 56. A zero result leaves the margin alone, and each call adds
        // to the current margin rather than setting it.
        int padding = (int) ((double) getActionBarHeight() * getOrientationFactor());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        if (padding != 0) {
            int t = padding;
            layoutParams.topMargin = layoutParams.topMargin + t;
        }
    }

    @Override
    public BaseFragment newInstance() {
        return new LegacyLanguageFragment();
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    void saveLanguage(LanguageAdapter.LanguageItem language) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("lang", language.code);
        // commit stores the code before applyLanguage runs below.
        editor.commit();

        getEstApp().applyLanguage();

        navigateBack();
    }
}
