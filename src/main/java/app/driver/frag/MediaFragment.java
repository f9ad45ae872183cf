/*
 * Shows one media post and the list that belongs to it. create passes the post id and an optional
 * start position as arguments. onCreateView styles the views and starts loading the post through
 * MediaLoadCallback. That callback fetches an author when the post has one, builds the
 * PostListAdapter, applies any pending scroll and then loads the list. The fields are
 * package-visible because those callbacks read and write them directly.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import est.auth.Media.PostListAdapter;
import est.driver.ESTApp;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

public class MediaFragment extends BaseFragment {

    TextView titleView;
    TextView textView;
    ListView listView;
    PostListAdapter mediaAdapter;
    /**
     * Set when a start position above 0 is passed; cleared once that scroll is applied after the
     * adapter exists.
     */
    boolean pendingScroll = false;
    /**
     * Stores both values in the fragment's arguments bundle. For example, create(42, 3) opens post
     * 42 and scrolls to row 3 once it has loaded.
     */
    public static MediaFragment create(long article, int viewIndex) {
        MediaFragment mf = new MediaFragment();
        Bundle args = new Bundle();
        args.putLong("postId", article);
        args.putInt("viewIndex", viewIndex);

        mf.setArguments(args);
        return mf;
    }

    /**
     * Handed to the adapter when it is built, so it must be set before the post loads to take
     * effect.
     */
    PostListAdapter.OnPostClickListener selectionListener = null;

    public void setSelectionListener(PostListAdapter.OnPostClickListener selectionListener){
        this.selectionListener=selectionListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.f_about_media, container, false);

        Typeface pfSquareSansProRegular = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface robotoRegular = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.RobotoRegular);
        Typeface robotoLite = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.RobotoLite);
        Typeface robotoMedium = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.RobotoMedium);

        titleView = (TextView) V.findViewById(R.id.title);
        textView = (TextView) V.findViewById(R.id.text);
        listView = (ListView) V.findViewById(R.id.listView);
        titleView.setTypeface(robotoRegular);
        textView.setTypeface(robotoLite);

        listView.setDivider(null);
        listView.setDividerHeight(0);

        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Loading is asynchronous, so mediaAdapter stays null until the post arrives and bindMedia
        // runs.
        loadMedia(getPostId());

        // The list has no adapter yet and cannot scroll, so the scroll is only flagged here.
        if (getViewIndex() > 0)
            pendingScroll = true;


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                // Puts the tapped row at the top of the list.
                listView.setSelectionFromTop(i, 0);
            }
        });
        return V;
    }

    protected long getPostId() {
        // Returns 0 when there are no arguments.
        long result = 0;

        Bundle args = getArguments();
        if (args != null) {
            result = args.getLong("postId");
        }

        return result;
    }

    protected int getViewIndex() {
        int result = 0;

        Bundle args = getArguments();
        if (args != null) {
            result = args.getInt("viewIndex");
        }

        return result;
    }


    private void loadMedia(long postId) {
        ESTApp.instance.authClient.loadMediaItem(postId, new MediaLoadCallback(this, postId));
    }

    @Override
    public void unlockOrientation() {
        // Pins the activity to portrait rather than releasing the orientation.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public BaseFragment newInstance() {
        return null;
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
