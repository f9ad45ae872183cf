/*
 * Lets the driver correct a computed trip check by hand before going back to the check screen.
 * onCreate reads the Order, an optional second Order and an activity mode from the arguments.
 * onCreateView wires a numpad whose keys edit the one NumberTV chosen by selectedField through
 * focusedView, and it fills the sum, distance and idle fields from the Order. Nothing is written
 * back until confirm, which checks the idle value, then the sum, and only then copies the edited
 * numbers into the same Order that navigateBack hands to the check screen, so cancel returns it
 * unchanged.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.driver.common.NumberTV;
import app.driver.common.TransitionType;
import app.driver.common.Values;
import est.driver.model.Order;
import est.driver.json.OrderRequest;
import est.driver.plus.R;

/**
 * Screen for correcting a calculated check by hand: sum, distance and an "idle" value edited with
 * an on-screen numpad, written back into the shared Order when confirmed.
 */
public class CheckCorrectFragment extends BaseFragment {
    private LinearLayout sumLayout, distLayout, idleLayout;
    private TextView dotText;
    private NumberTV sumView, distView, idleView, focusedView;
    private FrameLayout topMarginsFrame, keyboardMarginsFrame;
    /**
     * Index of the field the numpad edits; refreshSelection maps it to focusedView and to the
     * highlighted background, so the two must always change together.
     */
    private int selectedField; //sum = 0, dist = 1, idle = 2
    private boolean canEditSum, canEditDist;
    /**
     * Idle validity as last recorded; highlightIdle compares a new result against it, so the text
     * colour changes only when validity flips.
     */
    private boolean idleValid = true;
    /**
     * result is the Order being edited and passed back; secondResult is only carried through to
     * the check screen and may be null.
     */
    private Order result, secondResult;
    private int activityMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without the expected arguments the base navigateBack is used, because this class's
        // override would pass the still-unset result on.
        if (isMissingState(args)) {
            super.navigateBack();
            return;
        }
        result = (Order) args.getSerializable("result");
        // result2 is optional, so a missing key leaves secondResult null.
        if (args.containsKey("result2")) {
            secondResult = (Order)args.getSerializable("result2");
        } else {
            secondResult = null;
        }
        activityMode = args.getInt("activityMode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_wocalculator, container, false);

        //Getting order
        OrderRequest order = getUser().orderQueue.current;
        // With no current order in the queue the screen leaves at once, and the returned view has
        // no listeners or values set.
        if (order == null) {
            navigateBack(); //Exiting the fragment
            return view;
        }

        //Determining which fields to display and edit
        canEditSum = !order.hasIncludeLimit();
        canEditDist = true;

        view.findViewById(R.id.numpad_num1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressDigit(1);
            }
        });

        view.findViewById(R.id.numpad_num2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressDigit(2);
            }
        });

        view.findViewById(R.id.numpad_num3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressDigit(3);
            }
        });

        view.findViewById(R.id.numpad_num4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressDigit(4);
            }
        });

        view.findViewById(R.id.numpad_num5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressDigit(5);
            }
        });

        view.findViewById(R.id.numpad_num6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressDigit(6);
            }
        });

        view.findViewById(R.id.numpad_num7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressDigit(7);
            }
        });

        view.findViewById(R.id.numpad_num8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressDigit(8);
            }
        });

        view.findViewById(R.id.numpad_num9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressDigit(9);
            }
        });

        view.findViewById(R.id.numpad_num0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressDigit(0);
            }
        });

        // The key in slot 11 acts as the decimal point; its label is set to a dot further down and
        // hidden for fields without decimals.
        view.findViewById(R.id.numpad_num11).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressDecimal();
            }
        });

        // Slot 12 acts as backspace; its image is swapped to the delete drawable right after these
        // listeners.
        view.findViewById(R.id.numpad_num12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressBackspace();
            }
        });

        view.findViewById(R.id.flNumpadOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });

        // Cancel goes back without touching result, because only confirm writes into it.
        view.findViewById(R.id.flNumpadCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });

        ((ImageView) view.findViewById(R.id.numpad_image12)).setBackgroundResource(R.drawable.delete);

        sumLayout = ((LinearLayout) view.findViewById(R.id.llEditSum));
        distLayout = ((LinearLayout) view.findViewById(R.id.llEditDist));
        idleLayout = ((LinearLayout) view.findViewById(R.id.llEditIdle));
        sumView = ((NumberTV) view.findViewById(R.id.tvEditSum));
        distView = ((NumberTV) view.findViewById(R.id.tvEditDist));
        idleView = ((NumberTV) view.findViewById(R.id.tvEditIdle));
        topMarginsFrame = ((FrameLayout) view.findViewById(R.id.topMarginsFrame));
        keyboardMarginsFrame = ((FrameLayout) view.findViewById(R.id.keyboardMarginsFrame));

        // Every edit of the idle field rechecks it, so the colour tracks validity while the driver
        // types.
        idleView.addListener(new NumberTV.OnChangeListener() {
            @Override
            public void onChanged() {
                onIdleChanged();
            }
        });
        sumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSum();
            }
        });
        distView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDist();
            }
        });
        idleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectIdle();
            }
        });

        //Fill the fields with the calculated values
        sumView.setText(Values.formatDouble(result.price));
        distView.setText(Values.formatShortDouble(result.distance));
        // The idle field shows tariffId plus zoneId, and confirm subtracts zoneId again: with
        // zoneId 3 and tariffId 2 it shows 5, and entering 6 later stores tariffId 3.
        int idle = result.tariffId + result.zoneId;
        idleView.setText(Integer.toString(idle));
        if (!isIdleValid(idle)) {
            com.flurry.android.e.b(this.getEstActivity(), "Invalid idle value on FCheckCorrect initialization");
            Log.d("FCheckCorrect", "Invalid idle value on FCheckCorrect initialization");
            idleValid = false;
            highlightIdle(idle);
        }

        // The dot key has to be looked up before refreshSelection runs, because that method sets
        // its visibility.
        dotText = ((TextView) view.findViewById(R.id.numpad_text11));
        dotText.setText(".");

        //Визуальное переключение полей
        if (canEditSum) {
            selectedField = 0; //Выделяем сумму, если возможно
        } else {
            selectedField = 1; //Выделяем расстояние, если возможно
        }

        //Показываем нужные поля ввода
        if (canEditSum) {
            sumLayout.setVisibility(View.VISIBLE);
        } else {
            sumLayout.setVisibility(View.GONE);
        }

        // canEditDist is set to true above, so the distance and idle rows are shown; both rows
        // follow the same flag.
        if (canEditDist) {
            distLayout.setVisibility(View.VISIBLE);
            idleLayout.setVisibility(View.VISIBLE);
        } else {
            distLayout.setVisibility(View.GONE);
            idleLayout.setVisibility(View.GONE);
        }

        // Applies the initial selection: it highlights the chosen field, sets focusedView and
        // decides whether the dot key shows.
        refreshSelection();

        return view;
    }

    private void selectSum() {
        selectedField = 0;
        refreshSelection();
    }

    private void selectDist() {
        selectedField = 1;
        refreshSelection();
    }

    private void selectIdle() {
        selectedField = 2;
        refreshSelection();
    }

    /**
     * Highlights the field whose index matches and points focusedView at it; an index outside 0 to
     * 2 highlights none and keeps the previous focusedView.
     */
    private void refreshSelection() {
        sumView.setBackgroundResource(selectedField == 0 ? R.drawable.check_edit_active : R.drawable.check_edit_normal);
        distView.setBackgroundResource(selectedField == 1 ? R.drawable.check_edit_active : R.drawable.check_edit_normal);
        idleView.setBackgroundResource(selectedField == 2 ? R.drawable.check_edit_active : R.drawable.check_edit_normal);
        switch (selectedField) {
            case 0: focusedView = sumView; break;
            case 1: focusedView = distView; break;
            case 2: focusedView = idleView; break;
                default: break;
        }

        // The decimal point key is shown only for fields with decimal places
        if (selectedField < 0 || focusedView.decimals <= 0) {
            dotText.setVisibility(View.INVISIBLE);
        } else {
            dotText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Digit, backspace and decimal keys all go to focusedView and do nothing while selectedField
     * is negative; NumberTV does the text editing itself.
     */
    private void pressDigit(int digit) {
        if (selectedField < 0) return;
        focusedView.appendDigit(digit);
    }

    private void pressBackspace() {
        if (selectedField < 0) return;
        focusedView.deleteDigit();
    }

    private void pressDecimal() {
        if (selectedField < 0) return;
        focusedView.appendDecimalPoint();
    }

    private void confirm() {

        // validate idle
        int idle = parseIdle();
        if (!isIdleValid(idle)) {
            // The message gives the allowed range, from zoneId up to zoneId plus the initial
            // tariff id; for example 3 to 8 when zoneId is 3 and the initial tariff is 5.
            int minValue = result.zoneId;
            int maxValue = result.zoneId + result.getInitialTariffId();
            Toast.makeText(this.getEstActivity(), this.getString(R.string.check_edit_idle_errorvalue, minValue, maxValue), Toast.LENGTH_LONG).show();
            return;
        }

        if (canEditSum) {
            // The sum text has to parse as a double; Double.parseDouble throws
            // NumberFormatException on empty text.
            double summ = Double.parseDouble(sumView.getText());

            // A hand-entered sum may not go below calculatedPrice: with 250 calculated, 240 is
            // rejected with a toast naming 250.0, while 300 is stored as both price and
            // roundedPrice.
            if (summ < result.calculatedPrice) {
                Toast.makeText(this.getEstActivity(),
                        this.getString(R.string.check_edit_summ_errorvalue) + " " + result.calculatedPrice + "р.",
                        Toast.LENGTH_LONG
                ).show();
                return;
            } else {
                result.price = summ;
                result.roundedPrice = summ;
                result.fixedPrice = true;
            }
        }

        if (canEditDist) {
            // Distance is stored as a float, and the idle value goes back into tariffId with
            // zoneId removed; fixedPrice is set here as well, so any confirm that reaches this
            // step marks the price fixed.
            result.distance = Float.parseFloat(distView.getText());
            result.tariffId = idle - result.zoneId;
            result.fixedPrice = true;
        }

        navigateBack();
    }

    @Override
    public void applyActionBarPadding() {
        super.applyActionBarPadding();
        int h = getActionBarHeight();
        Configuration config = getEstActivity().getResources().getConfiguration();
        // In portrait only the top frame is padded by the action bar height; in landscape the
        // keyboard frame gets the same top padding too.
        boolean vert = config.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (vert) {
            topMarginsFrame.setPadding(0, h, 0, 0);
        } else {
            topMarginsFrame.setPadding(0, h, 0, 0);
            keyboardMarginsFrame.setPadding(0, h, 0, 0);
        }
    }

    @Override
    public void navigateBack() {
        // Both cancel and a successful confirm end here, reopening the check screen with result,
        // secondResult and activityMode and no animation.
        getEstActivity().showCheckFragment2(result, secondResult, activityMode, true, TransitionType.NoAnimation);
    }

    @Override
    public BaseFragment createInstance() {
        return copyInstance();
    }

    @Override
    public BaseFragment newInstance() {
        return new CheckCorrectFragment();
    }

    private void onIdleChanged() {
        // highlightIdle runs before idleValid is updated, because it compares the new validity
        // with the old one.
        int idle = parseIdle();
        highlightIdle(idle);
        idleValid = isIdleValid(idle);
    }

    private int parseIdle() {
        // An empty idle field counts as 0, which fails the range check whenever zoneId is
        // positive.
        int idle = 0;
        String idleString = idleView.getText();
        if (idleString.length() > 0) {
            idle = Integer.parseInt(idleString);
        }
        return idle;
    }

    private void highlightIdle(int idle) {
        // Only a change in validity recolours the text: red when it turns invalid, yellow when it
        // becomes valid again.
        if (isIdleValid(idle)) {
            if (!idleValid) {
                idleView.setTextColor(getResources().getColor(R.color.color_text_yellow));
            }
        } else {
            if (idleValid) {
                idleView.setTextColor(getResources().getColor(R.color.color_text_red));
            }
        }
    }

    private boolean isIdleValid(int idle) {
        // The range is inclusive, from zoneId to zoneId plus getInitialTariffId rather than the
        // current tariffId, so the tariff part may run from 0 up to its initial value.
        return  idle <= result.zoneId + result.getInitialTariffId() &&
                idle >= result.zoneId;
    }

}
