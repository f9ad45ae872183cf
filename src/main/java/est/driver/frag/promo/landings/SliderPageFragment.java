/*
 * Renders one slider page for one subject, identified only by the id stored in its arguments. Each
 * view creation and each resume re-reads the subject from the activity's promo store. The page
 * fills in the title, description, URL host, formatted score and image, and rebuilds the row of
 * network icons from the subject's tags. All text uses one light typeface taken from the app-wide
 * activity.
 */
package est.driver.frag.promo.landings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.items.promo.LandingContentItemSubject;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class SliderPageFragment extends Fragment {

    /**
     * The id is the only state the page carries. getSubject() reads it back under the same
     * "subject_id" key.
     */
    public static SliderPageFragment newInstance( final int subjectId ) {
        final Bundle args = new Bundle();
        args.putInt( "subject_id", subjectId );
        final SliderPageFragment fragment = new SliderPageFragment();
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        final View sliderView = inflater.inflate( R.layout.f_landing_content_item_slider_item, container, false );

        final LandingContentItemSubject subject = getSubject();
        final Typeface typeface = getAct().getFontProvider().getTypeface( FontProvider.FontFace.PFSquareSansProLight );

        final TextView txvTitle = (TextView) sliderView.findViewById( R.id.txvSliderTitle );
        txvTitle.setTypeface( typeface );
        txvTitle.setText( subject.getTitle() );

        final TextView txvDescription = (TextView) sliderView.findViewById( R.id.txvSliderDescription );
        txvDescription.setTypeface( typeface );
        txvDescription.setText( subject.getDescription() );

        final TextView txvEstPromoBanner = (TextView) sliderView.findViewById( R.id.txvEstPromo );
        txvEstPromoBanner.setTypeface( typeface );
        // Shows only the host part of the subject URL. For example, a URL with host example.com
        // and a long path displays just example.com.
        txvEstPromoBanner.setText( extractHost( subject.getUrl() ) );

        final TextView txvCrt = (TextView) sliderView.findViewById( R.id.txvSliderCrt );
        // The score is formatted into the landing_crt_percent string resource.
        final String crt = getString( R.string.landing_crt_percent, subject.getScore() );
        txvCrt.setText( crt );
        txvCrt.setTypeface( typeface );

        final ImageView imaImage = (ImageView) sliderView.findViewById( R.id.imvSliderImage );
        // The app notifier loads the image into the ImageView.
        ESTApp.instance.getNotifier().loadImage( subject.getImageUrl(), imaImage );

        bindSocialIcons(sliderView, subject);

        return sliderView;
    }

    /**
     * Returns null when the URL cannot be parsed; the exception is printed and swallowed.
     */
    private String extractHost(String url){
        try {
            URL uri = new URL(url);

            return uri.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void bindSocialIcons(View sliderView, LandingContentItemSubject subject){
        LinearLayout iconsContainer = (LinearLayout) sliderView.findViewById(R.id.llSharedSocialNetworksContainer);
        List<String> tags = subject.getTags();

        // With no tags, the container keeps whatever children it already has. Otherwise it is
        // cleared and refilled.
        if (tags.size() > 0) {
            iconsContainer.removeAllViews();

            // Tags outside the four known ones add nothing, and a repeated tag adds a repeated
            // icon.
            for (String tag: tags) {
                switch (tag){
                    case "vkontatke":
                        iconsContainer.addView(createSocialIcon("vkontatke"));
                        break;

                    case "facebook":
                        iconsContainer.addView(createSocialIcon("facebook"));
                        break;

                    case "odnoklassniki":
                        iconsContainer.addView(createSocialIcon("odnoklassniki"));
                        break;

                    case "twitter":
                        iconsContainer.addView(createSocialIcon("twitter"));
                        break;
                }
            }
        }
    }

    private View createSocialIcon(String tag){
        ImageView icon = new ImageView(getAct());
        icon.setLayoutParams(iconLayoutParams());

        // Each tag maps to its own drawable. An unknown tag yields an icon with no image, though
        // bindSocialIcons only passes the four known ones.
        switch (tag){
            case "vkontatke":
                icon.setImageResource(R.drawable.slider_shared_vkontakte_icon);
                break;

            case "facebook":
                icon.setImageResource(R.drawable.slider_shared_facebook_icon);
                break;

            case "odnoklassniki":
                icon.setImageResource(R.drawable.slider_shared_odnoklassniki_icon);
                break;

            case "twitter":
                icon.setImageResource(R.drawable.slider_shared_twitter_icon);
                break;
        }

        return icon;
    }

    /**
     * Uses the app-wide current activity rather than this fragment's own host.
     */
    private ESTActivity getAct() {
        return ESTApp.instance.getActivity();
    }


    private ViewGroup.LayoutParams iconLayoutParams() {
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        // Margins of 6dp left and top and 5dp bottom space out the icons.
        layoutParams.setMargins( getAct().dpToPx( 6 ), getAct().dpToPx( 6 ), getAct().dpToPx( 0 ), getAct().dpToPx( 5 ) );
        return layoutParams;
    }

    @Override public void onResume() {
        super.onResume();

        // Rebinds the icons on resume so that tag changes in the store since the view was created
        // show up. getView() is null when no view exists yet.
        final LandingContentItemSubject subject = getSubject();
        if(getView() != null)
            bindSocialIcons( getView(), subject );
    }

    private LandingContentItemSubject getSubject() {
        final int subjectId = getArguments().getInt( "subject_id" );
        return getAct().getPromoItem().getSubject( subjectId );
    }
}
