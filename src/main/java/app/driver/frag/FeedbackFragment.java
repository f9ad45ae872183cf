/*
 * Feedback form: the driver types a message, and it is sent as a URL-encoded HTTP POST together
 * with device, account, app-version and location details. sendFeedback checks the account email
 * and the message, collects the fields into a name/value list and starts FeedbackTask. The task
 * posts on a background thread and reports through onFeedbackSent or onFeedbackError on the main
 * thread. Success shows a toast and returns to the about pager; failure only shows a toast and
 * leaves the typed message in place.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import est.auth.Responses.Organization;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.gps.TrackPoint;
import est.driver.items.MenuAdapter2;
import est.driver.plus.R;
import est.driver.user.Driver;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Фрагмент обратной связи
 */
@Deprecated
public class FeedbackFragment extends BaseFragment {

    /**
     * Read twice in sendFeedback: once for the length check and once for the text that is sent.
     */
    private EditText messageField;

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    /**
     * Empty, so this screen adds nothing to the menu item it is attached with.
     */
    @Override
    public void onAttachContext(Context context, MenuAdapter2.MenuItem2 item) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fr_feedback, container, false);

        messageField = (EditText) view.findViewById(R.id.fr_feedback_message);
        messageField.setTypeface(getRegularTypeface());

        LinearLayout backgroundView = (LinearLayout) view.findViewById(R.id.llFeedBackBackground);
        // A tap outside the field lands on the background view and hides the search panel.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchPanel();
            }
        });

        Button sendButton = (Button) view.findViewById(R.id.txv_send);
        sendButton.setTypeface(getLightTypeface());

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchPanel();
                sendFeedback();
            }
        });

        View.OnClickListener messageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click covers a field that already has focus, when the focus listener below
                // does not fire.
                focusAndShowKeyboard(messageField);
            }
        };
        messageField.setOnClickListener(messageClickListener);

        messageField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // registerView runs only when the field gains focus, not when it loses it.
                if (hasFocus) {
                    registerView(messageField);
                }
            }
        });
        return view;
    }

    /**
     * Отправить сообщение обратной связи
     * <p>
     * device_id;device_name;device_version; name;email;platform;version;type;callsign;org_name;city_name;lon;lat;message;action
     */
    void sendFeedback() {
        // Without a driver nothing happens, not even an error toast.
        Driver user = getUser();
        if (user == null)
            return;

        // Concatenating with "" turns a null email into the text "null", which passes the empty
        // check but fails the @ check below.
        String email = "" + ESTApp.instance.getAuthClient().getEmail();
        if (email.length() == 0) {
            Toast.makeText(getEstActivity(),
                    getString(R.string.fb_err_noemail),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (!email.contains("@")) {
            Toast.makeText(getEstActivity(),
                    getString(R.string.fb_err_noemail),
                    Toast.LENGTH_LONG).show();
            return;
        }

        String message = "" + messageField.getText().toString().trim();
        // The trimmed message needs at least 2 characters: "ok" passes, while " a " trims to "a"
        // and is rejected.
        if (message.length() < 2) {
            Toast.makeText(getEstActivity(),
                    getString(R.string.bf_err_nomessage),
                    Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // device_id joins the IMEI and the second device id with a colon.
            String deviceId = user.getImei() + ":" + user.getDeviceId2();
            String name = "" + getFirstName();
            String email2 = "" + ESTApp.instance.getAuthClient().getEmail();
            String platform = "Android";
            String version = ESTApp.instance.getAppVersionName();
            String messageText = "" + messageField.getText().toString().trim();
            // device_name is the brand, product and model, separated by spaces.
            String oses = Build.BRAND + " " + Build.PRODUCT + " " + Build.MODEL;
            String osesVer = Build.VERSION.RELEASE;

            String typeCl = "FEEDBACK";
            // driverState and its status are not null-checked; any exception in this block is
            // caught, and then nothing is sent and the error message is shown.
            String callsign = user.driverState.getStatus().getCallsign();
            String orgName = "";
            // org_name is filled only when the transport is ready and an organization is known;
            // otherwise it is sent empty, as city_name always is.
            if (getApiClient().isTransportReady() &&
                    ESTApp.instance.user.organization != null) {
                Organization organization = ESTApp.instance.user.organization;
                orgName = organization.getName();
            }
            String cityName = "";
            // lon and lat are sent as the text form of the best known location's coordinates.
            TrackPoint trackPoint = user.location.getBestLocation();
            String lon = "" + trackPoint.longitude;
            String lat = "" + trackPoint.latitude;


            // Field order matches the list in the method's doc comment.
            final List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("device_id", deviceId));
            params.add(new BasicNameValuePair("device_name", oses));
            params.add(new BasicNameValuePair("device_version", osesVer));
            params.add(new BasicNameValuePair("name", name));
            params.add(new BasicNameValuePair("email", email2));
            params.add(new BasicNameValuePair("platform", platform));
            params.add(new BasicNameValuePair("version", version));
            params.add(new BasicNameValuePair("type", typeCl));
            params.add(new BasicNameValuePair("callsign", callsign));
            params.add(new BasicNameValuePair("org_name", orgName));
            params.add(new BasicNameValuePair("city_name", cityName));
            params.add(new BasicNameValuePair("lon", lon));
            params.add(new BasicNameValuePair("lat", lat));
            params.add(new BasicNameValuePair("message", messageText));
            params.add(new BasicNameValuePair("action", "send"));

            showMessage(getString(R.string.fb_sending));

            // The base URL goes through DriverProperties.localUrl, and the task is started with an
            // empty argument array.
            new FeedbackTask(params, est.driver.utils.DriverProperties.getInstance(getActivity()).localUrl("https://feedback.example/feedback/")).execute(new Void[0]);
        } catch (Exception err) {
            onFeedbackError();
        }
    }

    /**
     * Returns the text before the first space of the full name: "Anna Smith" gives "Anna", a name
     * without spaces comes back whole, and an empty name gives an empty string.
     */
    public String getFirstName(){
        String name = ESTApp.instance.getAuthClient().getFullName();
        String[] nameArray = name.split(" ");
        return nameArray[0];
    }

    /**
     * Отправка HTTP POST (сообщения обратной связи)
     */
    class FeedbackTask extends AsyncTask {

        /**
         * url and requestParams are fixed in the constructor before execute; responseBody keeps
         * the text of the last reply.
         */
        private final String url;

        private List<NameValuePair> requestParams;

        private String responseBody;

        public FeedbackTask(List<NameValuePair> requestParams, String url) {
            this.requestParams = requestParams;
            this.url = url;
        }

        /**
         * Returns true once any response body has been read, whatever the HTTP status. Any
         * exception or error is printed and yields false. Both timeouts are 60000 ms: 60 s to
         * connect and 60 s between reads.
         */
        protected synchronized Boolean postRequest(Void... args) {
            try {
                HttpPost httppost = new HttpPost(url);
                httppost.setEntity(new UrlEncodedFormEntity(requestParams, "UTF-8"));

                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
                HttpConnectionParams.setSoTimeout(httpParameters, 60000);

                DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
                BasicHttpResponse response = (BasicHttpResponse) httpclient.execute(httppost);
                responseBody = EntityUtils.toString(response.getEntity());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on the worker thread; the array passed to execute is cast back to Void[] for
            // postRequest.
            return postRequest((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object object) {
            // A screen the driver has already left shows no result and does not navigate.
            if (isAdded()) handleResult((Boolean) object);
        }

        /**
         * Runs on the main thread from onPostExecute: true leads to the success toast and back
         * navigation, false to the error toast only.
         */
        protected synchronized void handleResult(Boolean result) {
            if (result) {
                onFeedbackSent();
            } else {
                onFeedbackError();
            }
        }
    }

    /**
     * Обратная связь отправлена
     */
    void onFeedbackSent() {
        // Progress is hidden before the toast, and then the screen returns to the about pager.
        hideProgress();
        Toast.makeText(getEstActivity(),
                getEstActivity().getString(R.string.fb_sended),
                Toast.LENGTH_LONG).show();
        navigateBack();
    }

    /**
     * Ошибка при отправке обратной связи
     */
    void onFeedbackError() {
        hideProgress();
        Toast.makeText(getEstActivity(),
                getEstActivity().getString(R.string.fb_error),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void unlockOrientation() {
        // Instead of unlocking, this screen pins the activity to portrait.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void navigateBack() {
        // Goes to page 1 of the about pager with a back transition.
        hideSearchPanel();
        getEstActivity().showAboutPager(1, TransitionType.Back);
    }
}
