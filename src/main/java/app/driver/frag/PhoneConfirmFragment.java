/*
 * Drives a two-stage phone confirmation screen. In the phone stage the user types a number on an
 * on-screen digit pad. In the code stage four single-character boxes collect a confirmation code.
 * Key presses are routed through currentCodeIndex to one of five CodeInputHelper controllers, text
 * watchers move focus between the boxes, and verifyCode sends the code to
 * ESTApp.instance.authClient once all four boxes are filled. A one-second Timer poll reads
 * per-number SMS counts from ESTApp.instance.phoneAttempts to show the resend or skip buttons, and
 * the number is kept in shared preferences between visits.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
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
import android.widget.Toast;

import est.auth.Inner.model.APIError;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.CountryListCallback;
import est.auth.callbacks.EmptyCallback;
import est.auth.callbacks.ErrorStringCallback;
import est.auth.callbacks.SearchCallback;
import est.auth.callbacks.SubmitCallback;
import est.auth.requests.AddPhoneRequest;
import est.auth.requests.ConfirmByCallRequest;
import est.auth.requests.ConfirmPhoneRequest;
import est.auth.requests.SendSmsRequest;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.driver.utils.PermissionRequester;
import est.gui.controls.CodeInputHelper;
import est.gui.controls.ConfirmCodeEditText;
import est.gui.keyboard.KeyboardListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneConfirmFragment extends BaseFragment implements KeyboardListener {
	EditText phoneInput;
	FrameLayout codeFrame;
	TextView countryCodeText;

	ConfirmCodeEditText codeBox1;
	ConfirmCodeEditText codeBox2;
	ConfirmCodeEditText codeBox3;
	ConfirmCodeEditText codeBox4;

	FrameLayout keyFrame1;
	FrameLayout keyFrame2;
	FrameLayout keyFrame3;
	FrameLayout keyFrame4;
	FrameLayout keyFrame5;
	FrameLayout keyFrame6;
	FrameLayout keyFrame7;
	FrameLayout keyFrame8;
	FrameLayout keyFrame9;
	FrameLayout keyFrame0;

	FrameLayout keySmsFrame;
	FrameLayout keyDelFrame;

	TextView keyLabel1;
	TextView keyLabel2;
	TextView keyLabel3;
	TextView keyLabel4;
	TextView keyLabel5;
	TextView keyLabel6;
	TextView keyLabel7;
	TextView keyLabel8;
	TextView keyLabel9;
	TextView keyLabel0;
	TextView keySmsLabel;
	TextView keyPhoneLabel;

	LinearLayout phoneFrame;

	FrameLayout contextTipLayout;
	TextView confirmByPhone;
	FrameLayout confirmByPhoneButton;
	TextView confirmBySms;
	FrameLayout confirmBySmsButton;
	FrameLayout confirmBySmsButtonFrame;
	protected Timer resendTimer;
	protected ResendPollTask resendTask;

	LinearLayout phoneConfirmLayout;
	FrameLayout phoneConfirmBlock;
	FrameLayout rootLayout;

	/**
	 * Becomes true the first time the phone field loses focus. Until then, updateState shows the
	 * neutral highlight on a focused field, so a half-typed number is not flagged as an error.
	 */
	boolean phoneEdited = false;
	/**
	 * Recomputed by updateState from the raw field text with isValidPhone. It gates the call and
	 * SMS confirm buttons and resendCode. It is separate from phoneController.isValid(), which
	 * drives button visibility.
	 */
	boolean phoneValid = false;


	TextView resendButtonText;
	TextView resendText;
	TextView passWithoutConfirmText;
	TextView confirmByPhoneText;
	TextView confirmBySmsText;

	View phoneDivider;

	ImageView asterisk1;
	ImageView asterisk2;
	ImageView asterisk3;
	ImageView asterisk4;

	View divider1;
	View divider2;
	View divider3;
	View divider4;

	public Country selectedCountry;
	/**
	 * Starting country id, used until restoreSavedData or applyArguments replaces it. Every
	 * controller receives it narrowed to int.
	 */
	public long countryId = 643L;
	FrameLayout passWithoutConfirmFrame;
	private CodeInputHelper phoneController;
	private CodeInputHelper codeController1;
	private CodeInputHelper codeController2;
	private CodeInputHelper codeController3;
	private CodeInputHelper codeController4;
	FrameLayout resendCodeFrame;
	/**
	 * Which input receives pad keys and backspace: 0 is the phone field, and 1 to 4 are codeBox1
	 * to codeBox4. Only selectCodeBox writes it.
	 */
	private int currentCodeIndex = 0;
	/**
	 * True in the phone stage and false in the code stage. setPhoneMode sets it, and
	 * refreshButtons, toggleMode and the permission result read it.
	 */
	private boolean isPhoneStage = false;
	private PermissionRequester callPermissionHelper = null;

	/**
	 * Builds the view, wires every listener and then restores state. The order of the final calls
	 * matters. bindKeys must run before setPhoneMode, which toggles the pad labels.
	 * restoreSavedData runs before applyArguments, so a country or number passed in arguments
	 * overrides the saved one. saveData then persists the merged result. startResendPoll runs last
	 * and creates the timer that stopResendTimer later cancels.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.f_confirm_phone, container, false);

		rootLayout = v.findViewById(R.id.root);
		phoneInput = v.findViewById(R.id.etPhone);
		countryCodeText = v.findViewById(R.id.tvCode);

		confirmByPhoneText = v.findViewById(R.id.confirmByPhoneButtonText);
		confirmBySmsText = v.findViewById(R.id.confirmBySMSButtonText);

		confirmByPhone = v.findViewById(R.id.contextTipPhone);
		confirmBySms = v.findViewById(R.id.contextTipSMS);
		phoneFrame = v.findViewById(R.id.framePhone);
		codeFrame = v.findViewById(R.id.frameCode);
		phoneConfirmLayout = v.findViewById(R.id.llConfirmPhone);
		phoneConfirmBlock = v.findViewById(R.id.flConfirmPhoneBlock);

		contextTipLayout = v.findViewById(R.id.contextTipLayout);

		resendButtonText = v.findViewById(R.id.tvResendCodeButton);
		resendText = v.findViewById(R.id.tvResendCodeText);
		passWithoutConfirmText = v.findViewById(R.id.tvPassWithoutConfirmButton);
		resendCodeFrame = v.findViewById(R.id.resendCodeButton);
		passWithoutConfirmFrame = v.findViewById(R.id.passWithoutConfirmButton);

		confirmByPhoneButton = v.findViewById(R.id.confirmByPhoneButton);
		confirmBySmsButton = v.findViewById(R.id.confirmBySMSButton);
		confirmBySmsButtonFrame = v.findViewById(R.id.confirmBySMSButtonFrame);
		codeBox1 = v.findViewById(R.id.etConfirmationCode1);
		codeBox2 = v.findViewById(R.id.etConfirmationCode2);
		codeBox3 = v.findViewById(R.id.etConfirmationCode3);
		codeBox4 = v.findViewById(R.id.etConfirmationCode4);
		// Created before any confirm button can be pressed, because startPhoneConfirm reads it.
		// Its result callback is forwarded from onRequestPermissionsResult.
		callPermissionHelper = new PermissionRequester(this.getContext(), this.rootLayout, this, Manifest.permission.CALL_PHONE, 124);

		Typeface normal = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
		getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
		getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
		Typeface thin = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);
		getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.Wingdings2);

		phoneInput.setTypeface(thin);
		countryCodeText.setTypeface(thin);
		confirmByPhone.setTypeface(thin);
		confirmBySms.setTypeface(thin);
		confirmByPhoneText.setTypeface(thin);
		confirmBySmsText.setTypeface(thin);
		resendButtonText.setTypeface(normal);
		passWithoutConfirmText.setTypeface(normal);

		codeBox1.setTypeface(thin);
		codeBox2.setTypeface(thin);
		codeBox3.setTypeface(thin);
		codeBox4.setTypeface(thin);

		phoneDivider = v.findViewById(R.id.dividerPhone);

		asterisk1 = v.findViewById(R.id.ivAsterisk1);
		asterisk2 = v.findViewById(R.id.ivAsterisk2);
		asterisk3 = v.findViewById(R.id.ivAsterisk3);
		asterisk4 = v.findViewById(R.id.ivAsterisk4);

		divider1 = v.findViewById(R.id.vDivider1);
		divider2 = v.findViewById(R.id.vDivider2);
		divider3 = v.findViewById(R.id.vDivider3);
		divider4 = v.findViewById(R.id.vDivider4);

		// The controller is created before restoreSavedData and applyArguments, because both write
		// the number through it rather than through the EditText.
		phoneController = new CodeInputHelper(phoneInput);
		phoneController.setCountry(Integer.valueOf((int) countryId));
		phoneInput.requestFocus();
		phoneInput.requestFocusFromTouch();

		codeController1 = new CodeInputHelper(codeBox1);
		codeController1.setCountry(Integer.valueOf((int) countryId));

		codeController2 = new CodeInputHelper(codeBox2);
		codeController2.setCountry(Integer.valueOf((int) countryId));

		codeController3 = new CodeInputHelper(codeBox3);
		codeController3.setCountry(Integer.valueOf((int) countryId));

		codeController4 = new CodeInputHelper(codeBox4);
		codeController4.setCountry(Integer.valueOf((int) countryId));

		// While focus moves to the phone field, the raw input type is set to plain text (or to
		// none below API 11), and the previous input type is put back afterwards. Returning true
		// consumes the touch, so the EditText's own touch handling does not run. Focus changes
		// only through selectCodeBox, which keeps currentCodeIndex in step with the focused view.
		phoneInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int currentInputType = phoneInput.getInputType();
				if (Build.VERSION.SDK_INT >= 11) {
					phoneInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					phoneInput.setRawInputType(InputType.TYPE_NULL);
				}
				selectCodeBox(0, false);
				phoneInput.setInputType(currentInputType);
				return true; // no further processing after this listener
			}
		});

		phoneInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Set text size of the input field depending on the content
				if (s.length() == 0) {
					phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				} else {
					phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
				}
				// Revalidates the number and refreshes the divider and buttons on every edit,
				// including edits made by the pad controller.
				updateState();
			}
		});

		// Clicks on the phone row or field only request focus when the field lacks it, so repeated
		// taps do not reset the selection.
		View.OnClickListener focusClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (!phoneInput.hasFocus()) {
					phoneInput.requestFocus();
					phoneInput.requestFocusFromTouch();
				}
			}
		};

		phoneFrame.setOnClickListener(focusClickListener);
		phoneInput.setOnClickListener(focusClickListener);
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					phoneInput.setCursorVisible(true);
				} else {
					phoneInput.setCursorVisible(false);
					// Latches on the first focus loss and is never cleared here. Later focus
					// changes cannot bring back the lenient state.
					if (!phoneEdited) {
						phoneEdited = true;
					}
				}
				updateState();
			}
		});

		// Tapping the country-code area saves the current input and then loads the country list.
		codeFrame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openCountryPicker();
			}
		});

		// Each code box holds at most one character. If a second character arrives,
		// afterTextChanged keeps only the first. Clearing and appending the Editable re-enters
		// onTextChanged: first with length 0, then with length 1.
		codeBox1.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (s.length() >= 2) {
					Character c = s.charAt(0);
					s.clear();
					s.append(c);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// An empty box shows its asterisk placeholder with the text left-aligned. A filled box
			// hides the asterisk, moves focus to the next box and tries verifyCode. verifyCode
			// does nothing until all four boxes are non-empty.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					codeBox1.setGravity(Gravity.LEFT);
					asterisk1.setVisibility(View.VISIBLE);
				} else {
					asterisk1.setVisibility(View.INVISIBLE);
					codeBox1.setGravity(Gravity.CENTER_HORIZONTAL);
					selectCodeBox(2, true);
					verifyCode();
				}
			}
		});

		codeBox2.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (s.length() >= 2) {
					Character c = s.charAt(0);
					s.clear();
					s.append(c);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					codeBox2.setGravity(Gravity.LEFT);
					asterisk2.setVisibility(View.VISIBLE);
				} else {
					asterisk2.setVisibility(View.INVISIBLE);
					codeBox2.setGravity(Gravity.CENTER_HORIZONTAL);
					selectCodeBox(3, true);
					verifyCode();
				}
			}
		});

		codeBox3.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (s.length() >= 2) {
					Character c = s.charAt(0);
					s.clear();
					s.append(c);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					codeBox3.setGravity(Gravity.LEFT);
					asterisk3.setVisibility(View.VISIBLE);
				} else {
					asterisk3.setVisibility(View.INVISIBLE);
					codeBox3.setGravity(Gravity.CENTER_HORIZONTAL);
					selectCodeBox(4, true);
					verifyCode();
				}
			}
		});

		codeBox4.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (s.length() >= 2) {
					Character c = s.charAt(0);
					s.clear();
					s.append(c);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					codeBox4.setGravity(Gravity.LEFT);
					asterisk4.setVisibility(View.VISIBLE);
				} else {
					asterisk4.setVisibility(View.INVISIBLE);
					codeBox4.setGravity(Gravity.CENTER_HORIZONTAL);
					// The last box has no next box to advance to. Filling it normally completes
					// the code, so verifyCode sends the request.
					verifyCode();
				}
			}
		});

		// The indices 1 to 4 passed here match the numbers that clearCodeBox and selectCodeBox
		// accept.
		codeBox1.setKeyboardListener(1, this);
		codeBox2.setKeyboardListener(2, this);
		codeBox3.setKeyboardListener(3, this);
		codeBox4.setKeyboardListener(4, this);

		// Same touch handling as the phone field: the raw input type is swapped while
		// selectCodeBox moves focus and currentCodeIndex to this box, then restored. The event is
		// consumed.
		codeBox1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int currentInputType = codeBox1.getInputType();
				if (Build.VERSION.SDK_INT >= 11) {
					codeBox1.setRawInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					codeBox1.setRawInputType(InputType.TYPE_NULL);
				}
				selectCodeBox(1, true);
				codeBox1.setInputType(currentInputType);
				return true; // no further processing after this listener
			}
		});
		codeBox2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int currentInputType = codeBox2.getInputType();
				if (Build.VERSION.SDK_INT >= 11) {
					codeBox2.setRawInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					codeBox2.setRawInputType(InputType.TYPE_NULL);
				}
				selectCodeBox(2, true);
				codeBox2.setInputType(currentInputType);
				return true; // no further processing after this listener
			}
		});
		codeBox3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int currentInputType = codeBox3.getInputType();
				if (Build.VERSION.SDK_INT >= 11) {
					codeBox3.setRawInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					codeBox3.setRawInputType(InputType.TYPE_NULL);
				}
				selectCodeBox(3, true);
				codeBox3.setInputType(currentInputType);
				return true; // no further processing after this listener
			}
		});
		codeBox4.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int currentInputType = codeBox4.getInputType();
				if (Build.VERSION.SDK_INT >= 11) {
					codeBox4.setRawInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					codeBox4.setRawInputType(InputType.TYPE_NULL);
				}
				selectCodeBox(4, true);
				codeBox4.setInputType(currentInputType);
				return true; // no further processing after this listener
			}
		});


		// The cursor is shown only in the focused box. Together with the setCursorVisible(false)
		// calls below, at most one code box shows a cursor.
		codeBox1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					codeBox1.setCursorVisible(true);
				} else {
					codeBox1.setCursorVisible(false);
				}
			}
		});

		codeBox2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					codeBox2.setCursorVisible(true);
				} else {
					codeBox2.setCursorVisible(false);
				}
			}
		});
		codeBox3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					codeBox3.setCursorVisible(true);
				} else {
					codeBox3.setCursorVisible(false);
				}
			}
		});
		codeBox4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					codeBox4.setCursorVisible(true);
				} else {
					codeBox4.setCursorVisible(false);
				}
			}
		});


		// From API 11 the fields are made text-selectable. On older versions they are only made
		// focusable.
		if (Build.VERSION.SDK_INT >= 11) {
			phoneInput.setTextIsSelectable(true);
			codeBox1.setTextIsSelectable(true);
			codeBox2.setTextIsSelectable(true);
			codeBox3.setTextIsSelectable(true);
			codeBox4.setTextIsSelectable(true);
		} else {
			phoneInput.setFocusable(true);
			codeBox1.setFocusable(true);
			codeBox2.setFocusable(true);
			codeBox3.setFocusable(true);
			codeBox4.setFocusable(true);
		}

		codeBox1.setCursorVisible(false);
		codeBox2.setCursorVisible(false);
		codeBox3.setCursorVisible(false);
		codeBox4.setCursorVisible(false);

		setupDismissOnClick(rootLayout);

		resendCodeFrame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resendCode();
			}
		});

		// Both confirm buttons do nothing while phoneValid is false, even when they are visible.
		// Visibility follows phoneController.isValid(), which is a different check.
		confirmByPhoneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (phoneValid)
					confirmByPhoneCall();
			}
		});

		confirmBySmsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (phoneValid)
					confirmBySmsCode();
			}
		});

		// Skipping confirmation stops the poll first, so its UI task no longer updates this
		// fragment's buttons.
		passWithoutConfirmFrame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopResendTimer();

				getEstActivity().showCabinet(TransitionType.Standard);
			}
		});

		bindKeys(v);
		restoreSavedData();
		applyArguments();
		saveData();
		setPhoneMode(true);
		startResendPoll();

		return v;
	}

	/**
	 * Confirms by call. If authClient already lists the number, it goes straight to
	 * startPhoneConfirm. Otherwise it first sends an AddPhoneRequest of type 1 with the current
	 * countryId. The EmptyCallback's onStart records the number with phoneAttempts and then starts
	 * the call confirmation. Add errors are shown as a message with the status description
	 * appended.
	 */
	public void confirmByPhoneCall() {
		final String phone = getFullPhone();

		if (ESTApp.instance.authClient.isPhoneAdded(phone)) {
			// no need to add the number to the backend

			startPhoneConfirm(phone);

		} else {
			AddPhoneRequest request = new AddPhoneRequest();
			request.setType(1);
			request.setPhone(phone);
			request.setCountryId(countryId);

			ESTApp.instance.authClient.addPhone(request, new EmptyCallback() {
				@Override
				public void onStart() {
					ESTApp.instance.phoneAttempts.onPhoneAdded(phone);
					startPhoneConfirm(phone);
				}

				@Override
				public void onError(APIError error) {
					showErrorMessage("Не удалось добавить номер" + error.getStatusDescription());
				}
			});
		}
	}

	/**
	 * Returns without sending anything when checkPermission reports false.
	 * onRequestPermissionsResult then retries the whole confirmByPhoneCall path. On success the
	 * poll is stopped and the activity shows the waiting-for-call screen with the number and the
	 * server's message.
	 */
	private void startPhoneConfirm(final String phone) {
		if (!callPermissionHelper.checkPermission()) {
			return;
		}
		ConfirmByCallRequest request = new ConfirmByCallRequest();
		request.setCountryId(countryId);
		request.setPhone(phone);

		ESTApp.instance.authClient.confirmByCall(request, new ErrorStringCallback() {
			@Override
			public void onSuccess(String message) {
				stopResendTimer();

				getEstActivity().showWaitingForCall(
						phone,
						message,
						TransitionType.Standard
				);
			}

			@Override
			public void onError(APIError error) {
				showApiError(error);
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Retries only when the helper accepts the result and the screen is still in the phone
		// stage. A grant that arrives after switching to the code stage does not place a call.
		if(callPermissionHelper.onRequestPermissionsResult(requestCode,permissions,grantResults) && isPhoneStage) {
			confirmByPhoneCall();
		}
	}

	/**
	 * The SMS path always sends the add request, even for a number authClient already lists, and
	 * only then requests an SMS of type 1. On success the attempt is recorded, the poll is
	 * stopped, the code boxes are cleared after a second, and the poll is restarted so the resend
	 * countdown counts from this SMS.
	 */
	public void confirmBySmsCode() {
		final String phone = getFullPhone();

		AddPhoneRequest request = new AddPhoneRequest();
		request.setType(1);
		request.setPhone(phone);
		request.setCountryId(countryId);

		ESTApp.instance.authClient.addPhone(request, new EmptyCallback() {
			@Override
			public void onStart() {
				ESTApp.instance.phoneAttempts.onPhoneAdded(phone);

				phoneController.getText();

				SendSmsRequest sendSmsRequest = new SendSmsRequest();
				sendSmsRequest.setPhone(phone);
				sendSmsRequest.setType(1);

				ESTApp.instance.authClient.requestSms(sendSmsRequest, new SubmitCallback() {
					@Override
					public void onStart() {
						ESTApp.instance.phoneAttempts.onSmsSent(phone);

						stopResendTimer();

						// clear the code box
						scheduleClearCode();

						// timer should be going again
						startResendPoll();

						updateState();
					}

					@Override
					public void onError(APIError error) {

						ESTApp.instance.phoneAttempts.onSmsSent(phone);
						ESTApp.instance.phoneAttempts.onSmsSent(phone);

						Toast.makeText(
								getEstActivity(),
								"Не удалось отправить смс. Лимит попыток для данного номера исчерпан",
								Toast.LENGTH_SHORT
						).show();
					}

					@Override
					public void onFailure(APIError error) {
						showApiError(error);
					}
				});
			}

			@Override
			public void onError(APIError error) {
				showErrorMessage("Не удалось добавить номер" + error.getStatusDescription());
			}
		});
	}

	/**
	 * Switches between the phone and code stages. The pad's SMS key calls it.
	 */
	private void toggleMode() {
		if (isPhoneStage) {
			setPhoneMode(false);
		} else {
			setPhoneMode(true);
		}

		cancelPendingLoad();
	}

	/**
	 * Sets isPhoneStage before updateState, because refreshButtons reads it. The phone stage shows
	 * the call button according to validity, hides the code block and SMS frame, labels the
	 * special key "sms", and moves focus back to the phone field when a code box had it. The code
	 * stage hides the call button, shows the code block, labels the key "phone" and focuses box 1.
	 */
	private void setPhoneMode(boolean isPhone) {
		isPhoneStage = isPhone;

		if (phoneController != null) updateState();

		if (isPhone) {

			updatePhoneButtonVisibility();
			confirmBySmsButtonFrame.setVisibility(View.INVISIBLE);
			phoneConfirmBlock.setVisibility(View.INVISIBLE);
			confirmByPhone.setVisibility(View.VISIBLE);
			confirmBySms.setVisibility(View.INVISIBLE);

			// show the "sms" letters on the key
			keySmsLabel.setVisibility(View.VISIBLE);
			keyPhoneLabel.setVisibility(View.INVISIBLE);

			// focus the phone number field
			if (currentCodeIndex != 0) selectCodeBox(0, false);

		} else {
			// The SMS tip stays hidden only when the number is already added and at least one SMS
			// was sent to it. For example, an added number with 0 SMS sent shows the tip.
			final String phone = getFullPhone();
			boolean valid = ESTApp.instance.authClient.isPhoneAdded(phone);
			boolean hasAttempts = ESTApp.instance.phoneAttempts.getSmsCount(phone) > 0;

			if (valid && hasAttempts) {
				confirmBySms.setVisibility(View.INVISIBLE);
			} else {
				confirmBySms.setVisibility(View.VISIBLE);
			}

			confirmByPhoneButton.setVisibility(View.GONE);
			confirmBySmsButtonFrame.setVisibility(View.VISIBLE);
			phoneConfirmBlock.setVisibility(View.VISIBLE);
			confirmByPhone.setVisibility(View.INVISIBLE);

			// show the "phone" on the key
			keySmsLabel.setVisibility(View.INVISIBLE);
			keyPhoneLabel.setVisibility(View.VISIBLE);

			selectCodeBox(1, true);
		}

	}

	/**
	 * Follows phoneController.isValid() and not the phoneValid field. GONE removes the button from
	 * layout rather than just hiding it.
	 */
	private void updatePhoneButtonVisibility() {
		if (phoneController.isValid()) { // yes we have valid phone
			confirmByPhoneButton.setVisibility(View.VISIBLE);
		} else {
			confirmByPhoneButton.setVisibility(View.GONE);
		}
	}

	private void updateSmsButtonVisibility() {
		if (phoneController.isValid()) { // yes we have valid phone
			confirmBySmsButton.setVisibility(View.VISIBLE);
		} else {
			confirmBySmsButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the optional "resultCountry" Parcelable and "phoneWithoutCode" string. A selected
	 * country replaces countryId, resets the controller's country, empties the number and sets the
	 * code label. A non-empty phoneWithoutCode is then written in, so it is kept even when a
	 * country arrives in the same bundle.
	 */
	protected void applyArguments() {
		// receive arguments
		Bundle args = getArguments();
		if (args != null) {
			selectedCountry = args.getParcelable("resultCountry");

			if (selectedCountry != null) {
				countryId = selectedCountry.getCountryId();

				phoneController.setCountry(Integer.valueOf((int) countryId));
				phoneController.setText("");

				countryCodeText.setText(selectedCountry.getPhoneCode());
			}

			String phoneWithoutCode = args.getString("phoneWithoutCode");
			if (phoneWithoutCode != null && !phoneWithoutCode.equals("")) {
				phoneController.clear();
				phoneController.setText(phoneWithoutCode);
			}
		}
	}

	/**
	 * Only the code stage needs refocusing here.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs after onCreateView. In phone mode the phone field keeps focus; otherwise the first
		// code box gets it.
		if (!isPhoneStage) selectCodeBox(1, true);
	}

	/**
	 * Looks up the twelve pad keys and gives them the thin typeface. Digit keys go to
	 * onKeyPressed, the SMS key toggles the stage and the delete key calls pressBackspace. It must
	 * run before setPhoneMode, which dereferences keySmsLabel and keyPhoneLabel.
	 */
	private void bindKeys(View v) {
		Typeface thin = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);

		keyLabel1 = v.findViewById(R.id.tvKey1);
		keyLabel2 = v.findViewById(R.id.tvKey2);
		keyLabel3 = v.findViewById(R.id.tvKey3);
		keyLabel4 = v.findViewById(R.id.tvKey4);
		keyLabel5 = v.findViewById(R.id.tvKey5);
		keyLabel6 = v.findViewById(R.id.tvKey6);
		keyLabel7 = v.findViewById(R.id.tvKey7);
		keyLabel8 = v.findViewById(R.id.tvKey8);
		keyLabel9 = v.findViewById(R.id.tvKey9);
		keyLabel0 = v.findViewById(R.id.tvKey0);
		keySmsLabel = v.findViewById(R.id.tvKeySMS);
		keyPhoneLabel = v.findViewById(R.id.tvKeyPhone);

		keyLabel1.setTypeface(thin);
		keyLabel2.setTypeface(thin);
		keyLabel3.setTypeface(thin);
		keyLabel4.setTypeface(thin);
		keyLabel5.setTypeface(thin);
		keyLabel6.setTypeface(thin);
		keyLabel7.setTypeface(thin);
		keyLabel8.setTypeface(thin);
		keyLabel9.setTypeface(thin);
		keyLabel0.setTypeface(thin);
		keySmsLabel.setTypeface(thin);
		keyPhoneLabel.setTypeface(thin);

		keyFrame1 = v.findViewById(R.id.flKey1);
		keyFrame2 = v.findViewById(R.id.flKey2);
		keyFrame3 = v.findViewById(R.id.flKey3);
		keyFrame4 = v.findViewById(R.id.flKey4);
		keyFrame5 = v.findViewById(R.id.flKey5);
		keyFrame6 = v.findViewById(R.id.flKey6);
		keyFrame7 = v.findViewById(R.id.flKey7);
		keyFrame8 = v.findViewById(R.id.flKey8);
		keyFrame9 = v.findViewById(R.id.flKey9);
		keyFrame0 = v.findViewById(R.id.flKey0);
		keySmsFrame = v.findViewById(R.id.flKeySMS);
		keyDelFrame = v.findViewById(R.id.flKeyDel);

		keyFrame1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onKeyPressed(1);
			}
		});

		keyFrame2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onKeyPressed(2);
			}
		});

		keyFrame3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onKeyPressed(3);
			}
		});

		keyFrame4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onKeyPressed(4);
			}
		});

		keyFrame5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onKeyPressed(5);
			}
		});

		keyFrame6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onKeyPressed(6);
			}
		});

		keyFrame7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onKeyPressed(7);
			}
		});

		keyFrame8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onKeyPressed(8);
			}
		});

		keyFrame9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onKeyPressed(9);
			}
		});

		keyFrame0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onKeyPressed(0);
			}
		});

		keySmsFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleMode();
			}
		});

		keyDelFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pressBackspace();
			}
		});
	}

	/**
	 * Sends the digit to the controller chosen by currentCodeIndex. Box 4 accepts a key only while
	 * empty, so a filled last box is not overwritten. Any other index is ignored.
	 * cancelPendingLoad runs after every press.
	 */
	private void onKeyPressed(int key) {
		switch (currentCodeIndex) {
			case 0: {
				phoneController.pressKey(key);
				break;
			}
			case 1: {
				codeController1.pressKey(key);
				break;
			}
			case 2: {
				codeController2.pressKey(key);
				break;
			}
			case 3: {
				codeController3.pressKey(key);
				break;
			}
			case 4: {
				if (codeBox4.length() == 0) codeController4.pressKey(key);
				break;
			}
		}

		cancelPendingLoad();
	}

	/**
	 * Deletes in the current input. In boxes 2 to 4, pressing backspace while the box is empty
	 * clears the previous box and moves focus there. For example, with index 3 and box 3 empty,
	 * box 2 is cleared and focused. The phone field and box 1 only delete their last character.
	 */
	private void pressBackspace() {
		switch (currentCodeIndex) {
			case 0: {
				phoneController.deleteLast();
				break;
			}
			case 1: {
				codeController1.deleteLast();
				break;
			}
			case 2: {
				if (codeBox2.getText().toString().length() > 0) {
					codeController2.deleteLast();
				} else {
					clearCodeBox(1);
					selectCodeBox(1, true);
				}
				break;
			}
			case 3: {
				if (codeBox3.getText().toString().length() > 0) {
					codeController3.deleteLast();
				} else {
					clearCodeBox(2);
					selectCodeBox(2, true);
				}
				break;
			}
			case 4: {
				if (codeBox4.getText().toString().length() > 0) {
					codeController4.deleteLast();
				} else {
					clearCodeBox(3);
					selectCodeBox(3, true);
				}
				break;
			}
		}

		cancelPendingLoad();
	}

	/**
	 * Cancels any existing timer first, so only one poll runs at a time. The task runs at once
	 * (delay 0) and then every 1000 ms. The resend button is hidden until the first tick decides
	 * whether to show it.
	 */
	protected void startResendPoll() {
		if (resendTimer != null) {
			resendTimer.cancel();
		}

		// fire a timer to update buttons availability
		resendTimer = new Timer();
		resendTask = new ResendPollTask();
		resendTimer.schedule(resendTask, 0, 1000L);
		resendCodeFrame.setVisibility(View.GONE);
	}

	/**
	 * In the code stage, an added number that has had at least one SMS shows the confirm layout
	 * and hides the SMS tip and button. Any other number hides that layout, shows the tip, and
	 * shows the SMS button according to validity. The phone stage only updates the call button.
	 */
	private void refreshButtons() {
		final String phone = getFullPhone();
		boolean valid = ESTApp.instance.authClient.isPhoneAdded(phone);
		boolean hasAttempts = ESTApp.instance.phoneAttempts.getSmsCount(phone) > 0;

		if (!isPhoneStage) {
			if (valid && hasAttempts) {
				phoneConfirmLayout.setVisibility(View.VISIBLE);
				confirmBySms.setVisibility(View.INVISIBLE);
				confirmBySmsButton.setVisibility(View.GONE);
			} else {
				phoneConfirmLayout.setVisibility(View.GONE);
				confirmBySms.setVisibility(View.VISIBLE);
				updateSmsButtonVisibility();
			}
		} else { // the button is shown according to the state
			updatePhoneButtonVisibility();
		}
	}

	/**
	 * Sends nothing until all four boxes are non-empty. The four characters are joined in box
	 * order; for example "4", "0", "2", "7" give "4027". The request carries the full number and
	 * this code. awaitingVerification is set before the call, so onMessageReceived starts acting
	 * on messages from then on.
	 */
	protected void verifyCode() {
		String code1 = codeBox1.getText().toString();
		String code2 = codeBox2.getText().toString();
		String code3 = codeBox3.getText().toString();
		String code4 = codeBox4.getText().toString();

		if (code1.length() > 0 && code2.length() > 0 && code3.length() > 0 && code4.length() > 0) {
			// all the boxes are filled, it is good time to check the code
			String code = code1 + code2 + code3 + code4;

			String phone = getFullPhone();

			ConfirmPhoneRequest request = new ConfirmPhoneRequest();

			request.setPhone(phone);
			request.setCode(code);

			hideSearchPanel();

			awaitingVerification = true;
			// Not this fragment itself: its onStart would stand for the fragment's own start.
			ESTApp.instance.authClient.confirmPhone(request, new SearchCallback() {
				@Override
				public void onStart() {
					onConfirmed();
				}

				@Override
				public void onFinish() {
					PhoneConfirmFragment.this.onFinish();
				}

				@Override
				public void onCountriesLoaded(ArrayList<Country> result) {
					PhoneConfirmFragment.this.onCountriesLoaded(result);
				}

				@Override
				public void onOrganizationsLoaded(ArrayList<Organization> result) {
					PhoneConfirmFragment.this.onOrganizationsLoaded(result);
				}

				@Override
				public void onFailure(APIError error) {
					PhoneConfirmFragment.this.onFailure(error);
				}

				@Override
				public void onError(APIError error) {
					PhoneConfirmFragment.this.onError(error);
				}
			});
		}
	}

	/**
	 * Joins the visible country-code label and the controller's digits. A label of "+1" and digits
	 * "5550100" give "+15550100". The same string is the key for phoneAttempts and isPhoneAdded.
	 */
	private String getFullPhone() {
		return countryCodeText.getText().toString() + phoneController.getText();
	}

	/**
	 * With a valid number, it requests a new SMS. On success it records the attempt and flashes
	 * the code dividers red so the old code is cleared. On an onError result it shows the
	 * attempts-exhausted toast. On failure it shows the API error, saves input and hides the
	 * search panel. With an invalid number it marks the code as wrong and shows a toast.
	 */
	protected void resendCode() {
		if (phoneValid) {
			final String phone = getFullPhone();

			SendSmsRequest request = new SendSmsRequest();
			request.setPhone(phone);
			request.setType(1);

			ESTApp.instance.authClient.requestSms(request, new SubmitCallback() {
				@Override
				public void onStart() {
					ESTApp.instance.phoneAttempts.onSmsSent(phone);
					markCodeError();

					Toast.makeText(
							getEstActivity(),
							"Код отправлен",
							Toast.LENGTH_SHORT
					).show();
				}

				@Override
				public void onError(APIError error) {
					ESTApp.instance.phoneAttempts.onSmsSent(phone);

					ESTApp.instance.phoneAttempts.onSmsSent(phone);
					Toast.makeText(
							getEstActivity(),
							"Не удалось отправить смс. Лимит попыток для данного номера исчерпан",
							Toast.LENGTH_SHORT
					).show();
				}

				@Override
				public void onFailure(APIError error) {
					showApiError(error);
					saveData();
					hideSearchPanel();
				}
			});
		} else {
			markCodeError();

			Toast.makeText(
					getEstActivity(),
					"Некорректный номер",
					Toast.LENGTH_SHORT
			).show();
		}
	}

	/**
	 * Sets all four code dividers to the error state (2), then clears the boxes a second later.
	 */
	protected void markCodeError() {
		setDividerColor(divider1, 2);
		setDividerColor(divider2, 2);
		setDividerColor(divider3, 2);
		setDividerColor(divider4, 2);

		scheduleClearCode();
	}

	/**
	 * Creates a new Timer each call, and the ClearCodeTask runs once after 1000 ms. Calls made in
	 * quick succession each schedule their own clear.
	 */
	protected void scheduleClearCode() {
		// clear the code after a second
		Timer timer = new Timer();
		timer.schedule(new ClearCodeTask(), 1000L);
	}

	/**
	 * Reads the preferences file "regScreenSavedData". Empty strings count as nothing saved and
	 * leave the current label and number in place. countryId falls back to its current value when
	 * no id is stored. The controller's text is emptied before the saved number is written in.
	 */
	protected void restoreSavedData() {
		SharedPreferences settings = getEstActivity().getSharedPreferences("regScreenSavedData", Context.MODE_PRIVATE);
		String code = settings.getString("reg_saved_phone_code", "");
		String number = settings.getString("reg_saved_phone", "");
		countryId = settings.getLong("reg_saved_country_id", countryId);
		phoneController.setCountry(Integer.valueOf((int) countryId));

		if (code.length() > 0) {
			countryCodeText.setText(code);
		}

		if (number.length() > 0) {
			phoneController.setText("");
			phoneController.setText(number);
		}
	}

	/**
	 * Writes the code label, the controller's digits and countryId under the keys restoreSavedData
	 * reads. commit writes synchronously.
	 */
	protected void saveData() {
		SharedPreferences settings = getEstActivity().getSharedPreferences("regScreenSavedData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("reg_saved_phone_code", countryCodeText.getText().toString());
		editor.putString("reg_saved_phone", phoneController.getText());
		editor.putLong("reg_saved_country_id", countryId);

		editor.commit();
	}

	/**
	 * Divider states for the phone field: a focused field shows 1 (highlight) before the first
	 * edit, and afterwards 1 if valid or 2 if not. An unfocused field shows 0 if valid or 2 if
	 * not. refreshButtons runs first and does not read phoneValid.
	 */
	@SuppressLint("NewApi")
	protected void updateState() {
		refreshButtons();

		String phone = String.valueOf(phoneInput.getText());
		phoneValid = isValidPhone(phone);

		if (phoneInput.hasFocus()) {
			if (!phoneEdited) {
				setPhoneDividerState(1); // neutral state, orange prompt
			} else {
				if (phoneValid) {
					setPhoneDividerState(1);
				} else {
					// wrong input
					setPhoneDividerState(2);
				}
			}
		} else {
			// the user left the field, show the result depending on the phone validity
			if (phoneValid) {
				setPhoneDividerState(0);
			} else {
				setPhoneDividerState(2);
			}
		}
	}

	/**
	 * Checks only the length of the raw field text, 8 to 16 characters inclusive. For example,
	 * "5550100" (7) is rejected and "5550100123" (10) is accepted.
	 */
	private boolean isValidPhone(String phone) {
		if (phone.length() < 8) {
			return false;
		} else {
			if (phone.length() > 16) {
				return false;
			} else {
				return true;
			}
		}
	}

	private void setPhoneDividerState(int value) {
		setDividerColor(phoneDivider, value);
	}

	// interface KeyboardListener

	@Override
	public void clearCodeBox(int number) {
		// Empties the box numbered 1 to 4 through its controller. Other numbers do nothing. Focus
		// and currentCodeIndex are left unchanged.
		switch (number) {
			case 1: {
				codeController1.clear();
				break;
			}
			case 2: {
				codeController2.clear();
				break;
			}
			case 3: {
				codeController3.clear();
				break;
			}
			case 4: {
				codeController4.clear();
				break;
			}
		}
	}

	/**
	 * Stores the index before focusing, so key routing matches the newly focused field. Index 0
	 * focuses the phone field and resets all code dividers to neutral. Indices 1 to 4 focus that
	 * box and highlight only its divider. fromStart picks a cursor at the start or end of existing
	 * text.
	 */
	@SuppressLint("NewApi")
	@Override
	public void selectCodeBox(int number, boolean fromStart) {
		// first, remember the new index
		currentCodeIndex = number;

		// now focus on the correct field
		switch (number) {
			case 0: {
				focusField(phoneInput, fromStart);
				setDividerColor(divider1, 0);
				setDividerColor(divider2, 0);
				setDividerColor(divider3, 0);
				setDividerColor(divider4, 0);
				break;
			}
			case 1: {
				focusField(codeBox1, fromStart);
				setDividerColor(divider1, 1);
				setDividerColor(divider2, 0);
				setDividerColor(divider3, 0);
				setDividerColor(divider4, 0);
				break;
			}
			case 2: {
				focusField(codeBox2, fromStart);
				setDividerColor(divider1, 0);
				setDividerColor(divider2, 1);
				setDividerColor(divider3, 0);
				setDividerColor(divider4, 0);
				break;
			}
			case 3: {
				focusField(codeBox3, fromStart);
				setDividerColor(divider1, 0);
				setDividerColor(divider2, 0);
				setDividerColor(divider3, 1);
				setDividerColor(divider4, 0);
				break;
			}
			case 4: {
				focusField(codeBox4, fromStart);
				setDividerColor(divider1, 0);
				setDividerColor(divider2, 0);
				setDividerColor(divider3, 0);
				setDividerColor(divider4, 1);
				break;
			}
		}
	}

	/**
	 * State 1 uses the orange highlight, 2 the error color and 0 the neutral divider color. Other
	 * values leave the background unchanged.
	 */
	private void setDividerColor(View v, int state) {
		switch (state) {
			case 1: {
				v.setBackgroundResource(R.color.color_est_orange);
				break;
			}
			case 2: {
				v.setBackgroundResource(R.color.color_registration_divider_error);
				break;
			}
			case 0: {
				v.setBackgroundResource(R.color.color_side_menu_stat_panel_divider);
				break;
			}
		}
	}

	/**
	 * Moves the cursor only when focus was actually granted and the field has text. An empty field
	 * keeps its default selection.
	 */
	@SuppressLint("NewApi")
	private void focusField(EditText field, boolean fromStart) {
		boolean focused = field.requestFocus();
		if (focused) {
			String text = field.getText().toString();
			if (text.length() > 0) {
				if (fromStart) {
					field.setSelection(0);
				} else {
					field.setSelection(text.length());
				}
			}
		}
	}


	/**
	 * Runs once on the timer thread and posts the work to the UI thread through runOnUi, because
	 * views may only be changed there. It empties all four boxes and puts focus on box 1.
	 */
	class ClearCodeTask extends TimerTask {
		int seconds_left = 20;
		int total_seconds = seconds_left;

		@Override
		public void run() {
			runOnUi(new Runnable() {
				@Override
				public void run() {
					// clear the box
					codeController1.clear();
					codeController2.clear();
					codeController3.clear();
					codeController4.clear();

					// for convenience
					selectCodeBox(1, true);
				}
			});
		}
	}

	/**
	 * Each tick runs on the UI thread and acts only for a number authClient lists as added. With
	 * fewer than 2 SMS sent, the skip button is hidden and resend appears 60 seconds after the
	 * last SMS. With 2 or more, resend is hidden and skip appears after 60 seconds. For example, 1
	 * SMS sent 45 s ago leaves both hidden.
	 */
	class ResendPollTask extends TimerTask {
		@Override
		public void run() {
			runOnUi(new Runnable() {
				@Override
				public void run() {
					final String phone = getFullPhone();
					boolean valid = ESTApp.instance.authClient.isPhoneAdded(phone);

					if (valid) {
						final int attemptsDone = ESTApp.instance.phoneAttempts.getSmsCount(phone);
						final int seconds = ESTApp.instance.phoneAttempts.getSecondsSinceLastSms(phone);

						// show the buttons accordingly
						if (attemptsDone < 2) { // sms available

							passWithoutConfirmFrame.setVisibility(View.GONE);
							if (seconds >= 60) {
								resendCodeFrame.setVisibility(View.VISIBLE);
							} else {
								resendCodeFrame.setVisibility(View.GONE);
							}

						} else { // no more sms

							resendCodeFrame.setVisibility(View.GONE);
							if (seconds >= 60) {
								passWithoutConfirmFrame.setVisibility(View.VISIBLE);
							} else {
								passWithoutConfirmFrame.setVisibility(View.GONE);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Relies on resendTimer having been created by startResendPoll during onCreateView. purge
	 * drops the cancelled tasks from the timer's queue.
	 */
	private void stopResendTimer() {
		resendTimer.cancel();
		resendTimer.purge();
	}


	@Override
	public BaseFragment newInstance() {
		return new PhoneConfirmFragment();
	}

	/**
	 * Sets the requested orientation to portrait.
	 */
	@Override
	public void unlockOrientation() {
		getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Saves input before loading, so returning from the picker restores the same number. When
	 * loading finishes, the poll is stopped and the country list screen opens with the loaded
	 * items.
	 */
	protected void openCountryPicker() {
		saveData();

		CountryListCallback callback = new CountryListCallback() {
			@Override
			public void onLoaded(ArrayList<Country> items) {
				hideSearchPanel();

				// we have the list of countries
				stopResendTimer();

				getEstActivity().showCountryCodeList(
						items,
						4,
						TransitionType.Standard
				);
			}

			@Override
			public void onStart() {
				Toast.makeText(
						getEstActivity(),
						"Ошибка получения стран",
						Toast.LENGTH_SHORT
				).show();
			}
		};
		ESTApp.instance.authClient.loadCountries(callback);
	}

	/**
	 * Handles an onError result from the code check. The code dividers turn red and the boxes are
	 * cleared a second later, then the phone field is passed to registerView and the error is
	 * shown.
	 */
	public void onError(APIError error) {
		markCodeError();

		registerView(phoneInput);
		showApiError(error);
	}

	/**
	 * A failed code check saves input, stops the poll, shows the error and then opens the cabinet
	 * screen anyway.
	 */
	public void onFailure(APIError error) {
		saveData();
		stopResendTimer();

		showApiError(error);

		// finish immediately
		getEstActivity().showCabinet(TransitionType.Standard);
	}

	/**
	 * Reached from the confirm callback's onStart. Input is saved and the poll stopped before
	 * leaving, so no poll tick touches this fragment's views afterwards.
	 */
	public void onConfirmed() {
		saveData();

		stopResendTimer();

		goNext();
	}

	public void onFinish() {
		saveData();

		stopResendTimer();

		goNext();
	}

	/**
	 * Saves input and stops the poll before branching on the organization count.
	 */
	public void onOrganizationsLoaded(ArrayList<Organization> orgs) {
		saveData();

		stopResendTimer();

		// With no organizations, the no-organizations screen is shown. With exactly one, it is
		// selected. With several, the screen moves on only if the session is signed in.
		// Otherwise it stays here.
		if (orgs.size() == 0) {
			getEstActivity().showEnterRefCodeFromList(TransitionType.Next);
		} else {
			if (orgs.size() == 1) {
				// this is done automatically for one organization
				selectOrganization(orgs.get(0));
			} else {
				if (ESTApp.instance.authClient.isLoggedIn()) {
					goNext();
				}
			}
		}
	}

	/**
	 * Saves input, stops the poll and opens the country selection screen with the received list.
	 */
	public void onCountriesLoaded(ArrayList<Country> countries) {
		saveData();

		// we have the list of countries
		stopResendTimer();

		getEstActivity().showCountrySelect(countries, TransitionType.Next);
	}

	@Override
	public void navigateBack() {
		saveData();
		hideSearchPanel();

		stopResendTimer();

		if (getEstActivity() != null && ESTApp.instance.navigator.drawerClosed) {
			// The drawer opens only when there is an activity and the drawer is closed.
			ESTApp.instance.navigator.openDrawerAfter(50);
		}
	}

	@Override
	public boolean hasTopBar() {
		return true;
	}

	/**
	 * Shared exit for onConfirmed, onFinish and the several-organizations case of
	 * onOrganizationsLoaded.
	 */
	private void goNext() {
		getEstActivity().showCabinet(TransitionType.Standard);
		// The main screen opens first, then the drawer opens after 800 ms.
		ESTApp.instance.navigator.openDrawerAfter(800);
	}

	/**
	 * Set true by verifyCode. Until then, onMessageReceived ignores every message.
	 */
	private boolean awaitingVerification = false;

	/**
	 * Acts only after a code was sent for checking. For what 1, it hides the progress and search
	 * panel and returns to the cabinet. For what 0, it does the same, and first shows a
	 * connection-error toast when arg1 is 0. Other what values are ignored.
	 */
	@Override
	public void onMessageReceived(Message msg) {
		if (awaitingVerification) {
			switch (msg.what) {
				case 1: {
					hideProgress();
					hideSearchPanel();

					// quit
					getEstActivity().showCabinet(TransitionType.Back);
					break;
				}
				case 0: {
					hideProgress();
					hideSearchPanel();

					if (msg.arg1 == 0) {
						Toast.makeText(
								getEstActivity(),
								"Ошибка при подключении к организации",
								Toast.LENGTH_SHORT
						).show();
					}

					// quit
					getEstActivity().showCabinet(TransitionType.Back);
					break;
				}
			}
		}
	}

	/**
	 * Returns null, unlike newInstance, which builds a new fragment.
	 */
	@Override
	public BaseFragment createInstance() {
		return null;
	}
}
