/*
 * Lists user profiles plus a final "add partner" row, each with an avatar, a name and a button
 * bar. setSelectedPosition toggles which row's bar is shown. PIN buttons appear only on the row
 * whose user id matches the signed-in profile id: set only, or clear and change once a
 * confirmation code exists. Button clicks go to the ProfileActionListener with the row position.
 * setProfiles swaps the list and collapses any open bar.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import est.auth.Inner.model.UserProfile;
import est.driver.ESTApp;
import est.driver.plus.R;
import est.driver.utils.ImageLoader;
import est.gui.controls.RoundImageButton;

import java.util.List;

public class ProfileListAdapter extends BaseAdapter {

	/**
	 * Backing list; the add row sits just past its end.
	 */
	private List<UserProfile> profiles;

	private Typeface titleTypeface;
	private Typeface buttonTypeface;
	/**
	 * May be null; every click handler checks it before forwarding.
	 */
	private ProfileActionListener listener;

	private LayoutInflater inflater;
	private final Context context;
	/**
	 * Position of the row whose button bar is shown, or null when none is.
	 */
	private Long selectedPosition = null;

	public ProfileListAdapter(Context context, List<UserProfile> profiles,
			Typeface titleTypeface, Typeface buttonTypeface) {
		super();
		this.profiles = profiles;
		this.context = context;
		this.titleTypeface = titleTypeface;
		this.buttonTypeface = buttonTypeface;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// One more than the profile count, for the trailing add row.
		return profiles.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public UserProfile getItemAt(int position) {
		return profiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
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

	class ProfileViewHolder {
		public RoundImageButton avatar;
		public ImageView logo;
		public TextView nameView;
		public ImageView dots;
		public LinearLayout buttons;
		public LinearLayout cleanPinButton;
		public LinearLayout setPinButton;
		public LinearLayout deleteButton;
		public TextView cleanPinText;
		public TextView setPinText;
		public TextView deleteText;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Positions at or past the list end draw the add row, using a placeholder profile named
		// "Добавить напарника" so the naming code below works for it too.
		final boolean add_new = position >= profiles.size();

		UserProfile profile;
		if (add_new) {
			profile = new UserProfile();
			profile.setFirstName("Добавить");
			profile.setLastName("напарника");
		} else {
			profile = profiles.get(position);
		}

		ProfileViewHolder holder;
		if (convertView == null) {
			holder = new ProfileViewHolder();
			v = inflater.inflate(R.layout.settings_userprofile_item, null);

			holder.avatar = (RoundImageButton) v.findViewById(R.id.ivAvatar);
			holder.logo = (ImageView) v.findViewById(R.id.ivLogo);
			holder.nameView = (TextView) v.findViewById(R.id.tvUserProfileName);
			holder.dots = (ImageView) v.findViewById(R.id.ivDots);
			holder.buttons = (LinearLayout) v.findViewById(R.id.llButtons);
			holder.cleanPinButton = (LinearLayout) v
					.findViewById(R.id.llCleanPin);
			holder.setPinButton = (LinearLayout) v
					.findViewById(R.id.llSetOrChangePin);
			holder.deleteButton = (LinearLayout) v.findViewById(R.id.llDelete);
			holder.cleanPinText = (TextView) v.findViewById(R.id.tvCleanPin);
			holder.setPinText = (TextView) v.findViewById(R.id.tvSetOrChangePin);
			holder.deleteText = (TextView) v.findViewById(R.id.tvDelete);

			holder.nameView.setTypeface(titleTypeface);
			holder.cleanPinText.setTypeface(buttonTypeface);
			holder.setPinText.setTypeface(buttonTypeface);
			holder.deleteText.setTypeface(buttonTypeface);

			v.setTag(holder);
		} else {
			holder = (ProfileViewHolder) v.getTag();
		}

		// The add row hides the dots and avatar and shows the logo instead; no click handlers are
		// attached for it.
		if (add_new) {
			holder.avatar.setBackgroundResource(R.drawable.settings_profile_add);
			holder.dots.setVisibility(View.INVISIBLE);
			holder.logo.setVisibility(View.VISIBLE);
			holder.avatar.setVisibility(View.INVISIBLE);
		} else {
			holder.avatar.setBackgroundResource(R.drawable.profile_no_avatar);
			// PIN controls appear only when this row's user id equals the signed-in profile id.
			if (ESTApp.instance.authClient.getProfileId() == profile.getUserId()) {

				// With no confirmation code, only the set button shows and the clear listener is
				// removed; with a code, both show, the set button reads "Изменить PIN" and its
				// click goes to onChangePin.
				if (profile.getConfirmationCode() == null
						|| profile.getConfirmationCode().equals("")) {
					holder.cleanPinButton.setVisibility(View.GONE);
					holder.setPinButton.setVisibility(View.VISIBLE);
					holder.setPinText.setText("Задать PIN");
					holder.cleanPinButton.setOnClickListener(null);
					holder.setPinButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (listener != null) {
								listener.onSetPin(position);
							}
						}
					});

				} else {
					holder.cleanPinButton.setVisibility(View.VISIBLE);
					holder.setPinButton.setVisibility(View.VISIBLE);
					holder.deleteButton.setVisibility(View.VISIBLE);
					holder.setPinText.setText("Изменить PIN");
					holder.cleanPinButton
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									if (listener != null) {
										listener.onClearPin(position);
									}
								}
							});
					holder.setPinButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (listener != null) {
								listener.onChangePin(position);
							}
						}
					});
				}

			} else {
				// Rows of other users hide both PIN buttons.
				holder.cleanPinButton.setVisibility(View.GONE);
				holder.setPinButton.setVisibility(View.GONE);
			}

			holder.dots.setVisibility(View.VISIBLE);
			final ImageView logoView = holder.logo;
			final RoundImageButton avatarView = holder.avatar;
			// The avatar loads asynchronously through the app notifier; the callbacks use final
			// copies of the views, show the avatar on success, and fall back to the default image
			// on failure.
			ESTApp.instance.getNotifier().loadAvatar(holder.avatar, profile.getUserId(), null, new ImageLoader.LoadCallback() {
				
				@Override
				public void onFailure() {
					avatarView.setBackgroundResource(R.drawable.profile_no_avatar);
					avatarView.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onSuccess() {
					avatarView.setVisibility(View.VISIBLE);
				}
			});
			holder.deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (listener != null) {
						listener.onDelete(position);
					}
				}
			});
		}

		// The name falls back from full name to phone number to login: an empty full name, a null
		// phone and the login "driver1" give "driver1".
		if (holder.nameView != null) {
			String name = profile.getFullName();
			if (name == null || name.equals("")) {
				name = profile.getPhoneNumber();
			}
			if (name == null || name.equals("")) {
				name = profile.getPhoneNumber();
			}
			if ((name == null || name.equals("")) && profile.getLogin() != null) {
				name = profile.getLogin();
			}
			holder.nameView.setText(name);
		}

		// The bar shows only on the selected row and is hidden explicitly elsewhere, so recycled
		// rows don't keep it open.
		if (selectedPosition != null && position == selectedPosition) {
			holder.buttons.setVisibility(View.VISIBLE);
		} else {
			holder.buttons.setVisibility(View.INVISIBLE);
		}

		return v;
	}

	/**
	 * Toggles the open bar: with 3 profiles, calling with 1 opens row 1, calling with 1 again
	 * closes it, and calling with 3 (the add row) closes any open bar.
	 */
	public void setSelectedPosition(long position) {
		if (position == profiles.size()) {
			selectedPosition = null;
		} else {
			if (selectedPosition != null && selectedPosition == position) {
				selectedPosition = null;
			} else {
				selectedPosition = position;
			}
		}
		notifyDataSetChanged();
	}

	public void setProfiles(List<UserProfile> profiles) {
		this.profiles = profiles;
		// Positions from the old list no longer apply, so the open bar is cleared.
		selectedPosition = null;
		notifyDataSetChanged();
	}

	public void setActionListener(ProfileActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Every callback receives the row position in the profile list as it was when the row was
	 * drawn.
	 */
	public interface ProfileActionListener {
		void onDelete(int position);

		void onSetPin(int position);

		void onClearPin(int position);

		void onChangePin(int position);
	}
}
