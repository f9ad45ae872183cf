/*
 * Lists external navigation apps passed in the arguments, with a search filter, and lets the user
 * pick the default one. Tapping an installed app toggles it as default, saves the choice through
 * the app's external navigator helper and goes back to the settings pager. Tapping one that is not
 * installed asks whether to open its store page. Tapping empty space below the items hides the
 * keyboard and the search panel, and the adapter is reloaded at creation, after each default
 * change and on every resume.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import est.driver.ESTApp;
import app.driver.common.DialogManager;
import app.driver.common.TransitionType;
import est.driver.items.NavigatorAdapter;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.driver.utils.externalNavigation.ExternalNavigator;
import est.driver.utils.externalNavigation.NavigatorLauncher;
import est.gui.callbacks.GuiCallback;
import est.gui.controls.ClickableEmptySpaceListView;

import java.util.ArrayList;

public class NavigatorSelectFragment extends BaseFragment {

    ClickableEmptySpaceListView listView;
    NavigatorAdapter adapter;

    /**
     * Starts empty and is replaced by the "navigators" argument list when that list is present.
     */
    ArrayList<ExternalNavigator> navigators = new ArrayList<ExternalNavigator>();

    boolean keepOpen = false;
    private boolean loading = false;
    private boolean refreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_select_external_navigation, container, false);

        TextWatcher filterListener = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // skip
            }

            @Override
            public void afterTextChanged(Editable s) {
                // skip
            }

        };

        setupSearchBar(v, "ВЫБОР НАВИГАТОРА", "ПОИСК", filterListener);

        listView = (ClickableEmptySpaceListView) v.findViewById(R.id.listView);

        Typeface regularTypeFace = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        // Must run before the adapter is built so the adapter wraps the passed list.
        readNavigators();

        adapter = new NavigatorAdapter(getEstActivity(), navigators, regularTypeFace);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Held as final so the dialog's "yes" handler can still reach it after this method
                // returns.
                final ExternalNavigator navigator = adapter.getNavigator(position);

                // Installed apps toggle: a default one is cleared and NavigatorApp.None is saved,
                // any other becomes default and its app is saved. Only the tapped item's flag is
                // changed here before adapter.reload runs.
                if (navigator.isInstalled()) {
                    if (navigator.isDefault()) {
                        navigator.setDefault(false);
                        ESTApp.instance.externalNavigator.saveDefaultNavigator(NavigatorLauncher.NavigatorApp.None);
                    } else {
                        navigator.setDefault(true);
                        ESTApp.instance.externalNavigator.saveDefaultNavigator(navigator.getApp());
                    }
                    adapter.reload();
                    navigateBack();
                } else {
                    // Not installed: a yes/no dialog where "no" does nothing and "yes" opens the
                    // app's store page.
                    String text = navigator.getLabel() + " навигатор не установлен. Открыть страницу приложения в маркете?";
                    DialogManager.show(
                            0,
                            text,
                            "",
                            "Нет",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // cancel
                                }
                            },
                            "Да",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Runs the store page opening on the activity's UI thread.
                                    getEstActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ESTApp.instance.externalNavigator.openStorePage(navigator.getApp());
                                        }
                                    });
                                }
                            }
                    );
                }
            }
        });

        listView.setOnNoItemClickListener(new ClickableEmptySpaceListView.OnNoItemClickListener() {
            @Override
            public void onNoItemClick() {
                // hide keyboard
                ESTApp.instance.uiController.post(new GuiCallback() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onHide() {

                    }

                    @Override
                    public void onShowStep(int withDelay) {

                    }

                    @Override
                    public void onHideStep(int withDelay) {

                    }

                    @Override
                    public void onHidden() {
                        hideKeyboard();
                    }
                });
                // hide search panel
                hideSearchPanel();
            }
        });

        // First reload, made once the adapter and both listeners are in place.
        adapter.reload();
        return v;
    }

    @Override
    public void onMessageReceived(Message msg) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, not only at creation.
        adapter.reload();
    }

    private void readNavigators() {
        Bundle args = getArguments();
        if (args != null) {
            ArrayList<ExternalNavigator> list = args.getParcelableArrayList("navigators");
            if (list != null) {
                navigators = list;
            }
        }
    }

    @Override
    public BaseFragment newInstance() {
        return new NavigatorSelectFragment();
    }

    @Override
    public void navigateBack() {
        hideSearchPanel();
        // Returns to page index 1 of the settings pager.
        getEstActivity().showSettingsPager(1, TransitionType.Back);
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
