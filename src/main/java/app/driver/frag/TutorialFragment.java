/*
 * Runs a swipeable tutorial of thirteen pages in a ViewPager, with a row of page-indicator dots, a
 * Close button and a Next button that turns into an OK label on the last page. onCreateView
 * inflates the layout, binds the indicator pairs and buttons, and wires the pager listener. That
 * listener moves a wide background image in a horizontal scroll view in step with the pager, and
 * routes page selection through setCurrentPage. setCurrentPage keeps currentPage, the indicators
 * and the Next/OK labels in step. PageAdapter supplies the Russian page texts, picking one of two
 * text sets from the current activity's isBackHandled flag.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;

import java.util.ArrayList;

public class TutorialFragment extends BaseFragment {

    /**
     * One entry per tutorial page, in page order; its size is used as the page count when checking
     * for the last page, so it must match PageAdapter.getCount().
     */
    private ArrayList<Indicator> indicators = new ArrayList<Indicator>();
    /**
     * Written only by setCurrentPage and read by the Next button to decide whether to advance or
     * leave.
     */
    private int currentPage = 0;

    FrameLayout closeButton;
    TextView closeText;

    FrameLayout nextButton;
    ImageView arrowImage;
    TextView nextText;
    /**
     * Shown instead of the arrow and the Next text when the last page is current.
     */
    TextView okText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View content = inflater.inflate(R.layout.f_tutorial, container, false);
        final HorizontalScrollView scrollView = (HorizontalScrollView)content.findViewById(R.id.scroll_view);
        final ImageView background = (ImageView)content.findViewById(R.id.background);
        final ViewPager viewPager = (ViewPager)content.findViewById(R.id.view_pager);

        // The fragment may create its view more than once, so stale indicators bound to an old
        // view hierarchy are dropped before the new ones are added.
        indicators.clear();
        // Each indicator pairs a plain dot image with its highlighted image; the thirteen pairs
        // line up with PageAdapter's thirteen pages.
        indicators.add(new Indicator(content, R.id.ivIndicator1, R.id.ivIndicatorAct1));
        indicators.add(new Indicator(content, R.id.ivIndicator2, R.id.ivIndicatorAct2));
        indicators.add(new Indicator(content, R.id.ivIndicator3, R.id.ivIndicatorAct3));
        indicators.add(new Indicator(content, R.id.ivIndicator4, R.id.ivIndicatorAct4));
        indicators.add(new Indicator(content, R.id.ivIndicator5, R.id.ivIndicatorAct5));
        indicators.add(new Indicator(content, R.id.ivIndicator6, R.id.ivIndicatorAct6));
        indicators.add(new Indicator(content, R.id.ivIndicator7, R.id.ivIndicatorAct7));
        indicators.add(new Indicator(content, R.id.ivIndicator8, R.id.ivIndicatorAct8));
        indicators.add(new Indicator(content, R.id.ivIndicator9, R.id.ivIndicatorAct9));
        indicators.add(new Indicator(content, R.id.ivIndicator10, R.id.ivIndicatorAct10));
        indicators.add(new Indicator(content, R.id.ivIndicator11, R.id.ivIndicatorAct11));
        indicators.add(new Indicator(content, R.id.ivIndicator12, R.id.ivIndicatorAct12));
        indicators.add(new Indicator(content, R.id.ivIndicator13, R.id.ivIndicatorAct13));

        closeButton = (FrameLayout) content.findViewById(R.id.closeButton);
        closeText = (TextView) content.findViewById(R.id.tvClose);
        nextButton = (FrameLayout) content.findViewById(R.id.nextButton);
        arrowImage = (ImageView) content.findViewById(R.id.ivArrow);
        nextText = (TextView) content.findViewById(R.id.tvNext);
        okText = (TextView) content.findViewById(R.id.tvOK);

        // The same light typeface is applied to all three button labels so Next and OK look the
        // same when they swap.
        Typeface font = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        closeText.setTypeface(font);
        nextText.setTypeface(font);
        okText.setTypeface(font);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On any page but the last this scrolls one page forward with animation; the
                // resulting onPageSelected event then updates currentPage. On the last page (index
                // 12) it leaves the tutorial, like Close.
                if (currentPage != indicators.size() - 1) {
                    viewPager.setCurrentItem(currentPage + 1, true);
                } else {
                    navigateBack();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The total pager scroll in pixels is scaled down to the background's scroll
                // range. Example: a 1000 px pager, a 3400 px background and 13 pages give ratio
                // 0.2, so position 3 with a 500 px offset scrolls the background to (500 + 3000) *
                // 0.2 = 700 px.
                int scrollPosX = (int)((positionOffsetPixels + viewPager.getWidth() * position) * computeScrollRatio());
                scrollView.scrollTo(scrollPosX, 0);
            }

            // Background scroll range per pixel of pager scroll, so the background moves in parallax.
            private float computeScrollRatio() {
                // Spreads the background's excess width over the pager's full scroll span. With
                // the numbers above, (3400 - 1000) / (1000 * 12) = 0.2, and the last page (12000
                // px of pager scroll) lands exactly on the background's right edge at 2400 px.
                return (float) (background.getWidth() - viewPager.getWidth()) /
                        (float) (viewPager.getWidth() * (viewPager.getAdapter().getCount() - 1));
            }

            @Override
            public void onPageSelected(int position) {
                // Indicators and button labels follow the page that is actually selected, whether
                // it was reached by swiping or by the Next button.
                setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // The adapter is set after the listener is registered, and it uses the child fragment
        // manager so the page fragments are owned by this fragment.
        viewPager.setAdapter(new PageAdapter(getChildFragmentManager()));
        // Puts currentPage, the indicators and the Next/OK labels into the first-page state.
        setCurrentPage(0);

        return content;
    }

    /**
     * Holds the shared page state. The first 0-based index marks the first page, and the index
     * equal to indicators.size() - 1 marks the last page.
     */
    private void setCurrentPage(int page) {
        currentPage = page;

        // Exactly one indicator is selected, the one whose index equals page; an out-of-range page
        // leaves all of them unselected.
        for (int i = 0, size = indicators.size(); i < size; i++) {
            Indicator indicator = indicators.get(i);
            indicator.setSelected(i == page);
        }

        // On the last page the arrow and Next text are hidden and OK is shown. INVISIBLE rather
        // than GONE keeps the button's layout size the same.
        if(page == indicators.size() - 1){
            arrowImage.setVisibility(View.INVISIBLE);
            nextText.setVisibility(View.INVISIBLE);
            okText.setVisibility(View.VISIBLE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            nextText.setVisibility(View.VISIBLE);
            okText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public BaseFragment newInstance() {
        return new TutorialFragment();
    }

    @Override
    public void unlockOrientation() {
        // Despite the name, this pins the activity to portrait orientation while the tutorial is
        // shown.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void navigateBack() {
        hideSearchPanel();
        getEstActivity().showYoutubeOrNext(false, 1, TransitionType.Previous);
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }

    /**
     * Keeps the dot/highlight pair of one page in step, with the highlight shown only while that
     * page is current.
     */
    private class Indicator {

        private boolean selected = false;
        private ImageView dotView;
        private ImageView activeView;

        public Indicator(View view, int viewDot, int viewAct) {
            dotView = (ImageView)view.findViewById(viewDot);
            activeView = (ImageView)view.findViewById(viewAct);
        }

        /**
         * Visibility is only changed when the selection actually flips, so calling it repeatedly
         * with the same value does nothing. Because selected starts false, an indicator's views
         * are first touched when it becomes selected.
         */
        public void setSelected(boolean value) {
            if (value) {
                if (!selected) {
                    activeView.setVisibility(View.VISIBLE);
                    dotView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (selected) {
                    activeView.setVisibility(View.INVISIBLE);
                    dotView.setVisibility(View.VISIBLE);
                }
            }
            // Stored after the comparison above, which needs the previous value.
            selected = value;
        }
    }

    /**
     * Static, so it holds no reference to the tutorial fragment and builds page fragments only
     * from position and app-wide state.
     */
    public static class PageAdapter extends FragmentPagerAdapter {

        /**
         * The same value as the number of indicators; if the two differ, the last-page checks in
         * the fragment no longer match the pager.
         */
        private static int pageCount = 13;

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles use the 0-based position, so the first page is "Page 0".
            return "Page " + position;
        }

        @Override
        public Fragment getItem(int position) {
            // Taken from the current activity's isBackHandled flag; if the app instance or its
            // activity is null, the second text set is used.
            boolean isLang;
            if(ESTApp.instance != null && ESTApp.instance.getActivity() != null) {
                isLang = ESTApp.instance.getActivity().isBackHandled();
            } else {
                isLang = false;
            }

             // The two sets differ only on pages 5–10 and 12, where the first set's descriptions
             // add that other cities do not matter. Pages 0–4 and 11 are identical in both sets.
             if (isLang) {
                switch (position) {
                    case 0:
                        return TutorialPageFragment.create("Система «Своё такси»",
                                "Теперь вы становитесь владельцем собственного бизнеса такси. Всё администрирование система берёт на себя.");
                    case 1:
                        return TutorialPageFragment.create("Приглашайте клиентов в Своё такси",
                                "Теперь вы можете создавать свою собственную базу клиентов. Ваши клиенты будут заказывать такси именно у вас.");
                    case 2:
                        return TutorialPageFragment.create("Ваши клиенты — ваша прибыль!",
                                "Заказы ваших клиентов отдаются вам первому без очереди. Вся прибыль от заказа вашего клиента остаётся вам.");
                    case 3:
                        return TutorialPageFragment.create("Приглашайте водителей в Своё такси",
                                "Если вы не можете выполнить заказ вашего клиента, то заказ будет передан вашему водителю. Вся прибыль от продажи этого заказа будет вашей.");
                    case 4:
                        return TutorialPageFragment.create("Система сбережёт ваших клиентов",
                                "Если вы или ваши водители не смогут выполнить заказ вашего клиента, то система продаст этот заказ, а половина прибыли начислится вам.");
                    case 5:
                        return TutorialPageFragment.create("Реферальная система «Водителей»  \n1 Уровень",
                                "Ваши водители будут выполнять заказы, а вы будете получать 1 % от суммы проезда, не важно в каком городе работают ваши водители.");
                    case 6:
                        return TutorialPageFragment.create("Реферальная система «Водителей»  \n2 Уровень",
                                "Ваши водители привлекут других водителей, с их заказов  вы будете получать по 0,5  % от стоимости проезда, даже если заказы в других городах.");
                    case 7:
                        return TutorialPageFragment.create("Реферальная система «Водителей»  \n3 Уровень",
                                "Те другие водители тоже пригласят своих водителей и с их заказов вы получите по 0,4  % от стоимости каждой поездки, города не имеют значения.");
                    case 8:
                        return TutorialPageFragment.create("Реферальная система «Пассажиров» \n1 Уровень",
                                "С каждого заказа ваших клиентов вам будет начисляться 1 % от суммы проезда, не важно кто и в каком городе их увезёт.");
                    case 9:
                        return TutorialPageFragment.create("Реферальная система «Пассажиров» \n2 Уровень",
                                "Ваши клиенты пригласят своих знакомых и с поездок этих знакомых вы будете получать по 0,5  % от стоимости проезда, города не имеют значения.");
                    case 10:
                        return TutorialPageFragment.create("Реферальная система «Пассажиров» \n3 Уровень",
                                "Знакомые ваших клиентов тоже пригласят своих знакомых и с их поездок вы будете получать по 0,4  % от стоимости проезда, в любом городе.");
                    case 11:
                        return TutorialPageFragment.create("Смешанная «Реферальная система»",
                                "Ваши водители могут приглашать не только водителей, но и пассажиров, а ваши клиенты не только пассажиров, но и водителей.");
                    case 12:
                        return TutorialPageFragment.create("Ваш мульти-городный бизнес такси",
                                "Привлекайте пассажиров и водителей из других городов через соц. сети — так можно сильно расширить свою базу клиентов и водителей.");
                    // Not reached through the pager, since getCount limits positions to 0–12.
                    default:
                        return null;
                }
            } else {
                switch (position) {
                    case 0:
                        return TutorialPageFragment.create("Система «Своё такси»",
                                "Теперь вы становитесь владельцем собственного бизнеса такси. Всё администрирование система берёт на себя.");
                    case 1:
                        return TutorialPageFragment.create("Приглашайте клиентов в Своё такси",
                                "Теперь вы можете создавать свою собственную базу клиентов. Ваши клиенты будут заказывать такси именно у вас.");
                    case 2:
                        return TutorialPageFragment.create("Ваши клиенты — ваша прибыль!",
                                "Заказы ваших клиентов отдаются вам первому без очереди. Вся прибыль от заказа вашего клиента остаётся вам.");
                    case 3:
                        return TutorialPageFragment.create("Приглашайте водителей в Своё такси",
                                "Если вы не можете выполнить заказ вашего клиента, то заказ будет передан вашему водителю. Вся прибыль от продажи этого заказа будет вашей.");
                    case 4:
                        return TutorialPageFragment.create("Система сбережёт ваших клиентов",
                                "Если вы или ваши водители не смогут выполнить заказ вашего клиента, то система продаст этот заказ, а половина прибыли начислится вам.");
                    case 5:
                        return TutorialPageFragment.create("Реферальная система «Водителей»  \n1 Уровень",
                                "Ваши водители будут выполнять заказы, а вы будете получать 1 % от суммы проезда.");
                    case 6:
                        return TutorialPageFragment.create("Реферальная система «Водителей»  \n2 Уровень",
                                "Ваши водители привлекут других водителей, с их заказов  вы будете получать по 0,5  % от стоимости проезда.");
                    case 7:
                        return TutorialPageFragment.create("Реферальная система «Водителей»  \n3 Уровень",
                                "Те другие водители тоже пригласят своих водителей и с их заказов вы получите по 0,4  % от стоимости каждой поездки.");
                    case 8:
                        return TutorialPageFragment.create("Реферальная система «Пассажиров» \n1 Уровень",
                                "С каждого заказа ваших клиентов вам будет начисляться 1 % от суммы проезда, не важно кто их увезёт.");
                    case 9:
                        return TutorialPageFragment.create("Реферальная система «Пассажиров» \n2 Уровень",
                                "Ваши клиенты пригласят своих знакомых и с поездок этих знакомых вы будете получать по 0,5  % от стоимости проезда.");
                    case 10:
                        return TutorialPageFragment.create("Реферальная система «Пассажиров» \n3 Уровень",
                                "Знакомые ваших клиентов тоже пригласят своих знакомых и с их поездок вы будете получать по 0,4  % от стоимости проезда.");
                    case 11:
                        return TutorialPageFragment.create("Смешанная «Реферальная система»",
                                "Ваши водители могут приглашать не только водителей, но и пассажиров, а ваши клиенты не только пассажиров, но и водителей.");
                    case 12:
                        return TutorialPageFragment.create("Ваш мульти-городный бизнес такси",
                                "Привлекайте пассажиров и водителей через соц. сети — так можно сильно расширить свою базу клиентов и водителей.");
                    default:
                        return null;
                }
            }

        }
    }
}
