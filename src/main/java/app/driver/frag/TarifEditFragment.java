/*
 * Edits one tariff: its prepay value with a prepay distance and time, a base distance and time, a
 * name, two lock flags and an or/and state. The five number boxes share one numpad. The selected
 * index picks which NumberTV in editFields takes digit, dot and delete presses, and -1 means none.
 * While a lock is on, editing one field of its pair recomputes the other through syncLinkedFields.
 * Typed state is kept in pendingArgs across view rebuilds. OK hands all values to the tariff
 * manager and returns to the tariff list.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.driver.common.HeaderTextView;
import app.driver.common.NumberTV;
import app.driver.common.TransitionType;
import app.driver.common.Values;
import est.driver.plus.R;
import est.driver.user.Driver;
import est.driver.user.TariffManager;
import est.driver.user.TariffManager.Tariff;

public class TarifEditFragment extends BaseFragment {

	protected NumberTV editMin, editMinDist, editMinTime, editTarifDist, editTarifTime;
	protected FrameLayout minBox, minDistBox, minTimeBox, tarifDistBox, tarifTimeBox;
	protected HeaderTextView tarifHeader;
	protected EditText tarifEdit;
	protected Tariff tarif;
	/**
	 * Set in onCreateView from whether the second OK/Cancel pair exists. On those layouts the
	 * numpad hides while no box is selected.
	 */
	boolean hasExtraNumpad = true; 
	FrameLayout  lockBox, lockHorBox,  stateBox; 
	TextView orText, andText, descr, dotText;
	LinearLayout numPad; 
	/**
	 * Index into editFields of the box taking numpad input, or -1 for none.
	 */
	int selected = 0;
	/**
	 * All three start true, the same defaults used for a tariff that is not yet initialized.
	 */
	boolean lockTarif = true, lockMin = true, orState = true; 

	/**
	 * Indexed by selected: 0 prepay, 1 prepay distance, 2 prepay time, 3 base distance, 4 base
	 * time. The array is filled in onCreateView.
	 */
	NumberTV[] editFields = new NumberTV[5]; 
	
	@Override
	public BaseFragment newInstance() {
		return new TarifEditFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// When isMissingState rejects the arguments, the fragment leaves at once and tarif stays
		// null, which onCreateView checks.
		if (isMissingState(args)) {
			super.navigateBack();
			return;
		}
		int n = args.getInt("n");
		Driver driver = getUser();
		// A non-negative n looks up an existing tariff. A negative one, such as the -1 the list
		// passes for a row without a tariff, creates a new one.
		if (n>=0) {
			tarif = driver.tariffs.findTariff(n);
		} else {
			tarif = driver.tariffs.newTariff();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a tariff the screen is already leaving, so it builds no view.
		if (tarif == null) {
			return null;
		}
        View view = inflater.inflate(R.layout.f_bomb_tarif, container, false);
		editMin = (NumberTV)view.findViewById(R.id.tvEditMin);
		editMinDist = (NumberTV)view.findViewById(R.id.tvEditMinDist);
		editMinTime = (NumberTV)view.findViewById(R.id.tvEditMinTime);
		editTarifDist = (NumberTV)view.findViewById(R.id.tvEditTarifDist);
		editTarifTime = (NumberTV)view.findViewById(R.id.tvEditTarifTime);
		minBox = (FrameLayout)view.findViewById(R.id.flEditMin);
		minDistBox = (FrameLayout)view.findViewById(R.id.flEditMinDist);
		minTimeBox = (FrameLayout)view.findViewById(R.id.flEditMinTime);
		tarifDistBox = (FrameLayout)view.findViewById(R.id.flEditTarifDist);
		tarifTimeBox = (FrameLayout)view.findViewById(R.id.flEditTarifTime);
		lockBox = (FrameLayout)view.findViewById(R.id.flLock);
		lockHorBox = (FrameLayout)view.findViewById(R.id.flLockHor);
		stateBox = (FrameLayout)view.findViewById(R.id.flState);
		orText = (TextView)view.findViewById(R.id.tvOr);
		andText = (TextView)view.findViewById(R.id.tvAnd);
		descr = (TextView)view.findViewById(R.id.tvDescr);
		tarifHeader = (HeaderTextView)view.findViewById(R.id.tvTarif);
		tarifEdit = (EditText)view.findViewById(R.id.etTarif);
		numPad = (LinearLayout)view.findViewById(R.id.llNumPad);

		tarifHeader.setVisibility(View.GONE);
		tarifEdit.setVisibility(View.VISIBLE);
		
		tarifEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override  
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (hasFocus) {
		        	// Focusing the name field deselects every box, so digits stop going to a
		        	// number field. On layouts with the extra button pair, the numpad also hides.
		        	selected = -1;
		        	updateSelection();
		        }
		    }
		});
		
		view.findViewById(R.id.flNumpadCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				navigateBack();
			}
		});
		view.findViewById(R.id.flNumpadOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveTarif();
			}
		});
		// layouts without the second button pair make findViewById return null
		try {
			view.findViewById(R.id.flNumpadCancel2).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					navigateBack();
				}
			});
			view.findViewById(R.id.flNumpadOk2).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					saveTarif();
				}
			});
			hasExtraNumpad = true;
		} catch (Exception e) {
			hasExtraNumpad = false;
		}
		// With the extra buttons, the screen opens with no box selected and the numpad hidden.
		// Otherwise the prepay box starts selected, so the numpad is usable at once.
		if (hasExtraNumpad) {
			selected = -1;
		} else { 
			selected = 0;
		}
		
		minBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selected = 0;
				// Takes focus off the name field before selecting, so input moves from the name to
				// the numpad.
				clearFocusAndHide();
				updateSelection();
			}
		});
	
		minDistBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selected = 1;
				clearFocusAndHide();
				updateSelection();
			}
		});
		
		minTimeBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selected = 2;
				clearFocusAndHide();
				updateSelection();
			}
		});
	
		tarifDistBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selected = 3;
				clearFocusAndHide();
				updateSelection();
			}
		});
	
		tarifTimeBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selected = 4;
				clearFocusAndHide();
				updateSelection();
			}
		});


		editFields[0] = editMin;
		editFields[1] = editMinDist;
		editFields[2] = editMinTime;
		editFields[3] = editTarifDist;
		editFields[4] = editTarifTime;
		
		// Only the prepay field is given one decimal here. updateSelection shows the dot key only
		// for a field whose decimals is above zero.
		editFields[0].decimals = 1;

		view.findViewById(R.id.numpad_num1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputDigit(1);				
			}
		});		
		
		view.findViewById(R.id.numpad_num2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputDigit(2);				
			}
		});		

		view.findViewById(R.id.numpad_num3).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputDigit(3);				
			}
		});		

		view.findViewById(R.id.numpad_num4).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputDigit(4);				
			}
		});		

		view.findViewById(R.id.numpad_num5).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputDigit(5);				
			}
		});		

		view.findViewById(R.id.numpad_num6).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputDigit(6);				
			}
		});		

		view.findViewById(R.id.numpad_num7).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputDigit(7);				
			}
		});		

		view.findViewById(R.id.numpad_num8).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputDigit(8);				
			}
		});		
		
		view.findViewById(R.id.numpad_num9).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputDigit(9);				
			}
		});		


		view.findViewById(R.id.numpad_num0).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputDigit(0);				
			}
		});		

		view.findViewById(R.id.numpad_num11).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputDecimalPoint();				
			}
		});		


		view.findViewById(R.id.numpad_num12).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteLastDigit();				
			}
		});		
		
		String name = tarif.getName(getEstActivity());
		tarifHeader.setText(name);
		tarifEdit.setText(name);
		
		// pendingArgs holds the values saved by onSaveInstanceState. When present, they win over
		// the tariff so typed but unsaved input survives a view rebuild. Clearing it afterwards
		// makes the next build read the tariff again.
		if (pendingArgs == null) {
			TariffManager tm = getUser().tariffs;
			if (tarif.initialized) {
				editMin.setText(Values.formatFloat(tarif.prepay));
				editMinDist.setText(Values.formatFloat(tarif.prepayDistanceKm));
				editMinTime.setText(Values.formatFloat(tarif.prepayTimeMin));
				editTarifDist.setText(Values.formatFloat(tarif.baseTaxDistanceKm));
				editTarifTime.setText(Values.formatFloat(tarif.baseTaxTimeMin));
				lockTarif = tarif.locked;
				lockMin = tarif.lockedMeter;
				orState = tarif.orderStateOn;
			} else {
				editMin.setText("");
				editMinDist.setText("");
				editMinTime.setText("");
				editTarifDist.setText("");
				editTarifTime.setText("");
				lockTarif = true;
				lockMin = true;
				orState = true;
			}
		} else {
			editMin.setText(pendingArgs.getString("ntvEditMin"));
			editMinDist.setText(pendingArgs.getString("ntvEditMinDist"));
			editMinTime.setText(pendingArgs.getString("ntvEditMinTime"));
			editTarifDist.setText(pendingArgs.getString("ntvEditTarifDist"));
			editTarifTime.setText(pendingArgs.getString("ntvEditTarifTime"));
			lockTarif = pendingArgs.getBoolean("lockT");
			lockMin = pendingArgs.getBoolean("lockM");
			orState = pendingArgs.getBoolean("orState");
			tarifEdit.setText(pendingArgs.getString("etTarif"));
			pendingArgs = null;
		}
		// Both update calls also rebuild the description text from the restored flags.
		updateLocks();
		updateOrState();

		lockBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleLockTarif();
			}
		});
		lockHorBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleLockMin();
			}
		});
		stateBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Switching to the and state also turns the base lock off. On extra-numpad layouts
				// the selection is then dropped, which hides the numpad.
				orState = !orState; 
				updateOrState();
				if (!orState) {
					lockTarif = false;
					updateLocks();
				}
				if (hasExtraNumpad && selected >= 0) {
					selected = -1;
					updateSelection();
				}
			}
		});
		
		dotText = (TextView)view.findViewById(R.id.numpad_text11);
		dotText.setText(".");
		dotText.setVisibility(View.VISIBLE);
		
		updateSelection();
	
    	ImageView iv = (ImageView)view.findViewById(R.id.numpad_image12);
    	iv.setBackgroundResource(R.drawable.delete);

		setupTitleBar(view, getString(R.string.actionbar_title_bombtarif));
		return view;
	}

	/**
	 * Turning the lock on syncs the base pair at once. With no box or the prepay box selected,
	 * time is set to half the distance: distance 10 gives time 5, and a distance that won't parse
	 * leaves time unchanged. With another box selected, syncLinkedFields recomputes from that box.
	 * Turning the lock off changes no values.
	 */
	void toggleLockTarif() {
		lockTarif = !lockTarif;
		if (lockTarif) {
			if (selected < 1) {
				try {
					float dist = Float.parseFloat(editTarifDist.getText());
					float time = dist * 0.5f;
					editTarifTime.setText(Values.formatFloat(time));
				} catch (Exception e) {}
			} else {
				syncLinkedFields();				
			}
		}
		updateLocks();
		if (hasExtraNumpad && selected >= 0) {
			selected = -1;
			updateSelection();
		}
	}
	
	void clearFocusAndHide() {
		tarifEdit.clearFocus();
		hideSearchPanel();
	}

	/**
	 * Same pattern for the prepay pair, except time is twice the distance, e.g. distance 3 gives
	 * time 6.
	 */
	void toggleLockMin() {
		lockMin = !lockMin;
		if (lockMin) {
			if (selected < 1) {
				try {
					float dist = Float.parseFloat(editMinDist.getText());
					float time = dist * 2f;
					editMinTime.setText(Values.formatFloat(time));
				} catch (Exception e) {}
			} else {
				syncLinkedFields();				
			}
		}
		updateLocks();
		if (hasExtraNumpad && selected >= 0) {
			selected = -1;
			updateSelection();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The state is kept on this instance in pendingArgs, which onCreateView reads back,
		// instead of being written into outState.
		pendingArgs = createArguments();
	}
	
	@Override
	protected Bundle createArguments() {
		try {
			Bundle outState = new Bundle();
			outState.putString("ntvEditMin", editMin.getText());
			outState.putString("ntvEditMinDist", editMinDist.getText());
			outState.putString("ntvEditMinTime", editMinTime.getText());
			outState.putString("ntvEditTarifDist", editTarifDist.getText());
			outState.putString("ntvEditTarifTime", editTarifTime.getText());
			outState.putBoolean("lockT", lockTarif);
			outState.putBoolean("lockM", lockMin);
			outState.putBoolean("orState", orState);
			outState.putString("etTarif", tarifEdit.getText().toString());
			return outState;
		} catch (Exception e) {}
		return null;
	}
	
	void saveTarif() {
		// All five boxes must parse as floats. An empty or malformed box throws, so nothing is
		// saved and a toast asks for correct data instead. Only a successful save leaves the
		// screen.
		try {
			float prepay = Float.parseFloat(editMin.getText());
			float prepayDist = Float.parseFloat(editMinDist.getText());
			float prepayTime = Float.parseFloat(editMinTime.getText());
			float dist = Float.parseFloat(editTarifDist.getText());
			float time = Float.parseFloat(editTarifTime.getText());
			String name = tarifEdit.getText().toString();
			TariffManager tm = getUser().tariffs;
			tm.saveTariff(getEstActivity(), tarif, prepay, prepayDist, prepayTime, dist, time, lockTarif, lockMin, orState, name);
			navigateBack();
		} catch (Exception e) {
			try {
				Toast.makeText(getEstActivity(), R.string.bt_incorrectdata, Toast.LENGTH_LONG).show();
			} catch (Exception e2) {}
		}
	}

	/**
	 * Highlights the selected box, with boxes 1 and 2 using the small drawable variants. The
	 * numpad is hidden only on extra-numpad layouts with nothing selected. The dot key shows only
	 * when the selected field allows decimals.
	 */
	void updateSelection() {
		minBox.setBackgroundResource(selected==0 ? R.drawable.check_edit_active : R.drawable.check_edit_normal);
		minDistBox.setBackgroundResource(selected==1 ? R.drawable.check_edit_active_s : R.drawable.check_edit_normal_s);
		minTimeBox.setBackgroundResource(selected==2 ? R.drawable.check_edit_active_s : R.drawable.check_edit_normal_s);
		tarifDistBox.setBackgroundResource(selected==3 ? R.drawable.check_edit_active : R.drawable.check_edit_normal);
		tarifTimeBox.setBackgroundResource(selected==4 ? R.drawable.check_edit_active : R.drawable.check_edit_normal);
		if (hasExtraNumpad && selected<0) {
			numPad.setVisibility(View.INVISIBLE);
		} else {
			numPad.setVisibility(View.VISIBLE);
		}
		if (selected >=0 && editFields[selected].decimals > 0) {
			dotText.setVisibility(View.VISIBLE);
		} else {
			dotText.setVisibility(View.INVISIBLE);
		}
	}
	
	void updateLocks() {
		lockBox.setBackgroundResource(lockTarif ? R.drawable.lock_on : R.drawable.lock_off);
		lockHorBox.setBackgroundResource(lockMin ? R.drawable.lock_on_hor : R.drawable.lock_off_hor);
		updateDescription();
	}
	
	void updateOrState() {
		stateBox.setBackgroundResource(orState ? R.drawable.orstate_or_empty :  R.drawable.orstate_and_empty);
		orText.setVisibility(orState ? View.VISIBLE : View.GONE);
		andText.setVisibility(orState ? View.GONE : View.VISIBLE);
		updateDescription();
	}
	
	/**
	 * Starts from the or or the and text, then appends the base-lock and prepay-lock notes for
	 * whichever locks are on.
	 */
	void updateDescription() {
		String txt;
		if (orState) {
			txt = getString(R.string.bt_comment1);
		} else {
			txt = getString(R.string.bt_comment2);
		}
		if (lockTarif) {
			txt += getString(R.string.bt_comment3);
		}
		if (lockMin) {
			txt += getString(R.string.bt_comment4);
		}
		descr.setText(txt);
	}
	
	/**
	 * Key presses with no box selected are ignored. Otherwise the edit goes to the selected field,
	 * and its locked partner is recomputed.
	 */
	void inputDigit(int n) {
		if (selected  < 0) {
			return;
		}
		editFields[selected].appendDigit(n);
		syncLinkedFields();				
	}

	void inputDecimalPoint() {
		if (selected  < 0) {
			return;
		}
		editFields[selected].appendDecimalPoint();
		syncLinkedFields();				
	}
	
	void deleteLastDigit() {
		if (selected  < 0) {
			return;
		}
		editFields[selected].deleteDigit();
		syncLinkedFields();				
	}
		
	/**
	 * Recomputes the partner of the selected field when its pair is locked. Prepay time is twice
	 * prepay distance, base time is half base distance, and each reverse direction inverts the
	 * factor. For example, 1.5 typed into prepay distance sets prepay time to 3, and 8 in base
	 * time sets base distance to 16. A source that won't parse, such as an empty box, counts as 0.
	 * Selections 0 and -1 change nothing.
	 */
	void syncLinkedFields() {
		if (lockMin) {
			if (selected  == 1) {
				float n = 0f;
				try {
					n = Float.parseFloat(editMinDist.getText());
				} catch (Exception e) {}
				float m = n * 2f;
				editMinTime.setText(Values.formatFloat(m));
			} else if (selected  == 2) {
				float n = 0f;
				try {
					n = Float.parseFloat(editMinTime.getText());
				} catch (Exception e) {}
				float m = n * 0.5f;
				editMinDist.setText(Values.formatFloat(m));
			}
		}
		if (lockTarif) {
			if (selected  == 3) {
				float n = 0f;
				try {
					n = Float.parseFloat(editTarifDist.getText());
				} catch (Exception e) {}
				float m = n * 0.5f;
				editTarifTime.setText(Values.formatFloat(m));
			} else if (selected  == 4) {
				float n = 0f;
				try {
					n = Float.parseFloat(editTarifTime.getText());
				} catch (Exception e) {}
				float m = n * 2f;
				editTarifDist.setText(Values.formatFloat(m));
			}
		}
	}
	
	@Override
	public void navigateBack() {
		// Back returns to the tariff list whether or not anything was saved.
		getEstActivity().showTarifList(false, TransitionType.Back);
	}
	
	@Override
	public BaseFragment createInstance() {
		return copyInstance();
	}

}
