/*
 * Shows referrals as rows with a display name, a relative registration time and an avatar. getView
 * binds each row through formatName, formatDate and bindAvatar, and setReferrals swaps in a new
 * list and refreshes. Times are measured against the date in the driver's current session status,
 * not the device clock.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import est.auth.PhotoType;
import est.driver.ESTApp;
import est.driver.json.Referral;
import est.driver.json.SessionParam;
import est.driver.plus.R;
import est.driver.utils.ImageLoader;
import est.gui.controls.RoundImageButton;

import java.util.ArrayList;
import java.util.List;

/** Provides access to referral-container and builds views for display it's elements */
public class ReferralAdapter extends BaseAdapter {
	private Typeface typeface;
	private Typeface secondaryTypeface;
	/**
	 * Replaced wholesale by setReferrals.
	 */
	private List<Referral> referrals;
	private LayoutInflater inflater;

	public ReferralAdapter(Context context, List<Referral> referrals, Typeface typeface, Typeface secondaryTypeface) {
		this.referrals = referrals;
		this.typeface = typeface;
		this.secondaryTypeface = secondaryTypeface;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return referrals.size();
	}

	/**
	 * Returns selected referral
	 * @param position Selected referral ordinal position in the list
	 * @return Referral
	 */
	public Referral getReferral(int position) {
		return referrals.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getReferral(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Sets changed referral list
	 * @param referrals Referral list
	 */
	public void setReferrals(ArrayList<Referral> referrals) {
		this.referrals = referrals;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReferralViewHolder holder;
		View row;
		
		// Typefaces are set once per inflated row, since recycled rows keep them.
		if (convertView == null) {
			row = inflater.inflate(R.layout.referrallist_item, null);
			holder = new ReferralViewHolder(row);
			holder.name.setTypeface(typeface);
			holder.date.setTypeface(secondaryTypeface);
			row.setTag(holder);
		} else {
			row = convertView;
			holder = (ReferralViewHolder)row.getTag();
		}
		
		Referral referral = referrals.get(position);
		if (holder.name != null) {
		    holder.name.setText(formatName(referral));
		}
		if (holder.date != null) {
		    holder.date.setText(formatDate(referral));
		}
		// Avatar binding needs both the plain image and the round button, because it toggles
		// between them.
		if (holder.avatar != null && holder.ribAvatar != null) {
		    bindAvatar(holder, referral);
		}
		
		return row;
	}

	/**
	 * Binds avatar image to image view
	 * @param holder Referral-list item holder
	 * @param referral Referral
	 */
	private void bindAvatar(ReferralViewHolder holder, Referral referral) {
        // When no stored photo file name exists, the plain avatar is shown right away. Otherwise,
        // visibility is left as it is until the loader's callback sets it.
        if (ESTApp.instance.getAuthClient().loadPhoto(PhotoType.Avatar, referral.getPersonId()).getFileName() == null) {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.ribAvatar.setVisibility(View.INVISIBLE);
        }
        // Final copies let the anonymous callback reach the views.
        final ImageView avatar = holder.avatar;
        final RoundImageButton ribAvatar = holder.ribAvatar;
        ESTApp.instance.getNotifier().loadAvatarWithPath(
                        holder.ribAvatar,
                        referral.getPersonId(),
                        null,
                        referral.getProfilePictureTag(),
                        new ImageLoader.LoadCallback() {
            @Override
            public void onSuccess() {
                avatar.setVisibility(View.INVISIBLE);
                ribAvatar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFailure() {
                avatar.setVisibility(View.VISIBLE);
                ribAvatar.setVisibility(View.INVISIBLE);
            }
        });

	}

	/**
	 * Formats date
	 * @param referral Referral
	 * @return Registration date
	 */
	private String formatDate(Referral referral) {
		// Returned unchanged when the registration date is null or empty.
		String result = "";

        String registrationDate = referral.getRegistrationDate();
        if (registrationDate != null && !registrationDate.equals("")) {
	        // Parsed with Joda in the default time zone. A string not matching the pattern makes
	        // parseDateTime throw IllegalArgumentException.
	        org.joda.time.DateTime registrationDateTime = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(registrationDate);

	        SessionParam sessionParam = ESTApp.instance.user.driverState.getStatus();
	        org.joda.time.DateTime currentDateAndTime = new org.joda.time.DateTime(sessionParam.getDate());
	        
	        // A registration equal to or later than the session time reads as "just now". This
	        // also guarantees a non-negative interval below.
	        if (!registrationDateTime.isBefore(currentDateAndTime)) {
	        	return ESTApp.instance.getString(R.string.just_now);
	        }

	        boolean isToday = false;
	
	        org.joda.time.Interval interval = new org.joda.time.Interval(registrationDateTime, currentDateAndTime);
	        org.joda.time.Duration duration = interval.toDuration();
	        if (duration != null) {
	            // "Today" means less than 24 hours elapsed, not the same calendar day. For
	            // example, 23 hours gives "23 " plus the hours-ago text, and 45 minutes gives "45
	            // " plus the minutes-ago text. Eight minutes gives the just-now text, since
	            // minutes must exceed 10.
	            isToday = (duration.getStandardDays() == 0);
	            if (isToday) {
	            	if (duration.getStandardHours() > 0) {
						result = duration.getStandardHours() + " " + ESTApp.instance.getString(R.string.hours_ago);
					} else if (duration.getStandardMinutes() > 10) {
						result = duration.getStandardMinutes() + " " + ESTApp.instance.getString(R.string.minutes_ago);
					} else {
						result = ESTApp.instance.getString(R.string.just_now);
					}
	            } else {
	            	// Joda months run from 1 to 12, hence the -1 index. For example, the fifth of
	            	// March gives "5 " plus the third name in MONTHS. The year is appended only
	            	// when it differs from the session year.
	            	result = registrationDateTime.getDayOfMonth() + " " + MONTHS[registrationDateTime.getMonthOfYear() - 1];
	            	if (registrationDateTime.getYear() != currentDateAndTime.getYear())
	            		result += " " + registrationDateTime.getYear();
	            }
	        }
        }
		
		return result;
	}

	/** Months table */
	private static String[] MONTHS = {
        "Января",
        "Февраля",
        "Марта",
        "Апреля",
        "Мая",
        "Июня",
        "Июля",
        "Августа",
        "Сентября",
        "Октября",
        "Ноября",
        "Декабря"
    };


	/**
	 * Formats name
	 * @param referral Referral
	 * @return Referral's first and last name, phone or anonymous user label
	 */
	private String formatName(Referral referral) {
		String result;
		
		String firstName = referral.getFirstName();
	    String lastName = referral.getLastName();

		// Both names must be non-empty. Otherwise it falls back to the phone, unless that is empty
		// or "UNDEFINED", and then to the anonymous label. For example, first name "A", empty last
		// name and phone "UNDEFINED" give the anonymous label.
		if ((firstName != null && !firstName.equals("")) &&
				(lastName != null && !lastName.equals(""))) {
			result = firstName + " " + lastName;
		} else if ((referral.getPhone() != null && !referral.getPhone().equals("")) &&
                (!referral.getPhone().equals("UNDEFINED"))) {
			result = referral.getPhone();
		} else {
			result = ESTApp.instance.getString(R.string.anonymous_user);
		}

		return result;
	}

    /**
     * Looks up the row's four views once per inflated row so recycled rows skip findViewById.
     */
    private static class ReferralViewHolder {
    	private ImageView avatar;
    	private RoundImageButton ribAvatar;
        private TextView name;
        private TextView date;
        
        public ReferralViewHolder(View view) {
        	avatar = (ImageView)view.findViewById(R.id.ivAvatar);
			ribAvatar = (RoundImageButton) view.findViewById(R.id.ribAvatar);
        	name = (TextView)view.findViewById(R.id.tvReferralName);
            date = (TextView)view.findViewById(R.id.tvReferralDate);
        }
    }

	@Override
	public int getItemViewType(int position) {
		// A single view type keeps every recycled row compatible with ReferralViewHolder.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}


	
	
	
}
