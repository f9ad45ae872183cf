/*
 * Lists the driver's accounts in a ViewPager with tabs and a dot indicator, one
 * AccountDetailsFragment page per account, and offers ways to fund the selected account. Accounts,
 * currencies, cards and the account to preselect come from the argument bundle in onCreateView. A
 * message with what 4 later passes the accounts and currencies held on ESTApp.instance.user to the
 * adapter and rebuilds the pages. With cards present, the card button opens payment for the
 * current page's account when it uses RUB and a card screen otherwise. With no cards, it starts
 * card binding and opens a web view with the returned order number. Two other buttons open web
 * account pages with the same data.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rd.PageIndicatorView;

import est.auth.callbacks.StringCallback;
import est.auth.Inner.model.APIError;
import est.auth.Responses.CreditCard;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;
import est.driver.plus.R;
import est.driver.utils.FontProvider.FontFace;
import est.gui.controls.CirclePointer;

import java.util.ArrayList;

public class PaymentMethodsFragment extends BaseFragment {

		ViewPager   pager;
		TabLayout   tabLayout;
		FrameLayout payCardButton;
		TextView    payCardLabel;


		CirclePointer addCardPointer;


		FrameLayout terminalButton;
		TextView    terminalLabel;

		FrameLayout qiwiButton;
		TextView    qiwiLabel;


		private AccountsPagerAdapter pagerAdapter;

		/**
		 * These start as empty lists so the size checks in onCreateView work when no arguments are
		 * set. loadArguments replaces them with the bundle's lists, and a missing key yields null.
		 */
		private ArrayList<DrvAccount>    accounts    = new ArrayList<>();
		private ArrayList<DrvCurrency>   currencies  = new ArrayList<>();
		private ArrayList<CreditCard>    creditCards = new ArrayList<>();
		/**
		 * When the arguments carry this account, onCreateView moves the pager and indicator to its
		 * index.
		 */
		private DrvAccount               currentAccount = null;


		/**
		 * Page count is stored in a static field and is set in the constructor and again in
		 * updateData(). The static value is also shared by all instances.
		 */
		public static class AccountsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

				private ArrayList<DrvAccount>    accounts    = new ArrayList<DrvAccount>();
				private ArrayList<DrvCurrency>   currencies  = new ArrayList<DrvCurrency>();
				private ArrayList<CreditCard>    creditCards = new ArrayList<CreditCard>() ;
				private static int               sPageCount;

				/**
				 * The adapter keeps the caller's list references rather than copies, so the
				 * fragment and adapter share the same lists until updateData assigns new ones.
				 */
				public AccountsPagerAdapter(ArrayList<DrvAccount> accounts, ArrayList<DrvCurrency> currencies, ArrayList<CreditCard> creditCards, FragmentManager fm) {
						super(fm);
						this.accounts = accounts;
						this.currencies = currencies;
						this.creditCards = creditCards;
						sPageCount = accounts.size();
				}

				/**
				 * creditCards is not reassigned here, so pages built after an update still receive
				 * the card list passed to the constructor. notifyDataSetChanged makes the pager
				 * query getItemPosition for each existing page.
				 */
				public void updateData(ArrayList<DrvAccount> accounts, ArrayList<DrvCurrency> currencies){
						this.accounts = accounts;
						this.currencies = currencies;
						sPageCount = accounts.size();
						notifyDataSetChanged();
				}

				// page count
				@Override
				public int getCount() {
						return sPageCount;
				}

				// page fragment
				@Override
				public Fragment getItem(int position) {
						// The pager calls this when it needs a new page. Each page gets its
						// account, the currency matched for it, and the shared card list.
						DrvAccount account = accounts.get(position);
						return AccountDetailsFragment.newInstance(account, findCurrency(account), creditCards);
				}

				/**
				 * Linear scan that keeps the last match rather than stopping at the first, so with
				 * two entries of the same code the later one wins. It returns null for a null
				 * account or when no code matches.
				 */
				private DrvCurrency findCurrency(DrvAccount account){
						DrvCurrency res = null;
						if (null != account){
								for (DrvCurrency currency:currencies){
										if (currency.getCurrency().equals(account.getCurrency())){
												res = currency;
										}
								}
						}
						return res;
				}

				// page title
				@Override
				public CharSequence getPageTitle(int position) {
						DrvAccount account = accounts.get(position);
						DrvCurrency currency = findCurrency(account);
						// findCurrency() can return null here, which gives an empty title. Numeric code 974 uses
						// the short name and every other code uses the display name.
						if (currency == null) return "";
						return currency.getCurrencyId() != 974L ? currency.getName() : currency.getShortName();
				}


				// item position: always recreate pages
				@Override
				public int getItemPosition(Object object) {
						// -2 is the value of PagerAdapter.POSITION_NONE. Every existing page is
						// therefore dropped and rebuilt through getItem after
						// notifyDataSetChanged.
						return -2;
				}


		}


		@Override
		public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				View view = inflater.inflate(R.layout.f_account, container, false);

				payCardLabel = (TextView) view.findViewById(R.id.tvButtonText);
				payCardButton = (FrameLayout) view.findViewById(R.id.flButton);
				addCardPointer = (CirclePointer) view.findViewById(R.id.circlePointerAddCard);

				terminalLabel = (TextView) view.findViewById(R.id.tvPayTerminal);
				terminalButton = (FrameLayout) view.findViewById(R.id.flPayTerminal);

				qiwiLabel = (TextView) view.findViewById(R.id.tvPayQIWI);
				qiwiButton = (FrameLayout) view.findViewById(R.id.flPayQIWI);


				addCardPointer.setActivity(getEstActivity());

				Typeface boldFont = getEstActivity().getFontProvider().getTypeface(FontFace.PFSquareSansProRegular);
				Typeface fontNormal = getEstActivity().getFontProvider().getTypeface(FontFace.PFSquareSansProLight);
				Typeface fontLight = getEstActivity().getFontProvider().getTypeface(FontFace.PFSquareSansProThin);

				payCardLabel.setTypeface(boldFont);
				terminalLabel.setTypeface(fontLight);
				qiwiLabel.setTypeface(fontLight);



				pager = (ViewPager) view.findViewById(R.id.vpPager);

				//header
				ImageView btnBurger = (ImageView) view.findViewById(R.id.imvMenuIcon);
				btnBurger.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
								ESTApp.instance.navigator.openDrawer();
						}
				});


				// This must run before the adapter is built, because the adapter takes the list
				// references these assignments replace.
				loadArguments();

				pagerAdapter    = new AccountsPagerAdapter(accounts, currencies, creditCards, getChildFragmentManager());
				pager.setAdapter(pagerAdapter);


				tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
				// setupWithViewPager creates the tab views from getPageTitle, so applyTabFont only
				// has tabs to style after this call.
				tabLayout.setupWithViewPager(pager);
				applyTabFont(tabLayout);

				PageIndicatorView mPageIndicatorView = (PageIndicatorView) view.findViewById(R.id.pageIndicatorView);
				mPageIndicatorView.setSelectedColor(getResources().getColor(R.color.color_est_orange));
				mPageIndicatorView.setUnselectedColor(getResources().getColor(R.color.color_drivercard_gray14));
				mPageIndicatorView.setRadius(3);
				mPageIndicatorView.setPadding(15);
				mPageIndicatorView.setAnimationType(com.rd.a.c.a_2.COLOR);
				mPageIndicatorView.setViewPager(pager);
				// The dot indicator appears only with two or more accounts. With one account it is
				// hidden but keeps its space.
				if (accounts.size() > 1) {
						mPageIndicatorView.setVisibility(View.VISIBLE);
				}else {
						mPageIndicatorView.setVisibility(View.INVISIBLE);
				}


				// The card count picks the button label. With no cards, the add-card pointer is
				// shown only when the API client exists and isAddCardShown() returns true.
				if (creditCards.size() > 0){
						payCardLabel.setText("ПОПОЛНИТЬ СЧЕТ");
				}else {
						payCardLabel.setText("ПРИВЯЗАТЬ КАРТУ");
						if (null != ESTApp.instance.apiClient && ESTApp.instance.apiClient.isAddCardShown()) {
								addCardPointer.show();
						}
				}



				payCardButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								// Uses the card list loaded at view creation to choose between
								// paying and binding a card.
								if (creditCards.size() > 0){
										// The current pager page index is used directly as the
										// index into the fragment's accounts list.
										int position = pager.getCurrentItem();
										DrvAccount currentAccount = accounts.get(position);
										DrvCurrency currentCurrency = null;
										// Takes the first currency whose code matches the
										// account's code. For example, an account with code "RUB"
										// picks the first RUB entry and goes to showPayment. Any
										// other code, or no match, goes to showMockCards.
										for (DrvCurrency currency : currencies){
												if (currency.getCurrency().equals(currentAccount.getCurrency())){
														currentCurrency = currency;
														break;
												}
										}
										if (currentCurrency != null && currentCurrency.getCurrency().equals("RUB")) {
												getEstActivity().showPayment(currentAccount, currentCurrency, creditCards, TransitionType.Next);
										}else {
												getEstActivity().showMockCards(accounts, currencies, creditCards, 2, TransitionType.Next);
										}
								}else {

										// The progress shown here is hidden by whichever bindCard
										// callback fires.
										showProgress();
										// Before the request is sent, the pointer is hidden and
										// hideAddCard is called on the API client, but only when
										// that client exists.
										if (ESTApp.instance.apiClient != null) {
												addCardPointer.hide();
												ESTApp.instance.apiClient.hideAddCard();
										}

										// On success, the order number from bindCard is handed to
										// showWebView. On error, a short toast shows a fixed
										// message followed by the error's status description.
										ESTApp.instance.authClient.bindCard(false, new StringCallback() {
												@Override
												public void onSuccess(final String orderNumber) {
														hideProgress();
														getEstActivity().showWebView(orderNumber, 2, TransitionType.Next);

												}

												@Override
												public void onError(APIError error) {
														hideProgress();
														Toast.makeText(getEstActivity(), "Ошибка привязки карты" + error.getStatusDescription(), Toast.LENGTH_SHORT).show();
												}
										});
								}
						}
				});

				// The terminal and QIWI buttons differ only in the page address passed to
				// showWebAccounts. Both pass the full account, currency and card lists.
				terminalButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
								getEstActivity().showWebAccounts("https://driver-info.example/post/665/?nh", 2, accounts, currencies, creditCards, TransitionType.Next);
						}
				});

				qiwiButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
								getEstActivity().showWebAccounts("https://driver-info.example/post/666/?nh", 2, accounts, currencies, creditCards, TransitionType.Next);
						}
				});

				// indexOf matches by equals against the restored account and gives -1 when no
				// equal account is in the list.
				if (currentAccount != null){
						int position = accounts.indexOf(currentAccount);
						pager.setCurrentItem(position);
						mPageIndicatorView.setSelection(position);
				}

				return view;
		}



		@Override
		public void onStop() {
				super.onStop();
				addCardPointer.release();
		}

		/**
		 * Walks the TabLayout's first child, the strip holding one view per tab, and sets the font
		 * and a 14sp size on every TextView inside each tab view. It relies on that internal view
		 * structure and does nothing useful before the tabs exist.
		 */
		public void applyTabFont(TabLayout layout){
				ViewGroup vg = (ViewGroup) layout.getChildAt(0);
				int tabsCount = vg.getChildCount();
				Typeface fontNormal = getEstActivity().getFontProvider().getTypeface(FontFace.PFSquareSansProLight);
				for (int j = 0; j < tabsCount; j++) {
						ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
						int tabChildsCount = vgTab.getChildCount();
						for (int i = 0; i < tabChildsCount; i++) {
								View tabViewChild = vgTab.getChildAt(i);
								if (tabViewChild instanceof TextView) {
										((TextView) tabViewChild).setTypeface(fontNormal);
										((TextView) tabViewChild).setTextSize(14);
								}
						}
				}
		}

		@Override
		public void onResume() {
				super.onResume();
				// Fonts are reapplied here and after data updates, because TabLayout rebuilds its
				// tab views when the pager adapter changes.
				applyTabFont(tabLayout);
		}

		@Override
		public void onMessageReceived(Message msg) {
				// Only what 4 is handled, and every other message is ignored.
				switch (msg.what) {
						case 4: {
								// If any link in this chain is null, the handler returns without
								// touching the pager.
								if (ESTApp.instance == null || ESTApp.instance.user == null || ESTApp.instance.user.driverState == null || ESTApp.instance.user.driverState.driverData == null) return;
								ArrayList<DrvAccount> newAccounts = ESTApp.instance.user.driverState.driverData.getAccounts();
								ArrayList<DrvCurrency> newCurrencies = ESTApp.instance.user.driverState.driverData.getCurrencies();
								pagerAdapter.updateData(newAccounts, newCurrencies);
								applyTabFont(tabLayout);
						}
				}
		}

		private void loadArguments() {
				// Each key read here replaces a field default. A missing list key leaves null, and
				// a missing currentAccount leaves null, which skips the preselection.
				Bundle bundle = getArguments();
				if (null != bundle){
						accounts = bundle.getParcelableArrayList("accounts");
						currencies = bundle.getParcelableArrayList("currencies");
						creditCards = bundle.getParcelableArrayList("creditCards");
						currentAccount = bundle.getParcelable("currentAccount");
				}
		}


		@Override
		public BaseFragment newInstance() {
				// Returns a fresh fragment on each call, whereas createInstance returns null.
				return new PaymentMethodsFragment();
		}


		@Override
		public void unlockOrientation() {
				// Pins the activity to portrait rather than releasing the orientation.
				getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}


		@Override
		public void navigateBack() {
				// Back opens the side menu after 50 ms, when it is closed; otherwise it does
				// nothing.
				if (getEstActivity() != null && ESTApp.instance.navigator.drawerClosed){
						ESTApp.instance.navigator.openDrawerAfter(50);
				}
		}


		@Override
		public boolean hasTopBar() {
				return true;
		}


		@Override
		public BaseFragment createInstance() {
				return null;
		}

}
