/*
 * Lists the driver's saved company profiles and takes the chosen one through finding its servers
 * and on to PIN entry. Tapping a row asks CallController for candidate entries. A single entry
 * goes straight to showPinEntry, and several are offered in a dialog. The refresh button starts a
 * ServerLogin activation whose results arrive as Handler messages that reload the list and clear
 * the progress indicator. onResume also reloads the list each time the screen returns.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import app.driver.common.CallController;
import app.driver.common.DiscretListView;
import app.driver.common.ServerLogin;
import app.driver.common.TransitionType;
import est.driver.items.CompanyAdapter;
import est.driver.json.DeviceServerRequest;
import est.driver.plus.R;
import est.driver.user.Driver;

import java.util.LinkedList;

/**
 * Выбор сервера
 */
@Deprecated
public class EnterServerFragment extends BaseFragment {

    /**
     * Its adapter is the CompanyAdapter created in onCreateView, and refreshList reads the adapter
     * back from here.
     */
    DiscretListView serverList;

    /**
     * Both are replaced on every refresh press. The Handler is the channel through which
     * ServerLogin reports back.
     */
    ServerLogin activator;
    Handler handler;

    @Override
    public BaseFragment newInstance() {
        BaseFragment frag = new EnterServerFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_enter, container, false);
        view.findViewById(R.id.enter_but_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEstActivity().showEnterPhone(TransitionType.Standard);
            }
        });
        view.findViewById(R.id.enter_but_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivation();
            }
        });

        serverList = (DiscretListView) view.findViewById(R.id.enter_lv_servers);
        serverList.setClickable(true);

        CompanyAdapter ca = new CompanyAdapter(inflater, getUser());
        serverList.setAdapter(ca);

        serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row's view tag holds the CompanyViewHolder, and its company is the request
                // passed to requestServers. A null company is ignored there.
                CompanyAdapter.CompanyViewHolder holder = (CompanyAdapter.CompanyViewHolder) v.getTag();
                requestServers(holder.company);
            }
        });
        setupTitleBar(view, getString(R.string.actionbar_title_enter));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list shows the driver's current profiles after returning
        // from other screens.
        refreshList();
    }

    void refreshList() {
        Driver user = getUser();
        if (user == null)
            return;

        CompanyAdapter adapter = (CompanyAdapter) serverList.getAdapter();
        if (adapter == null)
            return;

        // Replaces the adapter's items with the values of the driver's profile map. Without a
        // driver or an adapter, the list is left as it was.
        adapter.setItems(user.credentials.copyProfiles().values());
    }

    void requestServers(DeviceServerRequest server) {
        if (server == null)
            return;

        CallController controller = new CallController();
        final DeviceServerRequest request = server;
        CallController.CallListener listener = new CallController.CallListener() {
            @Override
            public void onCallsLoaded(LinkedList<CallController.CallEntry> calls) {
                // Progress is hidden in both outcomes. On success, the entries go to chooseServer
                // together with the request that produced them.
                hideProgress();
                chooseServer(calls, request);
            }

            @Override
            public void onCallError(String errorMsg) {
                hideProgress();
                getEstActivity().showToast(getEstActivity().getString(R.string.error) + " - " + errorMsg);
            }
        };

        showMessage(getEstActivity().getString(R.string.enter_drlistreq));
        controller.connect(listener, server, getUser());
    }

    void chooseServer(final LinkedList<CallController.CallEntry> candidates, final DeviceServerRequest server) {
        int size = candidates.size();
        // One candidate skips the dialog. With zero candidates, a dialog with an empty item list
        // is shown.
        if (size == 1) {
            connectServer(candidates.get(0), server);
            return; // next phase
        }

        String []options = new String[size];

        for(int i = 0; i < size; ++i) {
            options[i] = candidates.get(i).name;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getEstActivity());
        builder.setTitle(R.string.enter_selyou);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                connectServer(candidates.get(which), server);
            }
        });

        // The dialog is shown through runOnUi, and so is the screen change in connectServer, so
        // both happen on the UI thread whichever thread delivered the list.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });
    }

    void connectServer(final CallController.CallEntry candidate, final DeviceServerRequest server) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                getEstActivity().showPinEntry(candidate, server, TransitionType.Standard);
            }
        });
    }

    void startActivation() {
        showProgress();
        activator = new ServerLogin(getUser());
        // A Handler built with no arguments binds to the looper of the thread calling
        // startActivation, which is the UI thread for the refresh click, so handleMessage can
        // touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message m) {
                // For what 5 the list is reloaded and progress hidden. Values 0 and 4 do the same
                // and also show the enter_timeout toast, and 6 shows the enter_noactiveprof toast.
                // Any other value is ignored and leaves the progress indicator showing.
                switch(m.what) {
                    case 5:
                    {
                        refreshList();
                        hideProgress();
                    }
                    break;
                    case 0:
                    case 4:
                    {
                        refreshList();
                        hideProgress();
                        Toast.makeText(getEstActivity(), R.string.enter_timeout, Toast.LENGTH_LONG).show();
                    }
                    break;
                    case 6: {
                        hideProgress();
                        Toast.makeText(getEstActivity(), R.string.enter_noactiveprof, Toast.LENGTH_LONG).show();
                        refreshList();
                    }
                    break;
                }
            }
        };
        activator.start(handler);
    }
    @Override
    public BaseFragment createInstance() {
        // Returns null, unlike the phone and code fragments, which return copyInstance().
        return null;
    }
}
