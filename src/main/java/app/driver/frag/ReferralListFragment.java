/*
 * Shows a list of the user's referrals, newest registration first, and a boolean argument chooses
 * between the incoming and outgoing lists. Each time the fragment resumes, it sorts a copy of the
 * locally held list on a background AsyncTask. If the API client is connected, it then asks the
 * server for referrals and sorts the user's list again when the reply succeeds. Sorted results
 * come back on the UI thread through OnReferralsLoadedListener, which fills the adapter, hides the
 * progress block and shows the list. Starting a sort cancels the previous one, and pausing cancels
 * any pending one, so no result lands after the screen leaves.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import est.driver.ESTApp;
import app.driver.common.ResponseCallback;
import est.driver.items.ReferralAdapter;
import est.driver.json.CommandResult;
import est.driver.json.Referral;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ReferralListFragment extends BaseFragment {

    public interface OnReferralsLoadedListener {
        void onReferralsLoaded(ArrayList<Referral> referrals);
    }

    /**
     * Sorts the list it was given in place, then hands that same list to the listener. As a static
     * nested class it has no implicit link to the fragment and reaches the UI only through the
     * listener.
     */
    public static class SortReferralsTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<Referral> referrals;
        OnReferralsLoadedListener listener;

        public SortReferralsTask(ArrayList<Referral> referrals,
                                 OnReferralsLoadedListener listener) {
            this.referrals = referrals;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return sortReferrals(params);
        }

        protected Void sortReferrals(Void... params) {
            // Sorting mutates the list passed in, so callers should hand over a copy they own.
            // getReferrals and the refreshed-data path in onResume both pass a copy.
            Collections.sort(referrals, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByDate((Referral) lhs, (Referral) rhs);
                }

                // Comparing rhs to lhs reverses the natural order, so a later registration sorts
                // ahead of an earlier one and the list comes out newest first.
                public int compareByDate(Referral lhs, Referral rhs) {
                    org.joda.time.DateTime lhsDate = parseDate(lhs.getRegistrationDate());
                    org.joda.time.DateTime rhsDate = parseDate(rhs.getRegistrationDate());
                    return rhsDate.compareTo(lhsDate);
                }

            });
            return null;
        }

        /**
         * Each registration date must match this pattern exactly, or Joda's parseDateTime throws
         * IllegalArgumentException. A new formatter is built on every call, so each comparison
         * parses both dates again.
         */
        private org.joda.time.DateTime parseDate(String dateString) {
            String selectedFormat = "yyyy-MM-dd HH:mm:ss";
            return org.joda.time.format.DateTimeFormat.forPattern(selectedFormat).parseDateTime(dateString);
        }

        @Override
        protected void onPostExecute(Void pParam) {
            deliverResult(pParam);
        }

        protected void deliverResult(Void data) {
            listener.onReferralsLoaded(referrals);
        }
    }

    private LinearLayout progressContainer;
    private SortReferralsTask sortTask = null;
    private OnReferralsLoadedListener listener = null;
    ListView listView;
    ReferralAdapter adapter;

    public static ReferralListFragment newInstance(boolean driverReferrals) {
        Bundle args = new Bundle();
        args.putBoolean("driverReferrals", driverReferrals);
        ReferralListFragment fragment = new ReferralListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_referral_list, container, false);
        Typeface robotoRegular = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface robotoLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        listView = (ListView) rootView.findViewById(R.id.listView);
        adapter = new ReferralAdapter(getEstActivity(), new ArrayList<Referral>(), robotoLight, robotoRegular);
        progressContainer = (LinearLayout) rootView.findViewById(R.id.llProgressBarContainer);

        // The listener is created together with the views, before onResume starts any sort that
        // uses it. It checks the views because a result could arrive after they are gone.
        // Afterwards it clears sortTask, since a finished task needs no cancelling.
        this.listener = new OnReferralsLoadedListener() {
            @Override
            public void onReferralsLoaded(ArrayList<Referral> referrals) {
                if(adapter != null && listView != null && progressContainer != null) {
                    adapter.setReferrals(referrals);
                    listView.setAdapter(adapter);
                    progressContainer.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                cancelSorting();
            }
        };

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the locally held referrals at once. A successful server reply below may replace
        // them.
        loadReferrals(getReferrals());
        if (getApiClient().isConnected()) {
            getApiClient().fetchReferrals(new ResponseCallback() {
                @Override
                public void onResponse(CommandResult response) {
                    final android.app.Activity activity = getActivity();
                    // A reload happens only when the reply has ok equal to 1 and the activity is
                    // still attached. On failure or any other code, the list already shown stays.
                    if (response.getOk() == 1 && activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                // Posting to the UI thread keeps changes to sortTask and the call
                                // to AsyncTask.execute on that thread.
                                if (ESTApp.instance != null && ESTApp.instance.user != null) {
                                    ArrayList<Referral> referrals;

                                    if (isDriverReferrals()) {
                                        referrals = ESTApp.instance.user.outgoingReferrals;
                                    } else {
                                        referrals = ESTApp.instance.user.referrals;
                                    }

                                    loadReferrals(new ArrayList<>(referrals));
                                }
                            }
                        });
                    }
                }
                @Override public void onFailure() {
                }
            });
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops a sort that finishes while paused from touching the views.
        // onResume starts a fresh one.
        cancelSorting();
    }

    /**
     * Replaces any running sort with a new one over the given list. The old task is cancelled
     * first, so only the newest result is delivered.
     */
    private void loadReferrals(ArrayList<Referral> referrals) {
        if (sortTask != null && (!sortTask.isCancelled())) {
            cancelSorting();
        }
        sortTask = new SortReferralsTask(referrals, listener);
        sortTask.execute();
    }

    private void cancelSorting() {
        if (sortTask != null) {
            sortTask.cancel(true);
            sortTask = null;
        }
    }

    /**
     * Without arguments this returns false, which selects user.referrals rather than
     * outgoingReferrals.
     */
    private boolean isDriverReferrals() {
        Bundle bundle = getArguments();
        if (bundle != null)
            return bundle.getBoolean("driverReferrals");
        else
            return false;
    }

    /**
     * Returns an empty list when the app instance or user is not available yet, so the first sort
     * delivers nothing. Otherwise it returns a fresh copy of the selected list.
     */
    private ArrayList<Referral> getReferrals() {
        ArrayList<Referral> referrals = new ArrayList<>();
        if (ESTApp.instance != null && ESTApp.instance.user != null) {
            boolean driverReferrals = isDriverReferrals();
            if (driverReferrals) {
                referrals = new ArrayList<>(ESTApp.instance.user.outgoingReferrals);
            } else {
                referrals = new ArrayList<>(ESTApp.instance.user.referrals);
            }
        }
        return referrals;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        return new ReferralListFragment();
    }

    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void navigateBack() {
        if (getEstActivity() != null) {
            if (ESTApp.instance.navigator.drawerClosed) {
                // Back opens the side menu after 50 ms, when it is closed.
                ESTApp.instance.navigator.openDrawerAfter(50);
            }
        }
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }
}
