/*
 * Drives the swipeable pager for one landing content item. The screen has a dot indicator, plus a
 * share button and a countdown frame that take turns on screen. onCreateView resolves the item
 * from the landing and item ids in the arguments, builds one SliderPageFragment per subject, and
 * installs the page listener that keeps currentPosition, the dots and the share-or-timer choice in
 * step. The promo store's last shared subject id decides that choice: the share button shows on
 * that subject's page or when nothing is shared, and the timer shows elsewhere. When the timer
 * ends it calls onTimerFinished, which runs the same check again.
 */
package est.driver.frag.promo.landings;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.driver.common.TransitionType;
import est.driver.frag.BaseFragment;
import est.driver.ESTApp;
import est.driver.ShareActivity;
import est.driver.items.promo.LandingContentItem;
import est.driver.items.promo.LandingContentItemSubject;
import est.driver.items.promo.LandingContentStore;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.List;

public class LandingSliderFragment extends BaseFragment implements TimerFrameContentItem.OnTimerFinishedListener {

    /**
     * Subjects of the current item in pager order. Indexes here match pager positions and dot
     * indexes.
     */
    private List<LandingContentItemSubject> subjects;
    private LinearLayout dotsContainer;
    private LandingContentStore landingStore;
    private TimerFrameContentItem timerFrame;
    /**
     * Pager position of the visible page, read by both share buttons. It starts at 0, which
     * matches the pager's first page.
     */
    private int currentPosition;
    private Button shareButton;


    /**
     * Both ids go into the arguments under the keys that getLandingId() and getContentItemId()
     * read back.
     */
    public static LandingSliderFragment newInstance( int landingId, int contentItemId ) {

        LandingSliderFragment fragment = new LandingSliderFragment();

        Bundle args = new Bundle();
        args.putInt( "selected_landing_id", landingId );
        args.putInt( "selected_landing_content_item_id", contentItemId );
        fragment.setArguments( args );

        return fragment;
    }

    @Override
    public BaseFragment newInstance(){
        return new LandingSliderFragment();
    }

    @Override
    public BaseFragment createInstance(){
        return null;
    }

    @Override
    public boolean hasTopBar(){
        return true;
    }

    @Override
    public void navigateBack() {
        ESTApp.instance.uiController.reset();
        // Returns to the content list of the same landing after resetting the UI controller.
        getEstActivity().showLandingContent(getLandingId(), TransitionType.Back);
    }

    @Override
    public void unlockOrientation(){
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void setupItalicTitleBar( View actionBar, String title ) {

        TextView txvTitle = (TextView) actionBar.findViewById( R.id.actionBarTitle );
        txvTitle.setText( title );
        txvTitle.setTextSize( 18.0f );
        // The title is 18sp with a 60dp left margin from titleLayoutParams(), unlike the list
        // screen's upper-case 16sp title.
        txvTitle.setLayoutParams( titleLayoutParams() );
        txvTitle.setTextColor(getResources().getColor(R.color.color_text_hint));
        txvTitle.setTypeface(getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight));

        final FrameLayout ivBack = (FrameLayout) actionBar.findViewById( R.id.ivBackButton );
        if( ivBack != null ) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick( View view ) {
                    navigateBack();
                }
            });
        }
    }

    /**
     * The dots are redrawn first. updateTimerState must run after currentPosition is stored,
     * because it looks up the subject at currentPosition.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected( int position ) {
            updateDots( position );
            currentPosition = position;

            updateTimerState();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void updateTimerState(){
        // A value of -1 means no subject is marked as shared. Example: if the last shared id is 7
        // and the page shows subject 7, the share button shows; swiping to a page for subject 9
        // shows the timer.
        int sharedSubjectId = landingStore.getLastSharedSubjectId();
        boolean isItemRead = sharedSubjectId != -1;
        boolean isOnCurPage = isItemRead && sharedSubjectId == subjects.get(currentPosition).getId();

        if (isItemRead && !isOnCurPage){
            showTimer();
        }else{
            showShareButton();
        }
    }

    private void showTimer(){
        timerFrame.setVisibility(View.VISIBLE);

        // Resumes only when idle. If the frame is already running, resumeCountdown would reach
        // startCountdown, which stops a running timer instead of restarting it.
        if (!timerFrame.isRunning()){
            timerFrame.resumeCountdown();
        }

        shareButton.setVisibility(View.GONE);
    }

    private void showShareButton(){
        timerFrame.setVisibility(View.GONE);
        shareButton.setVisibility(View.VISIBLE);
    }

    private void updateDots( int currentPage ) {

        // Rebuilds every dot on each page change instead of recoloring the old ones. Example: with
        // 3 subjects on page 1, three gray bullets are added and the second turns orange.
        final TextView[] dots = new TextView[subjects.size()];
        final int orangeColorId = getResources().getColor( R.color.color_est_orange );
        final int grayColorId = getResources().getColor( R.color.color_drivercard_gray );

        dotsContainer.removeAllViews();
        for( int i = 0; i < dots.length; i++ ) {
            dots[i] = new TextView( getActivity() );
            dots[i].setText( Html.fromHtml( "&#8226;" ) );
            dots[i].setTextSize( 25 );
            dots[i].setGravity( Gravity.CENTER );
            dots[i].setTypeface( getEstActivity().getFontProvider().getTypeface( FontProvider.FontFace.PFSquareSansProThin ) );
            dots[i].setTextColor( grayColorId );
            dots[i].setLayoutParams( dotLayoutParams() );

            dotsContainer.addView( dots[i] );
        }

        // With no subjects there is no dot to highlight, so the index is not touched.
        if( dots.length > 0 )
            dots[currentPage].setTextColor( orangeColorId );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        final View contentView = inflater.inflate( R.layout.f_landing_content_item_slider, container, false );

        // The item is found by the landing and content item ids from the arguments. Its title is
        // captured for the share intent below.
        final LandingContentItem item = getCurrentItem();
        final String title = item.getTitle();
        setupItalicTitleBar( contentView, item.getTitle() );

        // The store and subject list must be set before the adapter, updateDots and
        // updateTimerState read them.
        landingStore = getEstActivity().getPromoItem();
        subjects = item.getSubjects();
        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();

        ViewPager pager = (ViewPager) contentView.findViewById( R.id.vpSlider );
        // The adapter runs on the child fragment manager and creates each page from its subject's
        // id. Pages keep only that id and fetch the subject themselves.
        pager.setAdapter( new FragmentStatePagerAdapter( fm ) {

            @Override
            public Fragment getItem( int position ) {
                final int contentItemId = subjects.get(position).getId();
                return SliderPageFragment.newInstance( contentItemId );
            }

            @Override
            public int getCount() {
                return subjects.size();
            }
        } );

        pager.addOnPageChangeListener(pageChangeListener);

        dotsContainer = (LinearLayout) contentView.findViewById( R.id.llSliderDots );

        shareButton = (Button) contentView.findViewById(R.id.btnShareInSocialNet);
        shareButton.setTypeface(getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LandingContentItemSubject itemSubject = subjects.get(currentPosition);
                Intent intent = ShareActivity.createIntent(getEstActivity(), itemSubject.getId(), title);

                // Opens the share screen for the visible subject with the item title. Request code
                // 33 tags the result of this launch.
                startActivityForResult(intent, 33);
            }
        });

        contentView.post(new Runnable() { // enlarges the share button's touch area once laid out
            public void run() {
                Rect delegateArea = new Rect();
                ImageButton sharingButton = (ImageButton) contentView.findViewById(R.id.imbStandardShareDialog);
                sharingButton.setEnabled(true);
                sharingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LandingContentItemSubject itemSubject = subjects.get(currentPosition);
                        shareLink(itemSubject.getUrl());
                    }
                });
                // getHitRect gives bounds in the parent's coordinates, so the padded rect is in
                // parent pixels too. Example: a hit rect of (100,100,140,140) grows by 57 on every
                // side to (43,43,197,197).
                sharingButton.getHitRect(delegateArea);

                delegateArea.top -= 57;
                delegateArea.right += 57;
                delegateArea.bottom += 57;
                delegateArea.left -= 57;

                TouchDelegate expandedArea = new TouchDelegate(delegateArea, sharingButton);

                // The delegate must sit on the parent, which receives the touches. If the parent
                // is not a View, nothing is installed.
                if( View.class.isInstance( sharingButton.getParent() )) {
                    ((View)sharingButton.getParent()).setTouchDelegate(expandedArea);
                }
            }
        });

        // Dot 0 is highlighted here directly, so the first page does not depend on the page
        // listener.
        updateDots( 0 );

        // The timer frame and shareButton must both be found before updateTimerState, which
        // toggles them.
        timerFrame = (TimerFrameContentItem) contentView.findViewById(R.id.tfTimerFrame);
        timerFrame.setOnTimerFinishedListener(this);
        updateTimerState();

        return contentView;
    }

    private void shareLink(String url)
    {
        // Sends the subject URL as plain text through the system chooser.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
        getActivity().startActivity(Intent.createChooser(sharingIntent, "Поделиться ссылкой"));
    }

    private LandingContentItem getCurrentItem() {
        return findItem( getLandingId(), getContentItemId() );
    }

    private ViewGroup.LayoutParams titleLayoutParams() {
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        // dpToPx converts the density-independent margins to pixels for this device.
        layoutParams.setMargins( getEstActivity().dpToPx( 60.0F ), getEstActivity().dpToPx( 9.0F ), getEstActivity().dpToPx( 0 ), getEstActivity().dpToPx( 0 ) );
        return layoutParams;
    }

    private ViewGroup.LayoutParams dotLayoutParams() {
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        layoutParams.setMargins( getEstActivity().dpToPx( 6 ), getEstActivity().dpToPx( 0 ), getEstActivity().dpToPx( 6 ), getEstActivity().dpToPx( 0 ) );
        return layoutParams;
    }

    private int getLandingId() {
        return getArguments().getInt( "selected_landing_id" );
    }

    private int getContentItemId() {
        return getArguments().getInt( "selected_landing_content_item_id" );
    }

    private LandingContentItem findItem( final int landingId, final int itemId ) {
        return getEstActivity().getPromoItem().getContentItem( landingId, itemId );
    }

    @Override
    public void onTimerFinished() {
        updateTimerState();
    }
}
