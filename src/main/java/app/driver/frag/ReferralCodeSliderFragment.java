package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import est.driver.ESTApp;
import app.driver.common.ResponseCallback;
import est.driver.json.CommandResult;
import est.driver.json.RefcodeUsage;
import est.driver.plus.R;

import java.util.List;

/**
 * Slider over the user's unread notifications, one page per message, with a row of dots marking
 * the current page.
 */
public class ReferralCodeSliderFragment extends BaseFragment {

    private LinearLayout dotsContainer;

    public static ReferralCodeSliderFragment create() {
        return new ReferralCodeSliderFragment();
    }

    private List<RefcodeUsage> items;

    private String getUserToken() {
        return ESTApp.instance.user.organization.getToken();
    }

    private RefcodeUsage currentItem;

    /**
     * Page selection keeps the dots and currentItem in step, so the "have read" button always
     * marks the visible message.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            updateDots(arg0);
            currentItem = items.get(arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    };

    /**
     * Rebuilds every dot on each page change instead of recolouring, so the dot count always
     * follows items.size(); position must be a valid index.
     */
    private void updateDots(int position) {
        int size = items.size();
        // With zero or one message the dots row is hidden.
        if (size > 1) {
            TextView[] dots = new TextView[size];
            // настраиваем виджеты с точками
            int colorActive = getResources().getColor(R.color.color_est_orange); // цвет активной точки
            int colorInactive = getResources().getColor(R.color.color_drivercard_gray); // цвет неактивной точки

            dotsContainer.removeAllViews();
            for (int i = 0; i < size; i++) {
                dots[i] = new TextView(getActivity());
                dots[i].setText(Html.fromHtml("&#8226;"));
                dots[i].setTextSize(25);
                dots[i].setGravity(Gravity.START);
                dots[i].setTypeface(getThinTypeface());
                dots[i].setTextColor(colorInactive);
                dots[i].setLayoutParams(createDotParams());
                dotsContainer.addView(dots[i]);
            }

            // Always true here because size is at least 2; dots[position] still throws if position
            // is out of range.
            if (dots.length > 0) {
                dots[position].setTextColor(colorActive);  //при переходе на страницу закрашиваем соотв. точу
            }

            dotsContainer.setVisibility(View.VISIBLE); //и отображаем
        }
        else {
            dotsContainer.setVisibility(View.GONE); //если только одно сообщение, то скрываем кружки
        }
    }

    private ViewGroup.LayoutParams createDotParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each dot gets 6 dp on the left and right and none above or below.
        params.setMargins(getEstActivity().dpToPx(6), getEstActivity().dpToPx(0), getEstActivity().dpToPx(6), getEstActivity().dpToPx(0)); // устанавливаем отступы между точками
        return params;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.f_used_ref_code_slider, container, false);

        // The list is read from the user object, not copied; an empty list makes items.get(0)
        // below throw.
        items = ESTApp.instance.user.notifications;
        dotsContainer = (LinearLayout) fragment.findViewById(R.id.llSliderDots);

        Button btnHaveRead = (Button) fragment.findViewById(R.id.btnHaveRead);
        btnHaveRead.setTypeface(getThinTypeface());
        btnHaveRead.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final long userId = getAccountId();
                // Whether the send succeeds or fails, the screen closes, so a failed send only
                // leaves a log line.
                ESTApp.instance.organizationController.setDriverArea(userId, 1L, currentItem.getRefcodeId(), new ResponseCallback() {
                    @Override
                    public void onResponse(CommandResult response) {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                navigateBack();
                            }
                        });
                    }
                    @Override
                    public void onFailure() {
                        Log.w("FUnreadReferralCodeSlid", "onRequestError: Ошибка отправки пакета о прочтении сообщения о непрочитанном сообщении");
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                navigateBack();
                            }
                        });
                    }
                });
            }
        });
        ViewPager pager = (ViewPager) fragment.findViewById(R.id.vpSlider);
        pager.addOnPageChangeListener(pageChangeListener);
        pager.setAdapter(new androidx.fragment.app.FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int arg0) {
                return UnreadReferralCodePageFragment.create(items.get(arg0), getUserToken());
            }

            @Override
            public int getCount() {
                return items.size();
            }
        });

        // Page 0 gets no selection callback on the first layout, so the dots and currentItem are
        // set for it here.
        updateDots(0);
        currentItem = items.get(0);

        return fragment;
    }

    private long getAccountId() {
        return ESTApp.instance.getAuthClient().getProfileId();
    }


    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override public void navigateBack() {
        getEstActivity().hideAboveFragment();
    }

    @Override
    public BaseFragment newInstance() {
        return null;
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }
}
