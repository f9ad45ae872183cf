/*
 * Shows one order to the driver and lets them take it, confirm it or park, with a back button that
 * closes the screen. onCreate reads the "order" and "closeAlways" arguments, and onCreateView
 * binds the views and wires the default buttons (back and tryConfirm). onResume then refills every
 * view from the order and the current driver each time the screen returns, and may rewire the
 * right button to acceptOrder or onParkClick. tryConfirm leads to sendOrder, whose server response
 * decides whether the screen closes, stays open or hands off to payment settings.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.auth.Inner.model.APIError;
import est.auth.Responses.CreditCard;
import est.auth.callbacks.CreditCardCallback;
import est.driver.ESTApp;
import app.driver.common.DialogManager;
import app.driver.common.HeaderTextView;
import app.driver.common.ResponseCallback;
import app.driver.common.RotatedTextView;
import app.driver.common.TransitionType;
import app.driver.common.Values;
import est.driver.json.CommandResult;
import est.driver.json.PdaAddress;
import est.driver.json.ReferenceAreaRequest;
import est.driver.json.SetDriverRequest;
import est.driver.plus.R;
import est.driver.user.Currency;
import est.driver.user.Driver;

import java.util.ArrayList;

public class OrderViewFragment
  extends BaseFragment
{
  LinearLayout blockFrame;
  ImageView beznalIcon;
  RotatedTextView beznalSign;
  /**
   * Read from the "closeAlways" argument; when nonzero, a successful sendOrder closes the screen
   * even for line type 1 orders, which would otherwise stay open.
   */
  int closeAlways = 0;
  LinearLayout dopInfoLayout;
  HeaderTextView distanceKmView;
  HeaderTextView distanceView;
  ImageView distanceIcon;
  FrameLayout disabledButton;
  TextView fromAddressEx2View;
  TextView fromAddressExView;
  HeaderTextView fromAddressView;
  FrameLayout leftButton;
  HeaderTextView summLeftView;
  HeaderTextView summRightView;
  HeaderTextView summView;
  /**
   * The order being shown, taken from the "order" argument; onResume returns early when it is
   * null.
   */
  est.driver.json.OrderRequest order;
  FrameLayout preOrderFrame;
  FrameLayout rightButton;
  ImageView rightButtonIcon;
  TextView rightButtonText;
  ImageView separatorIcon;
  ImageView star1Icon;
  ImageView star2Icon;
  ImageView star3Icon;
  LinearLayout starsLayout;
  ImageView tariffIcon;
  RotatedTextView tradeSign;
  ImageView tradeIcon;
  TextView timeHoursView;
  TextView timeToHoursView;
  TextView timeToMinutesView;
  TextView timeToView;
  TextView toAddressView;
  RotatedTextView zagorodSign;
  ImageView zagorodIcon;
  
  /**
   * Confirm path used when onResume rewires the right button for line type 3 orders; it does
   * nothing if there is no current user.
   */
  void acceptOrder()
  {
    Driver driver = getUser();
    if (driver == null) {
      return;
    }
    // With connection state -2 and more than one order in the driver's list, the driver picks a
    // car first, and a copy of this fragment is passed along; otherwise the service id is
    // committed directly with 0L.
    if ((driver.driverState.getConnectionState() == -2) && (driver.orderList.getOrders().size() > 1)) {
      getEstActivity().showCarList(2, 0L, order.getServiceId(), copyInstance(), TransitionType.Standard);
    } else {
      getEstActivity().commitDriver(order.getServiceId(), 0L);
    }
  }
  
  @Override
  public BaseFragment createInstance()
  {
    // Recreation reuses copyInstance, so the copy keeps this fragment's state rather than starting
    // blank as newInstance does.
    return copyInstance();
  }
  
  @Override
  public int getContentMode()
  {
    return 3;
  }
  
  @Override
  public BaseFragment newInstance()
  {
    return new OrderViewFragment();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    // Without the required arguments the screen backs out at once and order stays null, which the
    // null check in onResume relies on.
    if (isMissingState(arguments))
    {
      super.navigateBack();
      return;
    }
    order = ((est.driver.json.OrderRequest)arguments.getSerializable("order"));
    closeAlways = arguments.getInt("closeAlways", 0);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.f_vieworder, container, false);
    leftButton = ((FrameLayout)view.findViewById(R.id.vo_flLeftButton));
    rightButton = ((FrameLayout)view.findViewById(R.id.vo_flRightButton));
    // The left button always just goes back; the right button starts with tryConfirm, and onResume
    // may replace that listener.
    leftButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        navigateBack();
      }
    });
    rightButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        tryConfirm();
      }
    });
    fromAddressView = ((HeaderTextView)view.findViewById(R.id.htvAdrFrom));
    fromAddressExView = ((TextView)view.findViewById(R.id.tvAdrFromEx));
    fromAddressEx2View = ((TextView)view.findViewById(R.id.tvAdrFromEx2));
    toAddressView = ((TextView)view.findViewById(R.id.tvAdrTo));
    rightButtonIcon = ((ImageView)view.findViewById(R.id.vo_ivRightButton));
    rightButtonText = ((TextView)view.findViewById(R.id.vo_tvRightButton));
    starsLayout = ((LinearLayout)view.findViewById(R.id.llOrderStars));
    tariffIcon = ((ImageView)view.findViewById(R.id.oli_iv_icon));
    beznalIcon = ((ImageView)view.findViewById(R.id.ivSignBeznal));
    tradeIcon = ((ImageView)view.findViewById(R.id.ivSignTrade));
    zagorodIcon = ((ImageView)view.findViewById(R.id.ivSignZagorod));
    star1Icon = ((ImageView)view.findViewById(R.id.ivStar1));
    star2Icon = ((ImageView)view.findViewById(R.id.ivStar2));
    star3Icon = ((ImageView)view.findViewById(R.id.ivStar3));
    preOrderFrame = ((FrameLayout)view.findViewById(R.id.flPreOrder));
    timeToView = ((TextView)view.findViewById(R.id.tvTimeTo));
    timeHoursView = ((TextView)view.findViewById(R.id.tvTimeH));
    timeToHoursView = ((TextView)view.findViewById(R.id.tvTimeToH));
    timeToMinutesView = ((TextView)view.findViewById(R.id.tvTimeToM));
    separatorIcon = ((ImageView)view.findViewById(R.id.ivSeparator));
    dopInfoLayout = ((LinearLayout)view.findViewById(R.id.llDopInfo));
    distanceView = ((HeaderTextView)view.findViewById(R.id.htvDopDist));
    distanceKmView = ((HeaderTextView)view.findViewById(R.id.htvDopDistKm));
    summView = ((HeaderTextView)view.findViewById(R.id.htvDopSumm));
    summLeftView = ((HeaderTextView)view.findViewById(R.id.htvDopSummRLeft));
    summRightView = ((HeaderTextView)view.findViewById(R.id.htvDopSummRRight));
    distanceIcon = ((ImageView)view.findViewById(R.id.ivDopDist));
    disabledButton = ((FrameLayout)view.findViewById(R.id.flDisabledButton));
    blockFrame = ((LinearLayout)view.findViewById(R.id.blockViewOrderFrame));
    zagorodSign = ((RotatedTextView)view.findViewById(R.id.rtvSignZagorod));
    tradeSign = ((RotatedTextView)view.findViewById(R.id.rtvSignTrade));
    beznalSign = ((RotatedTextView)view.findViewById(R.id.rtvSignBeznal));
    // All three corner labels are drawn rotated by 45 degrees.
    zagorodSign.setRotat(45.0F);
    tradeSign.setRotat(45.0F);
    beznalSign.setRotat(45.0F);
    // This overlay becomes visible in onResume when the driver's status is nonzero; tapping it
    // explains in a dialog why orders can't be taken yet.
    disabledButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        DialogManager.show(-8, "ВНИМАНИЕ!", "Чтобы открыть доступ к выполнению заказов, корректно заполните данные о себе, о документах и автомобиле. После проверки этих данных, вы будете допущены к выполнению заказов.", "Прочитал", null);
      }
    });
    return view;
  }
  
  void onParkClick()
  {
    submitOrder();
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    Driver driver = getUser();
    if (driver == null) {
      return;
    }
    // Everything below runs on every resume, so each view is set in both branches (text and
    // visibility) to clear values left from an earlier pass.
    est.driver.json.OrderRequest currentOrder = order;
    if (currentOrder == null) {
      return;
    }
    PdaAddress fromAddress = currentOrder.getPickupAddress();
    if (fromAddress != null)
    {
      fromAddressView.setText(Values.nullToEmpty(fromAddress.getTitle()));
      fromAddressExView.setText(Values.nullToEmpty(fromAddress.getText()));
    }
    else
    {
      fromAddressView.setText("");
      fromAddressExView.setText("");
    }
    String info = order.getInfo();
    // Visibility 0, 4 and 8 are the Android constants VISIBLE, INVISIBLE and GONE; the extra info
    // line is removed entirely when empty.
    if ((info != null) && (info.length() != 0))
    {
      fromAddressEx2View.setVisibility(0);
      fromAddressEx2View.setText(Values.nullToEmpty(info));
    }
    else
    {
      fromAddressEx2View.setVisibility(8);
      fromAddressEx2View.setText("");
    }
    // Destinations are joined with ", " between non-null entries only, and the detail text is
    // added in brackets only when longer than one character. Example: [Main/"5", null,
    // Park/"gate"] gives "Main, Park (gate)".
    PdaAddress[] toAddresses = order.getDestinations();
    String toText;
    if (toAddresses != null)
    {
      toText = "";
      boolean needSeparator = false;
      for (PdaAddress address : toAddresses) {
        if (address != null)
        {
          if (needSeparator) {
            toText = toText + ", ";
          }
          String title = address.getTitle();
          if (title != null) {
            toText = toText + title;
          }
          String text = address.getText();
          if ((text != null) && (text.length() > 1)) {
            toText = toText + " (" + text + ")";
          }
          needSeparator = true;
        }
      }
    }
    else
    {
      toText = "";
    }
    toAddressView.setText(toText);
    // INVISIBLE rather than GONE keeps the separator's space in the layout when there are no
    // destinations.
    separatorIcon.setVisibility(toText.length() > 0 ? 0 : 4);
    // For line type 3 the right button is hidden unless the status code is 6 and the trip time
    // left is at most 2,100,000 ms (35 minutes, in the millisecond unit divided by 1000 below);
    // then it becomes a confirm button calling acceptOrder and the disabled overlay is removed.
    if (order.getLineType() == 3)
    {
      rightButton.setVisibility(4);
      if ((Values.unboxInt(order.getStatusCode()) == 6) && (order.getTripTimeLeft(driver) <= 2100000L))
      {
        rightButton.setVisibility(0);
        rightButtonText.setText(getEstActivity().getString(R.string.confirm));
        rightButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            acceptOrder();
          }
        });
        disabledButton.setVisibility(8);
      }
    }
    else if (driver.status != 0)
    {
      disabledButton.setVisibility(0);
    }
    // The value from getStartTime is used as the key for tariffCache.findGroup; a missing group
    // counts the same as a group whose type is not 1.
    long areaId = driver.driverState.getStartTime();
    ReferenceAreaRequest area = driver.tariffCache.findGroup(areaId);
    // The park action replaces the right button only when no order is current in the queue and the
    // order is line type 1, so it never overlaps the line type 3 branch above.
    if ((driver.orderQueue.current == null) && (order.getLineType() == 1) && ((area == null) || (area.getType() != 1)))
    {
      rightButtonIcon.setImageResource(R.drawable.parking);
      rightButtonText.setText(getString(R.string.vo_park));
      rightButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          onParkClick();
        }
      });
    }
    Integer state = order.getState();
    // A null state becomes 0, which, like any unlisted value, falls through to the taxi icon.
    long tariff = state != null ? state.intValue() : 0;
    if (tariff == 8L) {
      tariffIcon.setImageResource(R.drawable.tarif_ekonom);
    } else if (tariff == 1L) {
      tariffIcon.setImageResource(R.drawable.tarif_taksi);
    } else if (tariff == 2L) {
      tariffIcon.setImageResource(R.drawable.tarif_cargo);
    } else if (tariff == 4L) {
      tariffIcon.setImageResource(R.drawable.tarif_tow);
    } else if (tariff == 11L) {
      tariffIcon.setImageResource(R.drawable.tarif_akcia);
    } else if (tariff == 15L) {
      tariffIcon.setImageResource(R.drawable.tarif_deshovoe);
    } else if (tariff == 14L) {
      tariffIcon.setImageResource(R.drawable.tarif_dvoika);
    } else if (tariff == 17L) {
      tariffIcon.setImageResource(R.drawable.tarif_super);
    } else if (tariff == 13L) {
      tariffIcon.setImageResource(R.drawable.tarif_troika);
    } else if (tariff == 12L) {
      tariffIcon.setImageResource(R.drawable.tarif_vederko);
    } else if (tariff == 9L) {
      tariffIcon.setImageResource(R.drawable.tarif_vip);
    } else {
      tariffIcon.setImageResource(R.drawable.tarif_taksi);
    }
    Integer preOrder = order.getTariffPrice();
    // The pre-order block is shown only when getTariffPrice is exactly 1 and more than 600 seconds
    // remain; otherwise it is hidden.
    if ((preOrder != null) && (preOrder.intValue() == 1))
    {
      long secondsLeft = order.getTripTimeLeft(driver) / 1000L;
      if (secondsLeft > 600L)
      {
        Time time = new Time();
        time.set(order.getTripTime(driver));
        String hoursText = time.format("%H");
        String minutesText = time.format("%M");
        String secondsText = time.format("%S");
        int hours = Integer.parseInt(hoursText);
        int minutes = Integer.parseInt(minutesText);
        // round up to the next minute when past 45 seconds
        if (Integer.parseInt(secondsText) > 45)
        {
          minutes++;
          if (minutes == 60)
          {
            hours++;
            if (hours == 24)
            {
              minutes = 0;
              hours = 0;
            }
            else
            {
              minutes = 0;
            }
          }
        }
        // Splitting into tens and ones digits zero-pads both fields, e.g. 7:05 shows as "07" and
        // "05".
        int hoursTens = hours / 10;
        int hoursOnes = hours % 10;
        int minutesTens = minutes / 10;
        int minutesOnes = minutes % 10;
        timeToHoursView.setText("" + hoursTens + hoursOnes);
        timeToMinutesView.setText("" + minutesTens + minutesOnes);
        long minutesLeft = secondsLeft / 60L;
        String timeLeftText;
        // Above 60 minutes only whole hours are shown, with the hours label visible: 150 minutes
        // shows "2". Exactly 60 minutes still shows "60" in minutes.
        if (minutesLeft > 60L)
        {
          timeLeftText = Long.toString(minutesLeft / 60L);
          timeHoursView.setVisibility(0);
        }
        else
        {
          timeLeftText = Long.toString(minutesLeft);
          timeHoursView.setVisibility(8);
        }
        timeToView.setText(timeLeftText);
        preOrderFrame.setVisibility(0);
      }
      else
      {
        preOrderFrame.setVisibility(8);
      }
    }
    else
    {
      preOrderFrame.setVisibility(8);
    }
    // Both the icon and its rotated label follow the same test, flag 32 for one pair and
    // hasIncludeLimit for the other, so each pair always shows together.
    zagorodIcon.setVisibility(order.hasFlag(32L) ? 0 : 8);
    beznalIcon.setVisibility(order.hasIncludeLimit() ? 0 : 8);
    zagorodSign.setVisibility(order.hasFlag(32L) ? 0 : 8);
    beznalSign.setVisibility(order.hasIncludeLimit() ? 0 : 8);
    // OS id 5 shows its own ribbon image with no trade label; this check wins even when hasTrade
    // is also true.
    if (order.getOsId() == 5)
    {
      tradeIcon.setVisibility(0);
      tradeIcon.setImageResource(R.drawable.lenta_yandex2);
      tradeSign.setVisibility(8);
    }
    else if (order.hasTrade())
    {
      tradeIcon.setVisibility(0);
      tradeIcon.setImageResource(R.drawable.lenta_trade2_empty);
      tradeSign.setVisibility(0);
    }
    else
    {
      tradeIcon.setVisibility(8);
      tradeSign.setVisibility(8);
    }
    int stars;
    if (order.getStarRating() != null) {
      stars = order.getStarRating();
    } else {
      stars = 0;
    }
    // The stars fill from star3 upward: rating 1 shows only star3, 2 shows star2 and star3, and 3
    // or more shows all three; null counts as 0.
    star1Icon.setVisibility(stars > 2 ? 0 : 8);
    star2Icon.setVisibility(stars > 1 ? 0 : 8);
    star3Icon.setVisibility(stars > 0 ? 0 : 8);
    Integer distance = order.getDistanceToDriver();
    Float moneySum = order.getMoneySum();
    // The extra info row appears if either the distance or the sum is present and nonzero, and
    // each part inside it is then shown or hidden on its own.
    if (((distance != null) && (distance.intValue() != 0)) || ((moneySum != null) && (moneySum.floatValue() != 0.0F)))
    {
      dopInfoLayout.setVisibility(0);
      if ((distance != null) && (distance.intValue() != 0))
      {
        distanceView.setVisibility(0);
        distanceKmView.setVisibility(0);
        distanceIcon.setVisibility(0);
        // Integer division by 100 comes first, then float division by 10, which truncates to one
        // decimal: 12345 gives 123 and then 12.3, while 99 gives 0.0 even though it passed the
        // nonzero check.
        float distanceKm = distance.intValue() / 100 / 10.0F;
        distanceView.setText(Float.toString(distanceKm));
      }
      else
      {
        distanceView.setVisibility(8);
        distanceKmView.setVisibility(8);
        distanceIcon.setVisibility(8);
      }
      if ((moneySum != null) && (moneySum.floatValue() != 0.0F))
      {
        summView.setVisibility(0);
        summView.setText(Values.formatFloat(moneySum));
        Currency currency = driver.getCurrency();
        summLeftView.setText(currency.getSymbol());
        summRightView.setText(currency.getSymbol());
        // The currency symbol goes on the left when symbolAfterAmount is 0 and on the right when
        // it is 1; any other value hides both.
        summLeftView.setVisibility(currency.symbolAfterAmount == 0 ? 0 : 8);
        summRightView.setVisibility(currency.symbolAfterAmount == 1 ? 0 : 8);
      }
      else
      {
        summView.setVisibility(8);
        summLeftView.setVisibility(8);
        summRightView.setVisibility(8);
      }
    }
    else
    {
      dopInfoLayout.setVisibility(8);
    }
  }
  
  @Override
  public void applyActionBarPadding()
  {
    int i = getActionBarHeight();
    int orientation = getEstActivity().getResources().getConfiguration().orientation;
    // Both the main block and the stars row are pushed down by the action bar height so they are
    // not drawn under it.
    blockFrame.setPadding(0, i, 0, 0);
    starsLayout.setPadding(0, i, 0, 0);
  }
  
  /**
   * Sends a set-driver request for this order's service id behind a progress indicator. Both the
   * failure and response callbacks hide the progress before doing anything else.
   */
  public void sendOrder()
  {
    SetDriverRequest request = new SetDriverRequest(order.getServiceId());
    showProgress();
    sendRequest(request, new ResponseCallback()
    {
      @Override
      public void onFailure()
      {
        hideProgress();
        getEstActivity().showConnectionError();
      }
      
      @Override
      public void onResponse(final CommandResult result)
      {
        hideProgress();
        // A zero ok flag means the server refused; the error message is shown, and what happens
        // next is decided only when the dialog's OK is pressed.
        if (result.getOk() == 0)
        {
          DialogManager.show(-3, R.string.empty_string, result.getErrorMessage(), android.R.string.ok, new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              // Error code 5 leads to payment settings instead of going back. With nonempty
              // account and currency lists, credit cards are loaded first and the payment methods
              // screen opens; a load error shows the API error and falls back to settings page 2.
              if (result.getErrorCode() == 5)
              {
                final ArrayList paymentTypes = ESTApp.instance.user.driverState.driverData.getAccounts();
                final ArrayList paymentSystems = ESTApp.instance.user.driverState.driverData.getCurrencies();
                if ((paymentTypes != null) && (paymentTypes.size() > 0) && (paymentSystems != null) && (paymentSystems.size() > 0))
                {
                  ESTApp.instance.authClient.loadCreditCards(new CreditCardCallback()
                  {
                    @Override
                    public void onLoaded(ArrayList<CreditCard> cards)
                    {
                      getEstActivity().showPaymentMethods(paymentTypes, paymentSystems, cards, TransitionType.Back);
                    }
                    
                    @Override
                    public void onError(APIError error)
                    {
                      showApiError(error);
                      getEstActivity().showSettingsPager(2, TransitionType.Back);
                    }
                  });
                }
                else
                {
                  getEstActivity().showSettingsPager(2, TransitionType.Back);
                }
                return;
              }
              navigateBack();
            }
          });
        }
        else if ((order.getLineType() != 1) || (closeAlways != 0))
        {
          navigateBack();
        }
      }
    });
  }
  
  /**
   * Default right-button action: a line type 1 order with connection state -2 gets an error dialog
   * that goes back when dismissed, and any other case sends the order. Exceptions thrown here are
   * caught and dropped, so they never reach the click handler.
   */
  void tryConfirm()
  {
    Driver driver = getUser();
    if (driver == null) {
      return;
    }
    try
    {
      if ((order.getLineType() == 1) && (driver.driverState.getConnectionState() == -2))
      {
        DialogManager.show(0, R.string.error, R.string.vo_noshift, android.R.string.ok, new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            navigateBack();
          }
        });
        return;
      }
      sendOrder();
    }
    catch (Exception ignored) {}
  }
}
