/*
 * Shows the driver's orders as up to three swipeable list pages in a FlipView, with a row of
 * bullets and a title strip kept on the same index as the flipper. Each page is a SliderPage whose
 * OrdersAdapter is filled from the driver's order queue by page type 1, 2 or 3. loadPageData fills
 * a page when it is built, and refreshPage merges later changes on messages 6, 7 and 19 or on
 * resume. While the fragment is resumed, a timer refreshes the adapters every 20 seconds on the UI
 * thread. copyInstance stores each list's first visible row and the selected page in the copy's
 * arguments, and createPage and onCreateView read them back.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.driver.ESTApp;
import app.driver.common.DiscretListView;
import app.driver.common.FlipView;
import app.driver.common.FlipViewIndicator;
import app.driver.common.HeaderTextView;
import app.driver.common.TransitionType;
import est.driver.items.OrdersAdapter;
import est.driver.json.OrderRequest;
import est.driver.plus.R;
import est.driver.user.Driver;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class OrderSliderFragment extends BaseFragment {
    /**
     * Stays null when the driver already has a current order, so every use of it checks for null
     * first.
     */
    SliderPage curOrderPage;
    SliderPage preOrderPage;
    SliderPage myOrdersPage;
    FlipView flipView;
    ViewGroup firstPage;
    ViewGroup secondPage;
    ViewGroup thirdPage;
    FlipViewIndicator titleIndicator;
    /**
     * Holds one bullet per page that was actually added, so its length equals the flipper's page
     * count.
     */
    ImageView bullets[];
    LinearLayout indicatorLayout;
    FrameLayout actionBar;
    /**
     * Set only between onResume and onPause; onPause cancels it and clears it back to null.
     */
    Timer refreshTimer = null;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        Bundle args = getArguments();
        // When isMissingState rejects the arguments, the fragment asks to go back instead of
        // showing its pages.
        if (isMissingState(args)) {
            super.navigateBack();
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_orderlist_slider, container, false);

        flipView = (FlipView) view.findViewById(R.id.fvFliper);
        int nPageCount = 3;
        Bundle args = getArguments();
        // "lType" is a 1-based page type turned into a 0-based index; for example, lType 2 gives
        // 1, and it drops to 0 when the current-order page is left out, still pointing at the
        // pre-order page.
        int selectPage = args.getInt("lType") - 1;
        // the current-order page is only shown while no active order is set
        if (getUser().orderQueue.current != null) {
            nPageCount--;
            selectPage--;
        } else {
            firstPage = (ViewGroup) inflater.inflate(R.layout.f_orderlist, flipView, false);
            flipView.addPage(firstPage);
            curOrderPage = createPage(inflater, firstPage, 1);
        }
        secondPage = (ViewGroup) inflater.inflate(R.layout.f_orderlist, flipView, false);
        flipView.addPage(secondPage);
        thirdPage = (ViewGroup) inflater.inflate(R.layout.f_orderlist, flipView, false);
        flipView.addPage(thirdPage);
        preOrderPage = createPage(inflater, secondPage, 2);
        myOrdersPage = createPage(inflater, thirdPage, 3);

        indicatorLayout = (LinearLayout) view.findViewById(R.id.llFliperIndicator);

        bullets = new ImageView[nPageCount];
        for (int i = 0; i < nPageCount; i++) {
            bullets[i] = new ImageView(inflater.getContext());
            indicatorLayout.addView(bullets[i]);
        }

        // Forwards each flip to both the bullets and the title strip so that they follow the same
        // page index.
        flipView.setFlipListener(new FlipView.FlipListener() {
            @Override
            public void onPageSelected(int pos) {
                selectBullet(pos);
                titleIndicator.setCurrentItem(pos);
            }

            @Override
            public void onPageScrolled(int pos, float position) {
                titleIndicator.onScrolled(pos, position);
            }
        });

        titleIndicator = (FlipViewIndicator) view.findViewById(R.id.fviTitles);
        // Titles are added in the same order as the pages, so title index i names flipper page i.
        if (curOrderPage != null) {
            titleIndicator.addTitle(getEstActivity().getString(R.string.cabinet_curorder));
        }
        titleIndicator.addTitle(getEstActivity().getString(R.string.cabinet_preorder));
        titleIndicator.addTitle(getEstActivity().getString(R.string.cabinet_myorders));

        // A slide saved by copyInstance takes priority; the default of -1 means none was saved,
        // and the page from lType is used.
        int showedSlideNumber = args.getInt("showedSlideNumber", -1);
        if (showedSlideNumber < 0) {
            showedSlideNumber = selectPage;
        }
        flipView.setSelection(showedSlideNumber);
        selectBullet(showedSlideNumber);

        actionBar = (FrameLayout) view.findViewById(R.id.flipperActionBar);
        return view;
    }
    
    /**
     * Marks the bullet at pos as full and all others as empty; a pos outside the range leaves
     * every bullet empty.
     */
    void selectBullet(int pos) {
        for (int i = 0; i < bullets.length; i++) {
            bullets[i].setImageResource(i == pos ? R.drawable.page_bullet_full : R.drawable.page_bullet_empty);
        }
    }

    /**
     * Builds one page of the given type; the type sets the adapter's mode, selects the queue
     * orders, and names the argument key "nViewed" + type, for example "nViewed2" for type 2,
     * which restores the scroll position.
     */
    SliderPage createPage(LayoutInflater inflater, ViewGroup container, int type) {
        SliderPage page = new SliderPage();
        page.pageType = type;
        page.listView = (DiscretListView) container.findViewById(R.id.dlvList);
        page.listView.setClickable(true);
        page.listView.autoReturnDelay = 15;
        page.itemAdapter = new OrdersAdapter(inflater, getUser(), page.listView.stepHandler);
        page.itemAdapter.mode = type;
        page.listView.setAdapter(page.itemAdapter);
        page.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                OrdersAdapter.OrderViewHolder holder = (OrdersAdapter.OrderViewHolder) v.getTag();
                // Taps are ignored while the flipper is mid-scroll, so a swipe between pages does
                // not open an order.
                if (OrderSliderFragment.this.flipView.isScrolling()) {
                    return;
                }
                // Passes a copy of this fragment that carries the scroll positions and the slide,
                // so coming back restores the same view.
                getEstActivity().showOrder(holder.order, copyInstance(), 0, TransitionType.Standard);
            }
        });
        Bundle args = getArguments();
        int nViewedIdx = args.getInt("nViewed" + type, 0);
        page.listView.setSelection(nViewedIdx);
        page.emptyText = (TextView) container.findViewById(R.id.tvNoOrders);
        page.statusImage = (ImageView) container.findViewById(R.id.ivNotWork);
        page.notWorkLayout = (LinearLayout) container.findViewById(R.id.llNotWork);
        page.notWorkTitle = (HeaderTextView) container.findViewById(R.id.htvNotWork);

        loadPageData(page);
        return page;
    }

    void loadPageData(SliderPage page) {
        Driver drv = getUser();
        if (drv == null) {
            return;
        }
        ArrayList<OrderRequest> list = drv.orderQueue.getOrders(page.pageType);
        page.itemAdapter.setOrders(list);
        applyPageVisibility(page, list);
    }

    void applyPageVisibility(SliderPage page, ArrayList<OrderRequest> list) {
        Driver drv = getUser();
        if (drv == null) {
            return;
        }
        // On a type 1 page only, connection state 2 or 3 hides the list and the empty text and
        // shows the not-working panel with a state-specific image and text; every other case shows
        // either the list or the empty text.
        int sst = drv.driverState.getConnectionState();
        if (sst == 2 && page.pageType == 1) {
            page.emptyText.setVisibility(View.INVISIBLE);
            page.listView.setVisibility(View.INVISIBLE);
            page.notWorkLayout.setVisibility(View.VISIBLE);
            page.statusImage.setImageResource(R.drawable.mode_dinner);
            page.notWorkTitle.setText(ESTApp.instance.getString(R.string.ols_forbid_1));
        }
        else if (sst == 3 && page.pageType == 1) {
            page.emptyText.setVisibility(View.INVISIBLE);
            page.listView.setVisibility(View.INVISIBLE);
            page.notWorkLayout.setVisibility(View.VISIBLE);
            page.statusImage.setImageResource(R.drawable.mode_repair);
            page.notWorkTitle.setText(ESTApp.instance.getString(R.string.ols_forbid_2));
        }
        else {
            page.notWorkLayout.setVisibility(View.INVISIBLE);
            // A null list is treated the same as an empty one.
            if (list == null || list.size() == 0) {
                page.emptyText.setVisibility(View.VISIBLE);
                page.listView.setVisibility(View.INVISIBLE);
            }
            else {
                page.listView.setVisibility(View.VISIBLE);
                page.emptyText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        // Only messages 6, 7 and 19 trigger a refresh; every other code is ignored.
        switch (msg.what) {
            case 6:
            case 7:
            case 19:
                refreshAllPages();
                break;
        }
    }

    void refreshAllPages() {
        // refreshPage returns at once on null, which covers the current-order page when it was
        // never created.
        refreshPage(curOrderPage);
        refreshPage(preOrderPage);
        refreshPage(myOrdersPage);
    }

    void refreshPage(SliderPage page) {
        if (page == null) {
            return;
        }
        Driver drv = getUser();
        if (drv == null) {
            return;
        }
        ArrayList<OrderRequest> list;
        // When the driver's status is 2, pages of types 1 and 2 merge an empty list, while type 3
        // still takes its orders from the queue.
        if (drv.status == 2 && page.pageType != 3) {
            list = new ArrayList<OrderRequest>();
        }
        else {
            list = drv.orderQueue.getOrders(page.pageType);
        }
        // mergeOrders returns the number of new items; only a positive count scrolls the list by
        // that many rows and resets it toward the top.
        int newItemsCount = page.itemAdapter.mergeOrders(list);
        if (newItemsCount > 0) {
            page.listView.scrollByItems(newItemsCount);
            page.listView.requestTopReset();
        }
        // Visibility is worked out from the same list that was just merged, so an emptied list
        // shows the empty text.
        applyPageVisibility(page, list);
    }

    @Override
    public BaseFragment newInstance() {
        OrderSliderFragment frag = new OrderSliderFragment();
        return frag;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public void onBeforeLoad() {
        // Back on the first page leaves the fragment; on any later page it moves one page left,
        // for example from 2 to 1.
        if (flipView.getSelection() == 0) {
            navigateBack();
        }
        else {
            flipView.scrollByPages(-1);
        }
    }

    @Override
    public void onAfterLoad() {
        // The check skips the scroll when the view hierarchy, and with it flipView, has not been
        // created.
        if (flipView != null) {
            flipView.scrollByPages(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAllPages();
        // A new timer is made on each resume, and onPause cancels it, so only one timer runs at a
        // time; the first tick comes after 20000 ms and then repeats every 20000 ms.
        refreshTimer = new Timer();
        // periodically refresh the page adapters on the UI thread
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's background thread, so the adapter
                // refreshes are posted to the UI thread.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (curOrderPage != null && curOrderPage.itemAdapter != null) {
                            curOrderPage.itemAdapter.refresh();
                        }
                        if (preOrderPage != null && preOrderPage.itemAdapter != null) {
                            preOrderPage.itemAdapter.refresh();
                        }
                        if (myOrdersPage != null && myOrdersPage.itemAdapter != null) {
                            myOrdersPage.itemAdapter.refresh();
                        }
                    }
                });
            }
        }, 20000, 20000);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void applyActionBarPadding() {
        // The top padding is the action bar height times the orientation factor, truncated to an
        // int; for example, 56 × 1.5 gives 84.
        double a1 = getActionBarHeight();
        double a2 = getOrientationFactor();
        int val = (int) (a1 * a2);
        actionBar.setPadding(0, val, 0, 0);
    }

    @Override
    public BaseFragment copyInstance() {
        // Adds the state that createPage and onCreateView read back: nViewed1 to nViewed3 for
        // pages that exist, and showedSlideNumber for the flipper's current index.
        BaseFragment ofs = super.copyInstance();
        if (curOrderPage != null && curOrderPage.listView != null) {
            ofs.getArguments().putInt("nViewed1", curOrderPage.listView.getFirstVisiblePosition());
        }
        if (preOrderPage != null && preOrderPage.listView != null) {
            ofs.getArguments().putInt("nViewed2", preOrderPage.listView.getFirstVisiblePosition());
        }
        if (myOrdersPage != null && myOrdersPage.listView != null) {
            ofs.getArguments().putInt("nViewed3", myOrdersPage.listView.getFirstVisiblePosition());
        }
        ofs.getArguments().putInt("showedSlideNumber", flipView.getSelection());
        return ofs;
    }

    /**
     * Groups one page's views and its adapter; pageType 1, 2 or 3 both selects the queue orders
     * and forms the argument key for the saved scroll position.
     */
    static class SliderPage {
        int pageType;
        ImageView statusImage;
        TextView emptyText;
        HeaderTextView notWorkTitle;
        LinearLayout notWorkLayout;
        DiscretListView listView;
        OrdersAdapter itemAdapter;
    }
}
