/*
 * Shows one promo landing as a list of its content items and handles navigation from it. The
 * landing id travels in the fragment arguments from newInstance(int) to getLandingId(), and
 * onCreateView uses it to fetch the landing from the activity's promo store, set the title bar and
 * fill the list. Tapping a row opens the slider screen for that landing, and back returns to the
 * landings overview.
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

import app.driver.common.TransitionType;
import est.driver.frag.BaseFragment;
import est.driver.ESTApp;
import est.driver.items.promo.Landing;
import est.driver.items.promo.LandingContent;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

public class LandingContentFragment extends BaseFragment {

    /**
     * Stores the id under "selected_landing_id", the same key getLandingId() reads, so the two
     * must change together.
     */
    public static LandingContentFragment newInstance( int landingId ) {

        LandingContentFragment fragment = new LandingContentFragment();

        Bundle args = new Bundle();
        args.putInt( "selected_landing_id", landingId );
        fragment.setArguments( args );

        return fragment;
    }

    @Override
    public boolean hasTopBar(){
        return true;
    }

    @Override
    public void navigateBack() {
        // Resets the shared UI controller before switching screens, then shows the landings list
        // with a backward transition.
        ESTApp.instance.uiController.reset();
        getEstActivity().showLandings( TransitionType.Back );
    }

    @Override
    public void setupItalicTitleBar( View actionBar, String title ) {

        // The title is upper-case at 16sp. The back button is optional in the layout, so its click
        // hook is attached only when the view is found.
        TextView txvTitle = (TextView) actionBar.findViewById( R.id.actionBarTitle );
        txvTitle.setText( title );
        txvTitle.setAllCaps( true );
        txvTitle.setTextSize( 16.0f );
        txvTitle.setTextColor( getResources().getColor( R.color.color_text_hint ) );
        txvTitle.setTypeface( getEstActivity().getFontProvider().getTypeface( FontProvider.FontFace.PFSquareSansProLight ) );

        final FrameLayout ivBack = (FrameLayout) actionBar.findViewById( R.id.ivBackButton );
        if( ivBack != null ) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick( View view ) {
                    navigateBack();
                }
            });
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        final View contentView = inflater.inflate( R.layout.f_landing_content, container, false );

        final int landingId = getLandingId();
        Landing landing = getLanding(landingId);
        String title = landing.getTitle();
        setupItalicTitleBar( contentView, title );

        LandingContent landingContent = landing.getContent();

        // The adapter gets the landing's content and the same light typeface used for the title.
        LandingsAdapter adapter = new LandingsAdapter(getEstActivity(), landingContent, getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight));
        ListView listView = (ListView) contentView.findViewById(R.id.lsvLandingContentItemList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes the landing id together with the clicked row's list position i to the
                // slider screen.
                getEstActivity().showLandingSlider(landingId, i, TransitionType.Next);
            }
        });

        return contentView;
    }

    private Landing getLanding(int landingsId){
        return getEstActivity().getPromoItem().getLanding(landingsId);
    }

    @Override
    public BaseFragment newInstance(){
        return new LandingContentFragment();
    }

    @Override
    public BaseFragment createInstance(){
        return null;
    }

    @Override
    public void unlockOrientation(){
        // Requests portrait orientation for the hosting activity.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private int getLandingId(){
        // Bundle.getInt returns 0 when the key is absent.
        return getArguments().getInt("selected_landing_id");
    }
}
