/*
 * Lets the user type a numeric confirmation code on an on-screen keypad and sends it, with the
 * phone number passed in the fragment arguments, to a registration URL. Each digit key appends to
 * the PIN view, the delete key removes the last character, and OK runs submitCode, which checks
 * the length and then calls registerOverHttp. The HTTP result arrives in a callback that shows a
 * toast and returns to backTarget on success, or shows an error dialog or toast on failure. The
 * phone field is set in onCreate and must be present before OK is pressed.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import est.driver.ESTApp;
import app.driver.common.DialogManager;
import app.driver.common.PinTextView;
import app.driver.common.TextUtils2;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.user.Driver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ввод текстового кода
 */
@Deprecated
public class EnterConfirmFragment extends BaseFragment {

    /**
     * Holds the typed code; it is assigned in onCreateView and read by the key handlers and
     * submitCode, so it is null until the view exists.
     */
    PinTextView pinField;

    /**
     * Phone number read from the "phone" argument in onCreate; it goes into both the URL and the
     * encoded params of the request.
     */
    String phone;

    @Override
    public BaseFragment createInstance() {
        // Delegates to the base class copy mechanism instead of building a fresh fragment.
        return copyInstance();
    }

    @Override
    public BaseFragment newInstance() {
        // Returns a new fragment with no arguments, so onCreate will find the state missing unless
        // arguments are set before it attaches.
        BaseFragment frag = new EnterConfirmFragment();
        return frag;
    }

    /**
     * No setup is needed when attached to a menu item; the hook is left empty.
     */
    @Override
    public void onAttachContext(Context ctx, est.driver.items.MenuAdapter2.MenuItem2 item) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without usable arguments there is no phone to confirm, so the screen leaves at once and
        // skips reading "phone".
        if (isMissingState(args))
        {
            // Calls the base class version explicitly rather than the override at the end of this
            // class.
            super.navigateBack();
            return;
        }
        phone = args.getString("phone");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.f_enter_confirm, container, false);
        // The keypad handlers below all act on this view, so it is looked up before any listener
        // is attached.
        pinField = (PinTextView)view.findViewById(R.id.tvEditConfirm);

        // Each digit key from 1 to 9 and 0 appends its own value through enterDigit.
        view.findViewById(R.id.numpad_num1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(1);
            }
        });
        view.findViewById(R.id.numpad_num2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(2);
            }
        });
        view.findViewById(R.id.numpad_num3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(3);
            }
        });
        view.findViewById(R.id.numpad_num4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(4);
            }
        });
        view.findViewById(R.id.numpad_num5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(5);
            }
        });
        view.findViewById(R.id.numpad_num6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(6);
            }
        });
        view.findViewById(R.id.numpad_num7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(7);
            }
        });
        view.findViewById(R.id.numpad_num8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(8);
            }
        });
        view.findViewById(R.id.numpad_num9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(9);
            }
        });
        view.findViewById(R.id.numpad_num0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDigit(0);
            }
        });
        // The twelfth keypad cell acts as backspace; its icon is replaced with the delete drawable
        // below.
        view.findViewById(R.id.numpad_num12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPin();
            }
        });
        // OK validates and submits the code; it sends nothing when the code is too short.
        view.findViewById(R.id.flNumpadOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });

        // Cancel goes through this class's navigateBack, which returns to backTarget.
        view.findViewById(R.id.flNumpadCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        ((ImageView) view.findViewById(R.id.numpad_image12)).setBackgroundResource(R.drawable.delete);

        return view;
    }



    void enterDigit(int digit) {
        pinField.appendDigit(digit);
    }

    void clearPin() {
        pinField.deleteLast();
    }

    void submitCode() {
        String confirmCode = pinField.getText().toString();
        // Codes shorter than four characters get a toast and no request; for example "123" stops
        // here, while "1234" goes on to registerOverHttp.
        if (confirmCode.length() < 4) {
            Toast.makeText(getEstActivity(), getString(R.string.enter_c_error), Toast.LENGTH_SHORT).show();
            return;
        }

        registerOverHttp(confirmCode, phone);
    }

    /**
     * Builds the confirmation URL, shows a progress message, and fetches the response
     * asynchronously; all outcome handling happens in the callback.
     */
    void registerOverHttp(String code, String phone) {


        Log.w("anddr", "continueHttpRegistration " + phone);


        Driver user = getUser();
        // Without a current driver there is no IMEI or device id for the params, so the method
        // returns before any progress message is shown.
        if (user == null)
            return;

        // params joins "3", the IMEI, the second device id, the phone from its seventh character
        // on, and the app version with ";" and Base64-encodes the bytes without line breaks; for
        // phone "%2B79121234567" the phone part is "21234567".
        String reqStr = est.driver.utils.DriverProperties.getInstance(getActivity()).localUrl("https://auth.dispatch.example/pda/?id=")+phone+"&pass="+code+"&params="+ Base64.encodeToString(("3;"
                +user.getImei() + ";" + user.getDeviceId2() + ";" + phone.substring(6)+";"+ ESTApp.instance.getAppVersionName()).getBytes(), Base64.NO_WRAP);
        Log.w("anddr", "continueHttpRegistration id=" + phone);

        // This message stays up until hideProgress runs in the callback.
        showMessage(getString(R.string.enter_http_work));

        TextUtils2.fetchText(reqStr, new TextUtils2.StringCallback() {
            @Override
            public void onResult(String result) {
                Log.w("anddr", "HTTP Response '"+ result+"'");
                // Progress is dismissed first, so it closes on every outcome: no reply, success,
                // server error or bad JSON.
                hideProgress();
                // A null result means no reply arrived, and the user sees the "no server" toast.
                if (result == null) {
                    TextUtils2.showToast(getEstActivity(),getString(R.string.enter_http_noserver));
                    return;
                }
                try {
                    JSONObject j = new JSONObject(result);
                    // On status "ok" the server's text is shown and the screen returns to
                    // backTarget.
                    if (j.getString("status").equals("ok")) {
                        TextUtils2.showToast(getEstActivity(), j.getString("text"));
                        navigateBack();
                    }

                    else {
                        // Any other status shows the text of the first entry in "errors"; if that
                        // array is missing or empty, the JSONException branch runs instead.
                        DialogManager.show(0,
                                R.string.error,
                                j.getJSONArray("errors").getJSONObject(0).getString("text"),
                                android.R.string.ok, null);

                    }
                }
                catch (JSONException ex) {
                    // Reached when the reply is not JSON or lacks the expected keys; it reports
                    // the same "no server" toast as a missing reply.
                    TextUtils2.showToast(getEstActivity(),getString(R.string.enter_http_noserver));
                }
            }
        });
    }

    @Override
    public void navigateBack() {

        // Returns to whatever screen backTarget names, using the back transition.
        getEstActivity().showFragmentOrBack(backTarget, TransitionType.Back);
    }
}
