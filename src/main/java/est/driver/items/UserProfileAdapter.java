/*
 * Drives a grid of UserProfile tiles followed by one extra tile for adding a user. Each tile's
 * avatar loads asynchronously through the app notifier, and a logo shows in its place until
 * loading succeeds or when it fails. Names are laid out in a posted task so the text width can be
 * checked against the view's measured width. Dividers are drawn as for a two-column grid, and a
 * touch listener fades the tile while it is held and turns a short tap into performItemClick on
 * the parent, which must be a GridView.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import est.auth.Inner.model.UserProfile;
import est.driver.ESTApp;
import est.driver.plus.R;
import est.driver.utils.ImageLoader;
import est.gui.controls.RoundImageButton;

import java.util.List;

public class UserProfileAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<UserProfile> profiles;

    private Context context;
    private Typeface nameTypeface;

    /**
     * Handler() binds to the looper of the thread running the constructor; it delays restoring a
     * tile's opacity after a click.
     */
    private Handler handler;

    public UserProfileAdapter(Context context, List<UserProfile> profiles, Typeface typeface) {
        this.context = context;
        this.profiles = profiles;
        this.nameTypeface = typeface;

        inflater = LayoutInflater.from(context);

        notifyDataSetChanged();

        handler = new Handler();
    }

    @Override
    public int getCount() {
        // One tile more than there are profiles: 3 profiles give 4 tiles, and position 3 is the
        // add tile.
        return profiles.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getProfile(position);
    }

    public UserProfile getProfile(int position) {
        // Returns null for the add tile position or anything beyond the list.
        return position >= profiles.size() ? null : profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ProfileHolder holder;

        boolean isAddMoreItem = false;
        if (position >= profiles.size()) {
            isAddMoreItem = true;
        }

        final UserProfile profile;

        // A new placeholder profile with a fixed two-word caption is built on each bind so
        // bindProfileText has names to show; it is never added to profiles.
        if(isAddMoreItem){
            profile = new UserProfile();
            profile.setFirstName("Добавить");
            profile.setLastName("пользователя");
        } else {
            profile = profiles.get(position);
        }

        if (convertView == null) {
            holder = new ProfileHolder();
            convertView = inflater.inflate(R.layout.gridview_user_profile_item, null);

            holder.photoView = (RoundImageButton) convertView.findViewById(R.id.image);
            holder.frameView = (FrameLayout) convertView.findViewById(R.id.frame);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.familyNameView = (TextView) convertView.findViewById(R.id.tvFamilyName);
            holder.logoView = (ImageView) convertView.findViewById(R.id.logo);
            holder.verticalDivider = convertView.findViewById(R.id.dividerVertical);
            holder.horizontalDivider = convertView.findViewById(R.id.dividerHorizontal);
            holder.nameShadow = (ImageView) convertView.findViewById(R.id.ivNameEllipsizeShadow);
            holder.familyNameShadow = (ImageView) convertView.findViewById(R.id.ivFamilyNameEllipsizeShadow);

            holder.nameView.setTypeface(nameTypeface);
            holder.familyNameView.setTypeface(nameTypeface);

            convertView.setTag(holder);
        } else {
            holder = (ProfileHolder) convertView.getTag();
        }

        if(isAddMoreItem){
            // The add tile always shows the logo in place of a photo.
            holder.photoView.setVisibility(View.INVISIBLE);
            holder.logoView.setVisibility(View.VISIBLE);
        } else {
            final RoundImageButton photo = holder.photoView;
            final ImageView logo = holder.logoView;
            // The callbacks flip between photo and logo when the load finishes, which may be after
            // getView has returned.
            ESTApp.instance.getNotifier().loadAvatar(photo, profile.getUserId(), null, new ImageLoader.LoadCallback() {
                @Override
                public void onSuccess() {
                    if(profile.getUserId() == 25972114L){
                        System.out.println("fsdfsfs");
                    }
                    photo.setVisibility(View.VISIBLE);
                    logo.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure() {
                    if(profile.getUserId() == 25972114L){
                        System.out.println("fsdfsfs");
                    }
                    photo.setVisibility(View.INVISIBLE);
                    logo.setVisibility(View.VISIBLE);
                }
            });
        }


        bindProfileText(profile, holder);

        // Treats the grid as two columns: odd positions are in the right column and get no
        // vertical divider.
        if(position % 2 == 1){
            holder.verticalDivider.setVisibility(View.INVISIBLE);

        } else {

            holder.verticalDivider.setVisibility(View.VISIBLE);
        }

        // Hides the horizontal divider on the bottom row. With an odd count such as 5, only
        // position 4 is on it. With an even count such as 6, positions 4 and 5 give
        // position_reverse 2 and 1 and are both hidden.
        if(getCount() % 2 == 1){
            if(getCount() == position + 1){
                holder.horizontalDivider.setVisibility(View.INVISIBLE);
            } else {
                holder.horizontalDivider.setVisibility(View.VISIBLE);
            }
        } else {
            int position_reverse = getCount() - position;
            if(position_reverse <= 2){
                holder.horizontalDivider.setVisibility(View.INVISIBLE);
            } else {
                holder.horizontalDivider.setVisibility(View.VISIBLE);
            }
        }

        final ProfileHolder holderRef = holder;
        // A fresh listener is set on each bind, replacing the one a recycled frame carried, so
        // position and parent always match the current tile.
        holder.frameView.setOnTouchListener(new View.OnTouchListener() {
            private Rect touchArea;
            private float downX;
            private float downY;
            // Allowed finger travel in pixels on each axis between down and up before a tap no
            // longer counts as a click.
            private int slop = 200;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stores the tile's bounds in its parent's coordinates for the later move
                        // check.
                        touchArea = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        downX = event.getX();
                        downY = event.getY();
                        fadeViews(0.5f);
                        // Consuming the down event is what makes the later move, up and cancel
                        // events reach this listener.
                        return true;
                    case MotionEvent.ACTION_UP:
                        final float upX = event.getX();
                        final float upY = event.getY();
                        //make sure up event is still in the clickable area+slop
                        if (isWithinSlop(downX, upX, downY, upY)) {
                            // On a tap the tile stays faded and the reset runs 300 ms later. The
                            // grid's item click listener then receives this position with id 0.
                            handler.postDelayed(resetRunnable, 300L);
                            ((GridView) parent).performItemClick(v, position, 0);
                            return false;
                        } else {
                            fadeViews(1f);
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Event coordinates are relative to the tile, so the tile's offset
                        // converts them into touchArea's coordinates. Leaving only undoes the
                        // fade; a later up within the slop still clicks.
                        if (!touchArea.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            //you have moved the finger out of the clickable area. reset the views
                            fadeViews(1f);
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        fadeViews(1f);
                        return true;
                    default: return true;
                }
            }

            // Applies one alpha to the photo, both name lines and the logo of this tile.
            private void fadeViews(float alpha) {
                holderRef.photoView.setAlpha(alpha);
                holderRef.nameView.setAlpha(alpha);
                holderRef.familyNameView.setAlpha(alpha);
                holderRef.logoView.setAlpha(alpha);
            }

            private Runnable resetRunnable = new Runnable() {
                public void run() {
                    fadeViews(1f);
                }
            };

            private boolean isWithinSlop(float downX, float upX, float downY, float upY) {
                float dx = Math.abs(downX - upX);
                float dy = Math.abs(downY - upY);
                // Within only when neither distance exceeds slop: down at (10, 10) and up at (150,
                // 230) gives dy 220, so there is no click.
                return !(dx > slop | dy > slop);
            }
        });



        return convertView;
    }

    /**
     * The text is posted to the name view's queue so it is chosen after the current layout pass,
     * when getMeasuredWidth can hold the real width. The choice runs in three steps. An empty full
     * name falls back to the phone number, then the login, on one line. A full name that fits goes
     * on one line. Otherwise first and last names go on separate lines, each with a fade shadow if
     * it still overflows.
     */
    private void bindProfileText(final UserProfile userProfile, final ProfileHolder holder) {
        holder.nameView.post(new Runnable() {
            @Override
            public void run() {
                if(userProfile != null) {
                    String fullName = userProfile.getFullName().toUpperCase();
                    // Falls back to the phone number (lowercased), then the login, then an empty
                    // string, and hides the second line.
                    if (fullName.equals("")){
                        String nameForPaint;
                        if(userProfile .getPhoneNumber() != null){
                            nameForPaint = userProfile .getPhoneNumber().toLowerCase();
                        } else if(userProfile.getLogin() != null){
                            nameForPaint = userProfile.getLogin();
                        } else {
                            nameForPaint = "";
                        }
                        holder.nameView.setText(nameForPaint);
                        holder.familyNameView.setText("");
                        holder.familyNameView.setVisibility(View.INVISIBLE);
                        if (isTextOverflowing(holder.nameView, nameForPaint)) {
                            holder.nameShadow.setVisibility(View.VISIBLE);
                        } else {
                            holder.nameShadow.setVisibility(View.INVISIBLE);
                        }
                        holder.familyNameShadow.setVisibility(View.INVISIBLE);
                    } else if (!isTextOverflowing(holder.nameView, fullName)) {
                        holder.nameShadow.setVisibility(View.INVISIBLE);
                        holder.familyNameShadow.setVisibility(View.INVISIBLE);
                        holder.nameView.setText(fullName);
                        holder.familyNameView.setText("");
                        holder.familyNameView.setVisibility(View.INVISIBLE);
                    } else {
                        // The name is split over two lines, and each line shows its shadow image
                        // only if it still overflows.
                        String firstName = userProfile.getFirstName().toUpperCase();
                        holder.nameView.setText(firstName);
                        if (isTextOverflowing(holder.nameView, firstName)) {
                            holder.nameShadow.setVisibility(View.VISIBLE);
                        } else {
                            holder.nameShadow.setVisibility(View.INVISIBLE);
                        }

                        String lastName = userProfile.getLastName().toUpperCase();
                        holder.familyNameView.setText(lastName);
                        holder.familyNameView.setVisibility(View.VISIBLE);
                        if (isTextOverflowing(holder.familyNameView, lastName)) {
                            holder.familyNameShadow.setVisibility(View.VISIBLE);
                        } else {
                            holder.familyNameShadow.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
    }

    private boolean isTextOverflowing(TextView textView, String text){
        // Ties count as overflowing; a view not yet measured has width 0, so every string, even an
        // empty one, counts as overflowing.
        return textView.getPaint().measureText(text) >= textView.getMeasuredWidth();
    }

    /**
     * Cached in the tile's tag so recycled tiles reuse the looked-up views.
     */
    class ProfileHolder {
        public TextView nameView;
        public TextView familyNameView;
        public RoundImageButton photoView;
        public ImageView logoView;
        public FrameLayout frameView;
        public ImageView nameShadow;
        public ImageView familyNameShadow;

        public View verticalDivider;
        public View horizontalDivider;
    }
}
