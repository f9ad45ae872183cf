/*
 * Shows a tip screen and then moves on to the code-entry screen, passing along userProfile and
 * personFind from the fragment arguments. A Handler posts proceedToNext to run after 6000 ms. A
 * tap on the root frame removes that pending post first and proceeds at once, so the move runs
 * once. Going back also removes the pending post when either object is set, then returns to the
 * login-password screen or the PIN code pager.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import est.auth.Inner.model.UserProfile;
import est.auth.Responses.PersonFind;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

public class RecoverySmsSendFragment extends BaseFragment
{
    private TextView tipLabel;
    FrameLayout rootFrame;

    private PersonFind personFind = null;
    private UserProfile userProfile = null;

    private Handler handler;

    @Override
    public BaseFragment newInstance() { return new RecoveryMethodFragment(); }

    @Override
    public BaseFragment createInstance() { return null; }

    @Override
    public boolean hasTopBar() { return true; }

    @Override
    public boolean isSideMenuEnabled() { return false; }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.f_recovery_by_sms_send, container, false);
        tipLabel = (TextView) rootView.findViewById(R.id.tvTip);
        rootFrame = (FrameLayout) rootView.findViewById(R.id.loginRoot);

        FontProvider fontProvider = getEstActivity().getFontProvider();
        fontProvider.getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        fontProvider.getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        Typeface thinFont = fontProvider.getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        tipLabel.setTypeface(thinFont);

        Bundle args = getArguments();
        if (args != null)
        {
            userProfile = args.getParcelable("userProfile");
            personFind = args.getParcelable("personFind");
        }

        // The Handler is bound to the looper of the thread running onCreateView, so the delayed
        // runnable runs on that same UI thread.
        handler = new Handler();

        rootFrame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // cancel
                handler.removeCallbacksAndMessages(null);
                proceedToNext();
            }
        });

        Runnable runnable = new Runnable() {
            public void run() {
                proceedToNext();
            }
        };

        // With no tap within 6000 ms, the screen moves on by itself.
        handler.postDelayed(runnable, 6000);

        return rootView;
    }

    private void proceedToNext()
    {
        // Both objects are passed exactly as read; either may be null.
        getEstActivity().showRecoverySmsCode(userProfile, personFind, TransitionType.Next);
    }

    @Override
    public void unlockOrientation()
    { getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }

    @Override
    public void navigateBack()
    {
        hideKeyboard();
        // Pending posts are removed only under the same condition in which a screen is shown
        // below, so the timer cannot move on after going back.
        if(personFind != null || userProfile != null)
            handler.removeCallbacksAndMessages(null);
        if(personFind != null)
            getEstActivity().showLoginPassword(personFind, false, TransitionType.Previous);
        else if(userProfile != null)
            getEstActivity().showPinCodePager(userProfile, TransitionType.Back);
    }
}
