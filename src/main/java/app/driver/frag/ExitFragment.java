/*
 * Exit screen with four actions: close the screen, two ways to end the driver's shift, and a jump
 * to the device home screen. onCreateView wires the buttons, then reads the driver's connection
 * state. For state -2, or when no state is known, it covers both shift buttons with overlays and
 * makes them non-clickable; otherwise it removes the overlays. Both shift actions refuse while
 * state 1 holds, and otherwise call sendCloseShift, which sends one ShiftEndRequest behind a
 * progress indicator. Its boolean only decides what follows a non-zero reply: finishing the
 * activity or navigating back.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import app.driver.common.DriverConnection;
import app.driver.common.ResponseCallback;
import app.driver.common.TransitionType;
import est.driver.json.CommandResult;
import est.driver.json.ShiftEndRequest;
import est.driver.plus.R;
import est.driver.user.Driver;

/**
 * Фрагмент экрана Выход
 */
public class ExitFragment extends BaseFragment {

    /* Корневая View */
    LinearLayout rootLayout;

    /* Перекрытие кнопки "закрыть смену" */
    FrameLayout hideCloseSmenaView;
    /* Перекрытие кнопки "завершить смену" */
    FrameLayout hideSmenaView;
    /* Кнопка "закрыть смену" */
    FrameLayout closeSmenaView;
    /* Кнопка "завершить смену" */
    FrameLayout smenaView;

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        return new ExitFragment();
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_exit, container, false);

        view.findViewById(R.id.exit_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeExit();
            }
        });
        view.findViewById(R.id.exit_close_smena).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSmena();
            }
        });
        view.findViewById(R.id.exit_smena).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endSmena();
            }
        });
        view.findViewById(R.id.exit_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });

        // The shift buttons are fetched again as FrameLayouts after their listeners are set, so
        // each view gets both the click handler and the lock toggled below.
        hideCloseSmenaView = (FrameLayout) view.findViewById(R.id.exit_hide_close_smena);
        hideSmenaView = (FrameLayout) view.findViewById(R.id.exit_hide_smena);
        closeSmenaView = (FrameLayout) view.findViewById(R.id.exit_close_smena);
        smenaView = (FrameLayout) view.findViewById(R.id.exit_smena);
        rootLayout = (LinearLayout) view.findViewById(R.id.exit_root);

        // Состояние водителя
        final Driver user = getUser();
        // Without a driver the view is returned as inflated, so overlays and clickability stay as
        // the layout defines them.
        if (user == null)
            return view;

        // Статус
        int userStatusID = -100;
        // -100 stays as the value when driverState is null, and the check below treats it the same
        // as -2.
        if (user.driverState != null) userStatusID = user.driverState.getConnectionState();

        // При статусе -2 или неизвестном смену закрыть или завершить нельзя
        if (userStatusID == -2 || userStatusID == -100) {
            hideCloseSmenaView.setVisibility(View.VISIBLE);
            hideSmenaView.setVisibility(View.VISIBLE);

            // Besides the visible overlays, clearing clickable stops taps on the buttons
            // themselves from reaching the listeners set above.
            closeSmenaView.setClickable(false);
            smenaView.setClickable(false);
        } else {
            hideCloseSmenaView.setVisibility(View.GONE);
            hideSmenaView.setVisibility(View.GONE);

            // Both buttons are always switched together, so they never differ in state.
            closeSmenaView.setClickable(true);
            smenaView.setClickable(true);
        }

        return view;
    }

    /**
     * Закрыть экран
     */
    void closeExit() {
        // Ends the whole activity rather than navigating back within it.
        finishActivity();
    }

    /**
     * Закрыть смену
     */
    void closeSmena() {
        Driver user = getUser();
        if (user == null)
            return;
        // Status 1 is treated as "has an active order"; driverState is not null-checked here, unlike in
        // onCreateView, so this relies on the buttons being locked while the state is unknown.
        boolean hasCurrentOrder = (user.driverState.getConnectionState() == 1);
        if (hasCurrentOrder) {
            Toast.makeText(getContext(),
                    "Не удается завершить смену: у вас имеется активный заказ",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // true: after a non-zero reply the activity is finished.
        sendCloseShift(true);
    }

    /**
     * Завершить смену
     */
    void endSmena() {
        Driver user = getUser();
        if (user == null)
            return;
        boolean hasCurrentOrder = (user.driverState.getConnectionState() == 1);
        if (hasCurrentOrder) {
            Toast.makeText(getContext(),
                    "Не удается завершить смену: у вас имеется активный заказ",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // false: after a non-zero reply the screen navigates back instead of closing the activity.
        sendCloseShift(false);
    }

    /**
     * На начальный экран устройства
     */
    void goHome() {
        // ACTION_MAIN with CATEGORY_HOME opens the launcher; this activity is not finished and
        // stays in the background.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        getEstActivity().startActivity(intent);
    }

    /**
     * Отправляет API-запрос на закрытие смены
     *
     * @param keepAlive был нажат "Выйти"
     */
    void sendCloseShift(final boolean keepAlive) {
        // Without an API client nothing is sent and no progress is shown.
        DriverConnection api = getApiClient();
        if (api == null) {
            return;
        }
        // Progress is shown before sending, and both callbacks hide it before doing anything else.
        showProgress();
        ShiftEndRequest cmd = new ShiftEndRequest();
        api.sendCommand(cmd, new ResponseCallback() {
            @Override
            public void onFailure() {
                hideProgress();
                // After a failure the connection error is shown, and the shift state is left as it
                // was.
                showSideMenu();
            }

            @Override
            public void onResponse(CommandResult result) {
                hideProgress();
                // A zero ok flag passes the result to handleResponse and leaves the screen open;
                // any other value ends it according to keepAlive.
                if (result.getOk() == 0) {
                    handleResponse(result);
                } else {
                    if (keepAlive) {
                        finishActivity();
                    } else {
                        // navigateBack goes through runOnUi, so the fragment switch runs on the UI
                        // thread whatever thread delivers the response.
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                navigateBack();
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void navigateBack() {
        // Returns without navigating when the fragment has no activity, or while the navigator's
        // drawerSettled flag is false.
        ESTActivity activity = getEstActivity();
        if (activity == null)
            return;
        if (!ESTApp.instance.navigator.drawerSettled)
            return;
        // When backTarget is set, that screen is shown with a back transition; otherwise the
        // cabinet opens with a standard one.
        if (backTarget != null) {
            activity.showFragmentOrBack(backTarget, TransitionType.Back);
        } else {
            activity.showCabinet(TransitionType.Standard);
        }
    }

    @Override
    public void applyActionBarPadding() {
        // A height of 0 leaves the layout's padding untouched; otherwise the root is pushed down
        // by that height, e.g. 56 gives a top padding of 56.
        int actionBarHeight = getActionBarHeight();
        if (actionBarHeight != 0) {
            rootLayout.setPadding(0, actionBarHeight, 0, 0);
        }
    }
}
