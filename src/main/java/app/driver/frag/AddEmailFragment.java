/*
 * Screen where the user types an email address, has it checked as they type, and submits it to the
 * auth client. The focus and text listeners both run onEmailChanged. It recomputes emailValid from
 * EMAIL_PATTERN, shows or hides the register button and colours the divider, and emailFocusedOnce
 * holds back error colouring while the field is focused until it has lost focus once. Submitting
 * calls addEmail, then loadPerson, then opens the letter-sent screen with an index chosen from
 * previousScreen, which is read from the arguments in onCreateView. A failed person load or a back
 * press returns through navigateBack5, which picks its target from the same previousScreen value.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.auth.Inner.model.APIError;
import est.auth.callbacks.TaskCallback;
import est.auth.callbacks.StartCallback;
import app.driver.common.TransitionType;
import est.driver.ESTApp;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.gui.events.EventBuilder;
import est.gui.callbacks.GuiCallback;
import est.gui.controls.AnimatedHintLayout;
import est.gui.controls.PreImeEditText;

import java.util.regex.Pattern;

public class AddEmailFragment extends BaseFragment {
		AnimatedHintLayout hintLayout;
		PreImeEditText emailInput;
		FrameLayout rootLayout;
		FrameLayout registerButton;
		TextView registerButtonText;
		FrameLayout topMarginsFrame;
		LinearLayout topPartLayout;
		LinearLayout enterEmailLayout;
		View divider;
		/**
		 * Read from the "previousScreen" argument: 0, 1 and 2 choose where submit and back lead.
		 * It stays 0 when the fragment has no arguments.
		 */
		private int previousScreen;

		boolean emailValid = false;
		/**
		 * Becomes true on the first focus loss and is never reset. After that, an invalid address
		 * shows the error colour even while the field is focused.
		 */
		boolean emailFocusedOnce = false;

	private boolean emailChecked = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View res = inflater.inflate(R.layout.f_add_email, container, false);

		emailInput = (PreImeEditText) res.findViewById(R.id.etMail);
		rootLayout = (FrameLayout) res.findViewById(R.id.root);
		hintLayout = (AnimatedHintLayout) res.findViewById(R.id.frameMail);
		topMarginsFrame = (FrameLayout) res.findViewById(R.id.topMarginsFrame);
		topPartLayout = (LinearLayout) res.findViewById(R.id.topPartLayout);
		enterEmailLayout = (LinearLayout) res.findViewById(R.id.llEnterEmail);
		registerButtonText = (TextView) res.findViewById(R.id.registrationButtonText);
		registerButton = (FrameLayout) res.findViewById(R.id.registrationButton);
		divider = res.findViewById(R.id.dividerMail);

		final Typeface tfRegularReg = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
		@SuppressWarnings("UnusedDeclaration") final Typeface tfLightReg = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
		@SuppressWarnings("UnusedDeclaration") final Typeface tfItalicReg = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProItalic);
		@SuppressWarnings("UnusedDeclaration") final Typeface tfWingdingsReg = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.Wingdings2);
		final Typeface tfThinReg = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);

		emailInput.setTypeface(tfThinReg);
		registerButtonText.setTypeface(tfRegularReg);

		// Tapping either the hint frame or the field itself focuses the field and opens the
		// keyboard.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				focusAndShowKeyboard(emailInput);
			}
		};
		hintLayout.setOnClickListener(listener);
		emailInput.setOnClickListener(listener);

		emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					registerView(emailInput);
				else {
					// Set before onEmailChanged runs below, so the very first focus loss already
					// counts and an invalid address turns the divider to the error colour at once.
					if (!emailFocusedOnce)
						emailFocusedOnce = true;
				}
				onEmailChanged();
			}
		});

		emailInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onEmailChanged();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// INVISIBLE hides the button but keeps its layout space, so it cannot be tapped
				// again while the request runs. Only the addEmail error path makes it visible
				// again.
				registerButton.setVisibility(View.INVISIBLE);
				registerButton.invalidate();
				hideSearchPanel();
				submitEmail();
			}
		});

		// The arguments are read and the button state is set before the view is returned, so an
		// empty field starts with the button GONE.
		readPreviousScreen();
		updateRegisterButton();

		return res;
	}

	@Override
	protected GuiCallback createEvent(EventBuilder b) {
		// Registers the register button and the root layout with the builder before the base class
		// builds the callback.
		b.addView(registerButton);
		b.setRoot(rootLayout, this);
		return super.createEvent(b);
	}

	private void readPreviousScreen() {
		Bundle args = getArguments();
		// A missing key also gives 0.
		if (args != null)
			previousScreen = args.getInt("previousScreen", 0);
	}

	private void submitEmail() {
		// Validation runs on the untrimmed text, so surrounding spaces already fail the pattern
		// and keep the button hidden. The trim here only affects what is sent.
		String email = emailInput.getText().toString().trim();

		// Two-step chain: loadPerson starts only inside addEmail's onStart, and navigation to the
		// letter-sent screen starts only inside loadPerson's callback.
		ESTApp.instance.authClient.addEmail(email, new StartCallback() {
			@Override
			public void onStart() {
				ESTApp.instance.authClient.loadPerson(new TaskCallback() {
					@Override
					public void onStart() {
						// на каком экране ввода email'а был пользователь
						int mainMenuIndex = previousScreen == 2 ? 6 : 5;
						// Traced: previousScreen 0 gives 4, 1 gives 5 and 2 gives 6. Any other
						// value also gives 5, because it falls through to mainMenuIndex.
						int skipOrgIndex = previousScreen == 0 ? 4 : mainMenuIndex;

						getEstActivity().showLetterSent(null, null,
								TransitionType.Next, skipOrgIndex);
						int userId= ESTApp.instance.authClient.getAuthStatus();
						ESTApp.instance.navigator.updateStateDelayed(userId, 0);
					}

					@Override
					public void onFinish() {
						onStart();
					}

					@Override
					public void onError(APIError apiError) {
						showApiError(apiError);
						// The register button is not made visible here. The screen leaves through
						// navigateBack5 instead.
						navigateBack5();
					}
				});
			}

			@Override
			public void onError(APIError apiError) {
				// Only a failed addEmail brings the hidden button back, so the user can edit the
				// address and send again.
				registerButton.setVisibility(View.VISIBLE);
				showApiError(apiError);
			}
		});
	}

	/**
	 * GONE, not INVISIBLE, so an invalid address removes the button from the layout entirely.
	 */
	private void updateRegisterButton() {
		if (isEmailValid())
			registerButton.setVisibility(View.VISIBLE);
		else
			registerButton.setVisibility(View.GONE);
	}

	private boolean isEmailValid() {
		return emailValid;
	}

	private void onEmailChanged() {
		// String.valueOf turns a null Editable into the text "null", which has no "@" and so does
		// not match.
		emailValid = matchesEmail(String.valueOf(emailInput.getText()));
		updateRegisterButton();

		// Divider state changes
		if (emailInput.hasFocus()) {
			if (!emailFocusedOnce)
				setDividerState(1); // Normal input state
			else {
				if (emailValid)
					setDividerState(1); // Normal input state
				else
					setDividerState(2); // Error state
			}
		}
		else {
			if (emailValid)
				setDividerState(0); // Good state
			else
				setDividerState(2); // Error state
		}
	}

	public static final Pattern EMAIL_PATTERN = Pattern.compile(
			"[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(" + "\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{1,25})+");

	private boolean matchesEmail(String email) {
		return EMAIL_PATTERN.matcher(email).matches();
	}

	private void setDividerState(int state) {
		applyDividerColor(divider, state);
	}

	/**
	 * 0 is the good state, 1 normal input and 2 error. Any other value leaves the background as it
	 * is but still refreshes the button's visibility.
	 */
	private void applyDividerColor(View view, int state) {
		switch (state) {
			case 0: // Good state
				view.setBackgroundResource(R.color.color_side_menu_stat_panel_divider);
				break;

			case 1: // Normal input state
				view.setBackgroundResource(R.color.color_est_orange);
				break;

			case 2: // Error state
				view.setBackgroundResource(R.color.color_registration_divider_error);
				break;
		}

		updateRegisterButton();
	}

	@Override
	public void onContentHeightChanged(int height) {
		// Shrinks the bottom margin by the new content height. onContentHeightRestored adds the
		// same amount back, so the two calls must be paired: a margin of 100 with a height of 300
		// becomes -200, then returns to 100.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topMarginsFrame.getLayoutParams();
		params.bottomMargin = params.bottomMargin - height;
		topMarginsFrame.setLayoutParams(params);
	}

	@Override
	public void onContentHeightRestored(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topMarginsFrame.getLayoutParams();
		params.bottomMargin = params.bottomMargin + height;
		topMarginsFrame.setLayoutParams(params);
	}

	@Override
	public void applyActionBarPadding() {
		double actionBarHeight = getActionBarHeight();
		// The action bar height is scaled by the orientation factor and truncated to whole pixels
		// for the top padding.
		topPartLayout.setPadding(0, (int) (actionBarHeight * getOrientationFactor()), 0, 0);
	}

	@Override
	public BaseFragment newInstance() {
		return new AddEmailFragment();
	}

	@Override
	public boolean isSideMenuEnabled() {
		return false;
	}

	@Override
	public void unlockOrientation() {
		// Requests portrait orientation whenever the base class asks to unlock it.
		getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * previousScreen 2 and 1 both go back to the credit card fetch screen, differing only in the
	 * first boolean. 0 goes to backTarget. Any other value leaves the screen where it is.
	 */
	private void navigateBack5()
	{
		// предыдущий экран, с которого поступил ввод email
		switch (previousScreen) {
			case 2:
				getEstActivity().showCreditCardsFetch(TransitionType.Back, true, true);
				break;

			case 1:
				getEstActivity().showCreditCardsFetch(TransitionType.Back, false, true);
				break;

			case 0:
				getEstActivity().showFragmentOrBack(backTarget, TransitionType.Back);
				break;
		}
	}

	@Override
	public void navigateBack() {
		// The search panel is hidden before the screen changes.
		hideSearchPanel();

		navigateBack5();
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
