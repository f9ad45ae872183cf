/*
 * Collects a four-digit recovery code, one character per field, from an on-screen keypad and
 * submits it once every field holds a character. Digit and delete presses go to the field chosen
 * by currentStep. activateStep sets currentStep and also colors the divider under the active
 * field; touching a field, or typing a character into fields 1 to 3, moves the step. Each field's
 * text watcher trims input to one character and calls submitCode. submitCode joins the four
 * characters and sends them with the login from personFind, or else from userProfile; both come
 * from the fragment arguments. A failed check paints every divider in the error color, then after
 * a second clears all fields and returns to the first one.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.auth.Inner.model.APIError;
import est.auth.Inner.model.UserProfile;
import est.auth.Responses.Country;
import est.auth.Responses.PersonFind;
import est.auth.callbacks.ActionCallback;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.gui.listeners.KeyboardListener;
import est.gui.controls.CodeInputHelper;
import est.gui.controls.ConfirmCodeEditText;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RecoverySmsCodeFragment extends BaseFragment implements KeyboardListener
{
    // ---------------------------------------------
    // KEYPAD
    TextView key1Label, key2Label, key3Label, key4Label, key5Label, key6Label,
            key7Label, key8Label, key9Label, key0Label, smsKeyLabel, phoneKeyLabel;
    FrameLayout rootFrame;
    LinearLayout tipLayout;
    /**
     * Placeholders, one per field, shown while the matching field is empty and hidden once it
     * holds a character.
     */
    ImageView asteriskIcon1, asteriskIcon2,
            asteriskIcon3, asteriskIcon4;
    /**
     * Lines under the four fields; setDividerColor paints each in its default, active or error
     * color.
     */
    View divider1, divider2,
            divider3, divider4;
    /**
     * After its watcher runs, each box holds at most one character, and their order 1 to 4 is the
     * order of characters in the submitted code.
     */
    ConfirmCodeEditText codeBox1, codeBox2, codeBox3, codeBox4;

    FrameLayout key1Frame, key2Frame, key3Frame, key4Frame, key5Frame, key6Frame,
            key7Frame, key8Frame, key9Frame, key0Frame, smsKeyFrame, deleteKeyFrame;

    ArrayList<Country> countries = null;

    boolean submitted = false;
    /**
     * Each helper wraps one box, and in this fragment the box text is changed only through them;
     * the box watchers then update placeholders, the step and submission.
     */
    private CodeInputHelper firstCodeHelper, secondCodeHelper,
            thirdCodeHelper, fourthCodeHelper;
    /**
     * Values 1 to 4 select the field that keypad presses go to. It stays 0 until onViewCreated
     * calls activateStep(1, true), and while it is 0, pressKey and onDeleteKey do nothing.
     */
    private int currentStep = 0;
    /**
     * Both are filled by readArguments. When both are set, personFind wins in submitCode and in
     * navigateBack.
     */
    private PersonFind personFind = null;
    private UserProfile userProfile = null;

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
        View rootView = inflater.inflate(R.layout.f_recovery_by_sms_code, container, false);
        rootFrame = (FrameLayout) rootView.findViewById(R.id.root);
        tipLayout = (LinearLayout) rootView.findViewById(R.id.contextTipLayout);

        codeBox1 = (ConfirmCodeEditText) rootView.findViewById(R.id.etConfirmationCode1);
        codeBox2 = (ConfirmCodeEditText) rootView.findViewById(R.id.etConfirmationCode2);
        codeBox3 = (ConfirmCodeEditText) rootView.findViewById(R.id.etConfirmationCode3);
        codeBox4 = (ConfirmCodeEditText) rootView.findViewById(R.id.etConfirmationCode4);

        // apply font styles
        FontProvider fontProvider = getEstActivity().getFontProvider();
        fontProvider.getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        fontProvider.getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        fontProvider.getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
        Typeface thinFont = fontProvider.getTypeface(FontProvider.FontFace.PFSquareSansProThin);
        fontProvider.getTypeface(FontProvider.FontFace.Wingdings2);

        codeBox1.setTypeface(thinFont);
        codeBox2.setTypeface(thinFont);
        codeBox3.setTypeface(thinFont);
        codeBox4.setTypeface(thinFont);

        asteriskIcon1 = (ImageView) rootView.findViewById(R.id.ivAsterisk1);
        asteriskIcon2 = (ImageView) rootView.findViewById(R.id.ivAsterisk2);
        asteriskIcon3 = (ImageView) rootView.findViewById(R.id.ivAsterisk3);
        asteriskIcon4 = (ImageView) rootView.findViewById(R.id.ivAsterisk4);

        divider1 = rootView.findViewById(R.id.vDivider1);
        divider2 = rootView.findViewById(R.id.vDivider2);
        divider3 = rootView.findViewById(R.id.vDivider3);
        divider4 = rootView.findViewById(R.id.vDivider4);

        firstCodeHelper = new CodeInputHelper(codeBox1);
        secondCodeHelper = new CodeInputHelper(codeBox2);
        thirdCodeHelper = new CodeInputHelper(codeBox3);
        fourthCodeHelper = new CodeInputHelper(codeBox4);

        codeBox1.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // An empty field shows its asterisk and left-aligns its text. This also runs when
                // the field is emptied by a delete, by clearDigits or by the reset task.
                if (s.length() == 0)
                {
                    codeBox1.setGravity(Gravity.LEFT);
                    asteriskIcon1.setVisibility(View.VISIBLE);
                }
                else
                {
                    asteriskIcon1.setVisibility(View.INVISIBLE);
                    codeBox1.setGravity(Gravity.CENTER_HORIZONTAL);
                    // A character in field 1 moves keypad input to field 2. submitCode then checks
                    // all four fields, so it sends something only if every field is already
                    // filled, as after correcting a middle field.
                    activateStep(2, true);
                    submitCode();
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String inputString = s.toString();
                // Keeps the field at one character. If the text grows to two, it is rebuilt from
                // the character at index 0, e.g. "58" is cut back to "5". The clear and append
                // re-enter this watcher, so the field passes through its empty look and back to
                // its one-character look.
                if (inputString.length() >= 2)
                {
                    Character lastSymbol = inputString.charAt(0);
                    s.clear();
                    s.append(lastSymbol);
                }
            }
        });

        codeBox2.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s.length() == 0)
                {
                    codeBox2.setGravity(Gravity.LEFT);
                    asteriskIcon2.setVisibility(View.VISIBLE);
                }
                else
                {
                    asteriskIcon2.setVisibility(View.INVISIBLE);
                    codeBox2.setGravity(Gravity.CENTER_HORIZONTAL);
                    // Same handling as field 1, except a character here moves input on to field 3.
                    activateStep(3, true);
                    submitCode();
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String inputString = s.toString();
                if (inputString.length() >= 2)
                {
                    Character lastSymbol = inputString.charAt(0);
                    s.clear();
                    s.append(lastSymbol);
                }
            }
        });

        codeBox3.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s.length() == 0)
                {
                    codeBox3.setGravity(Gravity.LEFT);
                    asteriskIcon3.setVisibility(View.VISIBLE);
                }
                else
                {
                    asteriskIcon3.setVisibility(View.INVISIBLE);
                    codeBox3.setGravity(Gravity.CENTER_HORIZONTAL);
                    // A character in field 3 moves input on to field 4, the last step.
                    activateStep(4, true);
                    submitCode();
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String inputString = s.toString();
                if (inputString.length() >= 2)
                {
                    Character lastSymbol = inputString.charAt(0);
                    s.clear();
                    s.append(lastSymbol);
                }
            }
        });

        codeBox4.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s.length() == 0)
                {
                    codeBox4.setGravity(Gravity.LEFT);
                    asteriskIcon4.setVisibility(View.VISIBLE);
                }
                else
                {
                    asteriskIcon4.setVisibility(View.INVISIBLE);
                    codeBox4.setGravity(Gravity.CENTER_HORIZONTAL);
                    // Field 4 has no next step. It submits only when it holds exactly one
                    // character, so a two-character text that afterTextChanged is about to trim
                    // does not trigger a submit.
                    if (s.length() == 1)
                        submitCode();
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String inputString = s.toString();
                if (inputString.length() >= 2)
                {
                    Character lastSymbol = inputString.charAt(0);
                    s.clear();
                    s.append(lastSymbol);
                }
            }
        });

        // Touching a field activates its step and consumes the event
        codeBox1.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The input type is saved, the raw input type is swapped while activateStep runs,
                // and the saved type is restored afterwards. TYPE_CLASS_TEXT is used from API
                // level 11, TYPE_NULL below it.
                int inType = codeBox1.getInputType();
                if (Build.VERSION.SDK_INT >= 11)
                    codeBox1.setRawInputType(InputType.TYPE_CLASS_TEXT);
                else
                    codeBox1.setRawInputType(InputType.TYPE_NULL);
                activateStep(1, true);
                codeBox1.setInputType(inType);
                // Returning true consumes the touch, so the EditText's own touch handling does not
                // run. The field is focused and highlighted only through activateStep.
                return true;
            }
        });

        codeBox2.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int inType = codeBox2.getInputType();

                if (Build.VERSION.SDK_INT >= 11)
                    codeBox2.setRawInputType(InputType.TYPE_CLASS_TEXT);
                else
                    codeBox2.setRawInputType(InputType.TYPE_NULL);
                activateStep(2, true);
                codeBox2.setInputType(inType);
                return true;
            }
        });

        codeBox3.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int inType = codeBox3.getInputType();
                if (Build.VERSION.SDK_INT >= 11)
                    codeBox3.setRawInputType(InputType.TYPE_CLASS_TEXT);
                else
                    codeBox3.setRawInputType(InputType.TYPE_NULL);
                activateStep(3, true);
                codeBox3.setInputType(inType);
                return true;
            }
        });

        codeBox4.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int inType = codeBox4.getInputType();
                if (Build.VERSION.SDK_INT >= 11)
                    codeBox4.setRawInputType(InputType.TYPE_CLASS_TEXT);
                else
                    codeBox4.setRawInputType(InputType.TYPE_NULL);
                activateStep(4, true);
                codeBox4.setInputType(inType);
                return true;
            }
        });

        codeBox1.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // The cursor is shown only while the field has focus; with the
                // setCursorVisible(false) calls below, only the focused field shows a cursor.
                if (hasFocus)
                    codeBox1.setCursorVisible(true);
                else
                    codeBox1.setCursorVisible(false);
            }
        });

        codeBox2.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                    codeBox2.setCursorVisible(true);
                else
                    codeBox2.setCursorVisible(false);
            }
        });

        codeBox3.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                    codeBox3.setCursorVisible(true);
                else
                    codeBox3.setCursorVisible(false);
            }
        });

        codeBox4.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                    codeBox4.setCursorVisible(true);
                else
                    codeBox4.setCursorVisible(false);
            }
        });

        // register this fragment as the keyboard listener of each code field
        codeBox1.setKeyboardListener(1, this);
        // Each field gets its own index 1 to 4, the same numbering that clearDigits and
        // activateStep take.
        codeBox2.setKeyboardListener(2, this);
        codeBox3.setKeyboardListener(3, this);
        codeBox4.setKeyboardListener(4, this);

        // From API level 11 the fields are made text-selectable; on older levels they are only
        // made focusable.
        if (Build.VERSION.SDK_INT >= 11)
        {
            codeBox1.setTextIsSelectable(true);
            codeBox2.setTextIsSelectable(true);
            codeBox3.setTextIsSelectable(true);
            codeBox4.setTextIsSelectable(true);
        }
        else
        {
            codeBox1.setFocusable(true);
            codeBox2.setFocusable(true);
            codeBox3.setFocusable(true);
            codeBox4.setFocusable(true);
        }

        // All cursors start hidden until a field gains focus.
        codeBox1.setCursorVisible(false);
        codeBox2.setCursorVisible(false);
        codeBox3.setCursorVisible(false);
        codeBox4.setCursorVisible(false);

        setupKeypad(rootView);
        // personFind and userProfile stay null until this call; submitCode and navigateBack read
        // them only after the view is built.
        readArguments();
        return rootView;
    }

    /**
     * Looks up the twelve key labels and twelve key frames, gives every label the thin face, and
     * wires the ten digit frames to pressKey and the delete frame to onDeleteKey.
     */
    private void setupKeypad(View rootView)
    {
        FontProvider fontProvider = getEstActivity().getFontProvider();
        Typeface regularFont = fontProvider.getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        key1Label = (TextView) rootView.findViewById(R.id.tvKey1);
        key2Label = (TextView) rootView.findViewById(R.id.tvKey2);
        key3Label = (TextView) rootView.findViewById(R.id.tvKey3);
        key4Label = (TextView) rootView.findViewById(R.id.tvKey4);
        key5Label = (TextView) rootView.findViewById(R.id.tvKey5);
        key6Label = (TextView) rootView.findViewById(R.id.tvKey6);
        key7Label = (TextView) rootView.findViewById(R.id.tvKey7);
        key8Label = (TextView) rootView.findViewById(R.id.tvKey8);
        key9Label = (TextView) rootView.findViewById(R.id.tvKey9);
        key0Label = (TextView) rootView.findViewById(R.id.tvKey0);
        smsKeyLabel = (TextView) rootView.findViewById(R.id.tvKeySMS);
        phoneKeyLabel = (TextView) rootView.findViewById(R.id.tvKeyPhone);

        key1Label.setTypeface(regularFont);
        key2Label.setTypeface(regularFont);
        key3Label.setTypeface(regularFont);
        key4Label.setTypeface(regularFont);
        key5Label.setTypeface(regularFont);
        key6Label.setTypeface(regularFont);
        key7Label.setTypeface(regularFont);
        key8Label.setTypeface(regularFont);
        key9Label.setTypeface(regularFont);
        key0Label.setTypeface(regularFont);
        smsKeyLabel.setTypeface(regularFont);
        phoneKeyLabel.setTypeface(regularFont);

        key1Frame = (FrameLayout) rootView.findViewById(R.id.flKey1);
        key2Frame = (FrameLayout) rootView.findViewById(R.id.flKey2);
        key3Frame = (FrameLayout) rootView.findViewById(R.id.flKey3);
        key4Frame = (FrameLayout) rootView.findViewById(R.id.flKey4);
        key5Frame = (FrameLayout) rootView.findViewById(R.id.flKey5);
        key6Frame = (FrameLayout) rootView.findViewById(R.id.flKey6);
        key7Frame = (FrameLayout) rootView.findViewById(R.id.flKey7);
        key8Frame = (FrameLayout) rootView.findViewById(R.id.flKey8);
        key9Frame = (FrameLayout) rootView.findViewById(R.id.flKey9);
        key0Frame = (FrameLayout) rootView.findViewById(R.id.flKey0);
        smsKeyFrame = (FrameLayout) rootView.findViewById(R.id.flKeySMS);
        deleteKeyFrame = (FrameLayout) rootView.findViewById(R.id.flKeyDel);

        // set listeners for digit keys
        key1Frame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { pressKey(1); }
        });

        key2Frame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { pressKey(2); }
        });

        key3Frame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { pressKey(3); }
        });

        key4Frame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { pressKey(4); }
        });

        key5Frame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { pressKey(5); }
        });

        key6Frame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { pressKey(6); }
        });

        key7Frame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { pressKey(7); }
        });

        key8Frame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { pressKey(8); }
        });

        key9Frame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { pressKey(9); }
        });

        key0Frame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { pressKey(0); }
        });

        deleteKeyFrame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { onDeleteKey(); }
        });

        // The SMS key frame is hidden and gets no click listener here.
        smsKeyFrame.setVisibility(View.INVISIBLE);
    }

    // passes the digit to the helper of the current step
    private void pressKey(int digit)
    {
        // Any step outside 1 to 4, such as the initial 0, ignores the press.
        switch(currentStep)
        {
            case 1:
                firstCodeHelper.appendDigit(digit);
                break;
            case 2:
                secondCodeHelper.appendDigit(digit);
                break;
            case 3:
                thirdCodeHelper.appendDigit(digit);
                break;
            case 4:
                // Field 4 takes a digit only while empty, since there is no later field to move
                // to. Fields 1 to 3 take the digit and rely on their watcher to trim it and
                // advance the step.
                if (codeBox4.length() == 0) fourthCodeHelper.appendDigit(digit);
                break;
        }
    }

    /**
     * Deletes from the active field. If that field is already empty, it clears the previous field
     * instead and steps back to it. For example, fields "3","1","" at step 3 become "3","","" with
     * step 2 active. At step 1 the helper is called even when field 1 is empty.
     */
    private void onDeleteKey()
    {
        switch(currentStep)
        {
            case 1:
                firstCodeHelper.deleteDigit();
                break;
            case 2:
                if (codeBox2.getText().toString().length() > 0)
                    secondCodeHelper.deleteDigit();
                else
                {
                    clearDigits(1);
                    activateStep(1, true);
                }
                break;
            case 3:
                if (codeBox3.getText().toString().length() > 0)
                    thirdCodeHelper.deleteDigit();
                else
                {
                    clearDigits(2);
                    activateStep(2, true);
                }
                break;
            case 4:
                if (codeBox4.getText().toString().length() > 0)
                    fourthCodeHelper.deleteDigit();
                else
                {
                    clearDigits(3);
                    activateStep(3, true);
                }
                break;
        }
    }

    private void readArguments()
    {
        // Reads the parcelables under the keys "userProfile" and "personFind". Either may be
        // missing and stay null, and with no arguments at all both stay null.
        Bundle args = getArguments();
        if (args != null)
        {
            userProfile = args.getParcelable("userProfile");
            personFind = args.getParcelable("personFind");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Starts input on the first field once the view exists. This also moves currentStep from 0
        // to 1, so the keypad starts responding.
        activateStep(1, true);
    }

    /**
     * Called from every field watcher after a character appears, and does nothing unless all four
     * fields hold text. The code is the four fields joined in order, e.g. "4","7","0","2" gives
     * "4702". The keyboard is hidden before the request. personFind is checked first, and if both
     * it and userProfile are null nothing is sent.
     */
    protected void submitCode()
    {
        String code1 = codeBox1.getText().toString();
        String code2 = codeBox2.getText().toString();
        String code3 = codeBox3.getText().toString();
        String code4 = codeBox4.getText().toString();

        if (code1.length() > 0 && code2.length() > 0
                && code3.length() > 0 && code4.length() > 0)
        {
            hideKeyboard();
            final String code = code1 + code2 + code3 + code4;

            if (personFind != null)
            {
                ESTApp.instance
                        .authClient.checkPasswordRecoveryCode(personFind.getLogin(), code, new ActionCallback()
                {
                    @Override
                    public void onStart()
                    {
                        // onStart opens the next recovery screen with the entered code and the
                        // found person, passing null in the profile slot.
                        getEstActivity().showRecoverySmsChange(
                                code, null, personFind, TransitionType.Next);
                    }

                    @Override
                    public void onError(APIError error)
                    {
                        // On error the API error is shown, then resetAfterError marks the fields
                        // and schedules their clearing.
                        showApiError(error);
                        resetAfterError();
                    }
                });
            } else if (userProfile != null)
            {
                ESTApp.instance
                        .authClient.checkPasswordRecoveryCode(userProfile.getLogin(), code, new ActionCallback()
                {
                    @Override
                    public void onStart()
                    {
                        // Same as the personFind branch, but the profile is passed and the person
                        // slot is null.
                        getEstActivity().showRecoverySmsChange(
                                code, userProfile, null, TransitionType.Next);
                    }

                    @Override
                    public void onError(APIError error)
                    {
                        showApiError(error);
                        resetAfterError();
                    }
                });
            }
        }
    }

    protected void resetAfterError()
    {
        // All four dividers switch to the error color at once and stay so until ClearCodeTask
        // calls activateStep.
        setDividerColor(divider1, 2);
        setDividerColor(divider2, 2);
        setDividerColor(divider3, 2);
        setDividerColor(divider4, 2);

        Timer resetTimer = new Timer();
        TimerTask resetCodeTask = new ClearCodeTask();
        // The entered code stays visible for 1000 ms before ClearCodeTask wipes it.
        resetTimer.schedule(resetCodeTask, 1000);
    }

    @Override
    public void unlockOrientation()
    { getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }

    @Override
    public void navigateBack()
    {
        // personFind takes priority and leads to the login-password screen. Otherwise userProfile
        // leads to the PIN code pager. With neither set, only the keyboard is hidden.
        hideKeyboard();
        if(personFind != null)
            getEstActivity().showLoginPassword(personFind, false, TransitionType.Previous);
        else if(userProfile != null)
            getEstActivity().showPinCodePager(userProfile, TransitionType.Back);
    }

    @Override
    public void clearDigits(int fromIndex)
    {
        // Clears only the one field at the given index 1 to 4 through its helper; other values do
        // nothing. The field's watcher then restores its asterisk.
        switch (fromIndex)
        {
            case 1:
                firstCodeHelper.clear();
                break;
            case 2:
                secondCodeHelper.clear();
                break;
            case 3:
                thirdCodeHelper.clear();
                break;
            case 4:
                fourthCodeHelper.clear();
                break;
        }
    }

    @Override
    public void activateStep(int step, boolean fromBeginning)
    {
        // Records the step used by pressKey and onDeleteKey, focuses that field, and highlights
        // its divider while resetting the other three to the default color. A step outside 1 to 4
        // still updates currentStep but changes no view.
        currentStep = step;
        switch (step)
        {
            case 1:
                focusField(codeBox1, fromBeginning);
                setDividerColor(divider1, 1);
                setDividerColor(divider2, 0);
                setDividerColor(divider3, 0);
                setDividerColor(divider4, 0);
                break;
            case 2:
                focusField(codeBox2, fromBeginning);
                setDividerColor(divider1, 0);
                setDividerColor(divider2, 1);
                setDividerColor(divider3, 0);
                setDividerColor(divider4, 0);
                break;
            case 3:
                focusField(codeBox3, fromBeginning);
                setDividerColor(divider1, 0);
                setDividerColor(divider2, 0);
                setDividerColor(divider3, 1);
                setDividerColor(divider4, 0);
                break;
            case 4:
                focusField(codeBox4, fromBeginning);
                setDividerColor(divider1, 0);
                setDividerColor(divider2, 0);
                setDividerColor(divider3, 0);
                setDividerColor(divider4, 1);
                break;
        }
    }

    // state: 0 - default, 1 - active element, 2 - error state
    private void setDividerColor(View divider, int state)
    {
        // Any state other than 0, 1 or 2 leaves the background unchanged.
        switch (state)
        {
            case 0:
                divider.setBackgroundResource(R.color.color_side_menu_stat_panel_divider);
                break;
            case 1:
                divider.setBackgroundResource(R.color.color_est_orange);
                break;
            case 2:
                divider.setBackgroundResource(R.color.color_registration_divider_error);
                break;
        }
    }

    private void focusField(EditText editText, boolean startFromHere)
    {
        // The cursor is placed only if requestFocus succeeded and the field has text: at index 0
        // when startFromHere is true, otherwise after the last character. Every call in this file
        // passes true.
        if (editText.requestFocus())
        {
            String editTextContent = editText.getText().toString();
            if (editTextContent.length() > 0)
                editText.setSelection(startFromHere ? 0 : editTextContent.length());
        }
    }

    /**
     * Runs on the Timer's background thread, so it posts the work to the UI thread with
     * runOnUiThread before touching any view. Clearing all four helpers and then calling
     * activateStep(1, true) returns input to the first field and replaces the error colors on the
     * dividers.
     */
    class ClearCodeTask extends TimerTask
    {
        int delayTicks = 20;
        int remainingTicks = delayTicks;

        @Override
        public void run()
        {
            getEstActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    firstCodeHelper.clear();
                    secondCodeHelper.clear();
                    thirdCodeHelper.clear();
                    fourthCodeHelper.clear();
                    activateStep(1, true);
                }
            });
        }
    }
}
