/*
 * Shows the promo landings as a list with one description row appended at the end, rendered by
 * LandingsAdapter2. Tapping a row that holds a Landing asks the activity to open that landing's
 * content by position, while the description row does nothing. The action bar gets a styled title
 * and a back button, and back resets the UI controller before the activity navigates.
 */
package est.driver.frag.promo.landings;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.frag.BaseFragment;
import est.driver.items.promo.Landing;
import est.driver.items.promo.Landings;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.ArrayList;
import java.util.List;

public class LandingsFragment extends BaseFragment {

    public LandingsFragment() {
    }

    public LandingsFragment newInstance() {
        LandingsFragment fragment = new LandingsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_landings, container, false);

        ListView listView = view.findViewById(R.id.lsvLandings);
        // The landings are copied into a List<Object>, so a DescriptionItem can be appended
        // without changing the promo item's own list. The description always ends up last.
        List<Object> listItems = new ArrayList<>(getLandings().getLandings());
        listItems.add(new LandingsAdapter2.DescriptionItem());

        LandingsAdapter2 landingsAdapter = new LandingsAdapter2(getEstActivity(), listItems, getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular));
        listView.setAdapter(landingsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The type check ignores the description row. Because every landing comes before
                // it, the list position equals the landing's index.
                if (parent.getItemAtPosition(position) instanceof Landing) {
                    getEstActivity().showLandingContent(position, TransitionType.Next);
                }
            }
        });

        // Must run after inflation, because it looks up the action bar views inside this layout.
        setupActionBar(view);

        return view;
    }

    public void setupActionBar(View view) {
        final TextView title = view.findViewById(R.id.actionBarTitle);
        title.setText(getString(R.string.title_landings));
        title.setAllCaps(true);
        title.setTextSize(16);
        title.setTextColor(getResources().getColor(R.color.color_text_hint));
        title.setTypeface(getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight));

        final FrameLayout backButton = view.findViewById(R.id.ivBackButton);
        // Layouts without a back button are tolerated. In that case no back handler is attached.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateBack();
                }
            });
        }
    }

    private Landings getLandings() {
        // Reads through the activity's promo item on each call, so the list reflects whatever it
        // holds when the view is created.
        return getEstActivity().getPromoItem().getLandings();
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public void navigateBack() {
        // The UI controller is reset before the transition starts.
        ESTApp.instance.uiController.resetState();
        getEstActivity().showYoutubeOrNext(false, 1, TransitionType.Back);
    }

    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public BaseFragment createNew() {
        return new LandingsFragment();
    }
}
