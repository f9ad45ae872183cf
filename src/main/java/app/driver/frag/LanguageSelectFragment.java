/*
 * Lists the shared Language.LANGUAGES entries with a search filter and lets the user mark
 * languages by tapping and long-pressing them. Each item carries two flags, selected and changed.
 * A tap toggles selected only while changed is off, and a long press turns changed on for a
 * selected item or off again. After each change the adapter is notified so the rows redraw with
 * the new flags.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.driver.common.TransitionType;
import est.driver.items.Language;
import est.driver.items.LanguageListAdapter;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.List;

public class LanguageSelectFragment extends BaseFragment {

    ListView listView;
    LanguageListAdapter adapter;

    List<Language> languages;

    {
        languages = Language.LANGUAGES;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_select_language, container, false);

        TextWatcher filterListener = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter is assigned further down in onCreateView; the watcher only fires on
                // typing, which comes after that assignment.
                adapter.getSearchFilter().filter(s.toString());
            }
        };

        setupSearchBar(v, "ВЛАДЕНИЕ ЯЗЫКАМИ", "ПОИСК", filterListener);

        listView = (ListView) v.findViewById(R.id.listView);

        Typeface regularTypeFace = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        adapter = new LanguageListAdapter(getEstActivity(), languages, regularTypeFace, false);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Language item = (Language) parent.getItemAtPosition(position);
                // A changed item is locked: taps cannot unselect it until a long press clears
                // changed.
                if (!item.isChanged()) {
                    item.setSelected(!item.isSelected());
                }
                adapter.notifyDataSetChanged();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Language item = (Language) parent.getItemAtPosition(position);
                // Long press cycles: changed becomes not changed; selected and not changed becomes
                // changed; unselected items stay as they are.
                if (item.isChanged()) {
                    item.setChanged(false);
                } else {
                    if (item.isSelected()) {
                        item.setChanged(true);
                    }
                }
                adapter.notifyDataSetChanged();
                // Returning true consumes the long press so the regular click listener does not
                // also toggle the item.
                return true;
            }
        });

        return v;
    }

    @Override
    public BaseFragment newInstance() {
        return new LanguageSelectFragment();
    }

    @Override
    public void navigateBack() {
        hideSearchPanel();
        getEstActivity().showCreditCardsThen(TransitionType.Back, true);
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }
}
