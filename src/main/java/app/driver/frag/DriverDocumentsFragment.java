/*
 * Shows the driver's passport and license entries. onCreateView binds two tappable frames with a
 * CirclePointer marker each. When the organization controller is connected and the user has a
 * non-zero organization id, it asks the auth client for driver info and animates the marker of
 * each document reported as not ok. Tapping a frame repeats the same checks, loads that document
 * by the organization id and opens its editor, or shows a toast for whichever check failed.
 * Markers are hidden and stopped while the check is running, on error, or when there is no
 * connection, and released in onStop.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import est.auth.Inner.model.APIError;
import est.auth.Responses.DriverLicense;
import est.auth.Responses.Passport;
import est.auth.callbacks.DriverLicenseCallback;
import est.auth.callbacks.PassportCallback;
import est.auth.callbacks.ResultFlagsCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.gui.controls.CirclePointer;

public class DriverDocumentsFragment extends BaseFragment  {

    public static DriverDocumentsFragment newFragment() {
        return new DriverDocumentsFragment();
    }

    TextView passportText;
    TextView licenseText;
    LinearLayout passportFrame;
    LinearLayout licenseFrame;

    CirclePointer passportPointer;
    CirclePointer licensePointer;


    @Override
    public BaseFragment newInstance() {
        return null;
    }



    @Override
    public boolean hasTopBar() {
        return true;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_drivercard_documents, container, false);

        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);
        // Only the Light face is applied, to both document titles.
        Typeface numbringsFont = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        passportText = (TextView) rootView.findViewById(R.id.tvPassport);
        licenseText = (TextView) rootView.findViewById(R.id.tvLicense);

        passportFrame = (LinearLayout) rootView.findViewById(R.id.framePassport);
        licenseFrame = (LinearLayout) rootView.findViewById(R.id.frameLicense);

        passportPointer = (CirclePointer)rootView.findViewById(R.id.circlePointerPassport);
        licensePointer = (CirclePointer)rootView.findViewById(R.id.circlePointerLicense);

        passportText.setTypeface(numbringsFont);
        licenseText.setTypeface(numbringsFont);

        passportPointer.setActivity(getActivity());
        licensePointer.setActivity(getActivity());

        // The two toasts tell the cases apart: the outer one covers no controller or no
        // connection, and the inner one covers a connected controller without a user organization
        // or with an organization id of zero.
        passportFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ESTApp.instance.organizationController != null &&
                        ESTApp.instance.organizationController.isConnected()) {

                    if (ESTApp.instance.user != null &&
                            ESTApp.instance.user.organization != null &&
                            ESTApp.instance.user.organization.getId() != 0) {

                        // The id passed on is the organization's id, unboxed from Long, and not
                        // the user's own id.
                        Long userId = ESTApp.instance.user.organization.getId();
                        // onLoaded opens the passport editor with a Next transition, and onError
                        // goes to showApiError.
                        ESTApp.instance.authClient.loadPassport(userId.longValue(), new PassportCallback() {
                            @Override
                            public void onLoaded(final Passport passport) {
                                getEstActivity().showPassportEdit(passport, TransitionType.Next);
                            }

                            @Override
                            public void onError(APIError error) {
                                showApiError(error);
                            }
                        });
                    } else {
                        Toast.makeText(getEstActivity(), "Необходимо подключение к организации",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "Документы станут доступны при подключении к организации",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Mirrors the passport handler, but loads and opens the driver license instead.
        licenseFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ESTApp.instance.organizationController != null &&
                        ESTApp.instance.organizationController.isConnected()) {

                    if (ESTApp.instance.user != null &&
                            ESTApp.instance.user.organization != null &&
                            ESTApp.instance.user.organization.getId() != 0) {

                        Long userId = ESTApp.instance.user.organization.getId();
                        ESTApp.instance.authClient.loadDriverLicense(userId.longValue(), new DriverLicenseCallback() {
                            @Override
                            public void onLoaded(final DriverLicense driverLicense) {
                                getEstActivity().showLicenseEdit(driverLicense, TransitionType.Next);
                            }

                            @Override
                            public void onError(APIError error) {
                                showApiError(error);
                            }
                        });
                    } else {
                        Toast.makeText(getEstActivity(), "Необходимо подключение к организации",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "Документы станут доступны при подключении к организации",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The same connection and organization conditions as the click handlers, combined into a
        // single test.
        if (ESTApp.instance.organizationController != null &&
                ESTApp.instance.organizationController.isConnected() &&
                ESTApp.instance.user != null &&
                ESTApp.instance.user.organization != null &&
                ESTApp.instance.user.organization.getId() != 0) {

            Long userId = ESTApp.instance.user.organization.getId();
            // onStart hides and stops both markers, onResult then shows only the failed ones, and
            // onError hides both again.
            ESTApp.instance.authClient.loadDriverInfo(userId.longValue(), new ResultFlagsCallback() {
                @Override
                public void onStart() {
                    passportPointer.setVisibility(View.INVISIBLE);
                    licensePointer.setVisibility(View.INVISIBLE);

                    // Анимации повыключаются
                    passportPointer.stopAnimating();
                    licensePointer.stopAnimating();
                }

                @Override
                public void onResult(boolean isPassportOk, boolean isLicenseOk) {
                    // Example: isPassportOk true with isLicenseOk false leaves only the license
                    // marker visible and animating.
                    if (isPassportOk) {
                        passportPointer.setVisibility(View.INVISIBLE);
                        passportPointer.stopAnimating();
                    } else {
                        passportPointer.setVisibility(View.VISIBLE);
                        passportPointer.startAnimating();
                    }

                    if (isLicenseOk) {
                        licensePointer.setVisibility(View.INVISIBLE);
                        licensePointer.stopAnimating();
                    } else {
                        licensePointer.setVisibility(View.VISIBLE);
                        licensePointer.startAnimating();
                    }
                }

                @Override
                public void onError(APIError error) {
                    passportPointer.setVisibility(View.INVISIBLE);
                    licensePointer.setVisibility(View.INVISIBLE);

                    // Анимации повыключаются
                    passportPointer.stopAnimating();
                    licensePointer.stopAnimating();
                }
            });
        } else {
            // Without a connection or organization both markers stay hidden and still, and no
            // request is made.
            passportPointer.setVisibility(View.INVISIBLE);
            licensePointer.setVisibility(View.INVISIBLE);

            // Анимации повыключаются
            passportPointer.stopAnimating();
            licensePointer.stopAnimating();
        }

        return rootView;
    }

    @Override
    public void onStop() {
        // Both markers are set up only in onCreateView, so after onStop they come back only when
        // the view is recreated.
        super.onStop();
        licensePointer.release();
        passportPointer.release();
    }

    @Override
    public void unlockOrientation() {
        // Locks the screen to portrait.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }



    @Override
    public BaseFragment createInstance() {
        return null;
    }
}
