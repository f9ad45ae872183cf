/*
 * Handles the runtime request for one permission on behalf of a fragment. checkPermission starts
 * the flow, and the host passes platform results to onRequestPermissionsResult. The shared
 * requested flag decides whether to ask the system, show a rationale snackbar on the view, or
 * offer a snackbar that opens the app's settings page.
 */
package est.driver.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import est.driver.ESTApp;

public class PermissionRequester {
    private int requestCode = 0;
    String permission;
    protected String rationaleMessage = "Необходимо дополнительное разрешение";
    protected String deniedMessage = "Разрешение не получено";
    protected String settingsMessage = "Откройте Разрешения";
    /**
     * Set by the first request and never cleared, so later checks show a snackbar instead of
     * prompting again.
     */
    private boolean requested = false;

    private Context context;
    private View view;
    private Fragment fragment;

    public PermissionRequester(Context context, View view, Fragment fragment, String permission, int requestCode)
    {
        this.context = context;
        this.view = view;
        this.fragment = fragment;
        this.permission = permission;
        this.requestCode = requestCode;

        // Only camera, fine location and phone calls get specific texts; other permissions keep
        // the generic defaults.
        switch (permission)
        {
            case android.Manifest.permission.CAMERA:
                rationaleMessage = "Необходимо разрешение на использование камеры";
                deniedMessage = "Разрешение на использование камеры не получено";
                settingsMessage = "Откройте Разрешения и разрешите использование Камеры";
                break;

            case android.Manifest.permission.ACCESS_FINE_LOCATION:
                rationaleMessage = "Необходимо разрешение на определение местоположения";
                deniedMessage = "Разрешение на определение местоположения не получено";
                settingsMessage = "Откройте Разрешения и разрешите определение местоположения";
                break;

            case android.Manifest.permission.CALL_PHONE:
                rationaleMessage = "Необходимо разрешение на осуществление звонков";
                deniedMessage = "Разрешение на звонки не получено";
                settingsMessage = "Откройте Разрешения и разрешите осуществление звонков (телефон)";
                break;
        }
    }

    public boolean onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        // A different request code leaves this false; a matching one requires every result
        // granted, e.g. {GRANTED, DENIED} gives false.
        boolean allGranted = false;
        if (requestCode == this.requestCode) {
            allGranted = true;
            for (final int result : grantResults) {
                allGranted = allGranted && (result == PackageManager.PERMISSION_GRANTED);
            }
        }

        // An empty permissions array returns false before allGranted is consulted, even when the
        // code matched.
        if (permissions.length <= 0)
            return false;       //если массив пуст то ничего не делаем

        if (allGranted)     //разрешения получены
        {

            return true;
        }
        else                //текущее разрешение не получено
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Asks again only if the rationale flag is set and nothing was requested yet;
                // requestPermission sets requested, so this runs at most once.
                if (fragment.shouldShowRequestPermissionRationale(permission) && !requested) {    //предыдущий запрос был отвергнут
                    requestPermission();
                }
            }

            return false;
        }
    }

    public boolean checkPermission()
    {
        if (hasPermission())
        {
            // The only true result; every other path returns false and any grant arrives later via
            // onRequestPermissionsResult.
            return true;
        }
        else {
            if (!requested) {
                requestPermission();
            } else {
                // After a request, a rationale flag means the user declined but can still be
                // asked; otherwise the user is sent toward settings.
                if (fragment.shouldShowRequestPermissionRationale(permission)) {    //предыдущий запрос был отвергнут
                    showRationale();
                } else {
                    showSettingsSnackbar();
                }
            }
        }
        return false;
    }

    private boolean hasPermission() {
        // One-element array, so this checks just the single permission for the calling process or
        // the app itself.
        for (String perm : new String[] { permission } ) {
            if (context.checkCallingOrSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    private void showRationale() {
        // If the flag is no longer set, the request goes out directly without a snackbar.
        if (fragment.shouldShowRequestPermissionRationale(permission)) {
            Snackbar.make(view, rationaleMessage, Snackbar.LENGTH_LONG).
                    setAction("РАЗРЕШИТЬ",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestPermission();
                                }
                            }).show();
        }
        else
        {
            requestPermission();
        }
    }

    private void showSettingsSnackbar() {
        // Shows rationaleMessage; settingsMessage appears only as a toast once the action has
        // opened settings.
        Snackbar.make(view, rationaleMessage, Snackbar.LENGTH_LONG).
                setAction("НАСТРОЙКИ",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openAppSettings();
                                Toast.makeText(context.getApplicationContext(), settingsMessage, Toast.LENGTH_LONG).show();
                            }
                        }).show();
    }

    private void openAppSettings(){
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        // Started with this requester's code on the activity from ESTApp, so returning from
        // settings reaches that activity's onActivityResult, not onRequestPermissionsResult.
        ESTApp.instance.getActivity().startActivityForResult(settingsIntent, requestCode);
    }

    private void requestPermission()
    {
        // Marked even when nothing is sent below, such as before API 23 or with a detached
        // fragment.
        requested = true;
        String permissions[] = new String[]{permission};
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fragment.isAdded())
                fragment.requestPermissions(permissions, requestCode);
        }
    }
}
