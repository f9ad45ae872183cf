/*
 * Shows the signed-in user's profile items as a list of shifts, and tapping a row opens that
 * shift's detail screen. refreshList fills the list when the view is built, on each resume, and
 * when a message with code 11 or 12 arrives. Back navigation returns to backTarget.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.driver.common.DiscretListView;
import app.driver.common.TransitionType;
import est.driver.items.ShiftListAdapter;
import est.driver.plus.R;
import est.driver.user.Driver;

public class ShiftListFragment extends BaseFragment
{
    ShiftListAdapter shiftAdapter;

    DiscretListView listView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(R.layout.f_shiftlist, container, false);

        listView = (DiscretListView)result.findViewById(R.id.dlvList);
        listView.setClickable(true);

        // The adapter gets the user at creation, while refreshList later supplies its shift items.
        shiftAdapter = new ShiftListAdapter(inflater, getUser());
        listView.setAdapter(shiftAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Relies on the adapter storing a ShiftViewHolder as each row's tag, since the
                // holder carries the shift to open.
                ShiftListAdapter.ShiftViewHolder holder =
                        (ShiftListAdapter.ShiftViewHolder)view.getTag();

                getEstActivity().showShiftView(holder.shift, TransitionType.Standard);
            }
        });

        setupTitleBar(result, getString(R.string.actionbar_title_shiftlist));

        refreshList();

        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        refreshList();
    }

    @Override
    public BaseFragment newInstance() {

        return new ShiftListFragment();
    }

    /**
     * Needs shiftAdapter from onCreateView. With no user, the adapter keeps the shifts it already
     * had.
     */
    void refreshList()
    {
        Driver user = getUser();

        if (user != null) {
            shiftAdapter.setShifts(user.itemStore.getProfileItems());
        }
    }

    @Override
    public void onMessageReceived(Message msg)
    {
        // Any other message code is ignored.
        switch (msg.what)
        {
            case 11:
            case 12:

                refreshList();
                break;
        }
    }

    @Override
    public void navigateBack() {
        getEstActivity().showFragmentOrBack(backTarget, TransitionType.Back);
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }
}
