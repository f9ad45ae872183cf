/*
 * Shows a list of fiscal check details for one account, along with a commission total, using
 * values passed in through the fragment arguments. onCreateView calls loadArguments before it
 * builds the CheckDetailsAdapter, so the adapter gets the checks, commission and currency read
 * from the bundle. When there are at least two checks, they are sorted by fiscal document number
 * before display. navigateBack returns to the account details screen with the account and currency
 * taken from the same bundle.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import est.auth.Responses.Check.CheckDetails;
import app.driver.common.TransitionType;
import est.driver.items.CheckDetailsAdapter;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AccountChecksFragment extends BaseFragment {

    /**
     * Stays null when there are no arguments or no "checks" entry, and in that case the adapter is
     * built with null.
     */
    private ArrayList<CheckDetails> checks = null;
    private float totalCommission = 0;
    private DrvAccount account = null;
    private DrvCurrency currency = null;

    ListView checksList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.f_accountdetails_check, container, false);

        setupItalicTitleBar(v, "");

        FrameLayout questionButton = (FrameLayout) v.findViewById(R.id.actionBarQuestionButton);
        questionButton.setVisibility(View.INVISIBLE);


        // Must run before the adapter is created below, because the adapter takes checks,
        // totalCommission and currency from the fields that this call fills.
        loadArguments();

        checksList = (ListView) v.findViewById(R.id.lvItems);
        // Clearing the divider and setting its height to 0 removes the separators between rows, so
        // any spacing comes from the row layouts.
        checksList.setDivider(null);
        checksList.setDividerHeight(0);

        FontProvider fp = getEstActivity().getFontProvider();
        Typeface tfLight = fp.getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        CheckDetailsAdapter adapter = new CheckDetailsAdapter(getContext(), checks, totalCommission, currency, tfLight);

        checksList.setAdapter(adapter);
        // No click handler is set, so tapping a check does nothing.
        checksList.setOnItemClickListener(null);

        return v;
    }

    private void loadArguments() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            checks = bundle.getParcelableArrayList("checks");
            // Lists of zero or one element are left as they are, so the comparator below only runs
            // when there are at least two checks.
            if (checks != null && checks.size() > 1) {
                Collections.sort(checks, new Comparator() {
                    @Override
                    public int compare(Object o, Object o2) {
                        return compareDetails((CheckDetails)o, (CheckDetails)o2);
                    }

                    public int compareDetails(CheckDetails o1, CheckDetails o2) {
                        Long time = o1.getFiscalizationDeviceInfo().getFiscalDocumentNumber();
                        Long rt = o2.getFiscalizationDeviceInfo().getFiscalDocumentNumber();
                        // Fiscal documents are numbered in issue order, so comparing the second
                        // number against the first puts the newest first; a null info or number
                        // fails here.
                        return  rt.compareTo(time);
                    }
                });
            }
            // Bundle.getFloat returns 0 when the key is missing, so the adapter then shows a zero
            // commission.
            totalCommission = bundle.getFloat("totalCommission");
            account = bundle.getParcelable("account");
            currency = bundle.getParcelable("currency");
        }
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public BaseFragment newInstance() {
        return new AccountChecksFragment();
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public void navigateBack() {
        // The account and currency passed here are the ones read in loadArguments, so they are
        // null if the arguments did not carry them.
        getEstActivity().showAccountDetails(account, currency, 3, TransitionType.Previous);
    }
}
