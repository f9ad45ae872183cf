/*
 * Lists melody names for sound settings, each row with a play button and a status icon.
 * setMelodies wraps each name in an Option whose order is its index and whose enabled flag marks
 * it as playing. Pressing a row's button sets that flag and asks SoundManager to play the Option,
 * passing the adapter as the completion listener. onComplete then clears the flag by order. The
 * full and visible lists hold the same Option objects, so a flag set through one shows in the
 * other, including while a search filter is active.
 */
package est.driver.items;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.driver.common.SoundManager;
import est.driver.plus.R;

import java.util.ArrayList;
import java.util.List;

public class MelodyListAdapter extends BaseAdapter implements SoundManager.OnCompleteListener{

	/**
	 * Every melody in input order; lookups by order and each filter pass scan this list.
	 */
	private List<Option> melodies = new ArrayList<Option>();
	/**
	 * Rows on screen; filled alongside the full list and replaced by filter results.
	 */
	private List<Option> visibleMelodies = new ArrayList<Option>();
	private MelodyFilter searchFilter = new MelodyFilter();
	Activity activity;

	public MelodyListAdapter(Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Both lists are cleared and refilled together, so any earlier filter result is discarded and
	 * all melodies show again, none marked playing.
	 */
	public void setMelodies(List<String> list){
		melodies.clear();
		visibleMelodies.clear();
		for (String melodyName : list){
			Option m = new Option();
			// The size before adding equals the new index, so the names ["A", "B"] get orders 0
			// and 1.
			m.setOrder(melodies.size());
			m.setLabel(melodyName);
			m.setEnabled(false);
			melodies.add(m);
			visibleMelodies.add(m);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Looks the melody up by order rather than row position, so it finds the right Option even
	 * while a filter hides some rows.
	 */
	public void selectMelody(int order){
		Option melody = findMelodyById(order);
		melody.setEnabled(true);
		notifyDataSetChanged();
	}

	public void unselectMelody(int order){
		Option melody = findMelodyById(order);
		melody.setEnabled(false);
		notifyDataSetChanged();
	}
	
	/**
	 * Scans the whole list and keeps the last Option with that order, returning null when none
	 * matches; orders set by setMelodies are unique.
	 */
	private Option findMelodyById(int order) {
		Option result = null;
		for (Option m : melodies){
			if (m.getOrder() == order){
				result = m;
			}
		}
		return result;
	}
	
	@Override
	public int getCount() {
		// The visible list can be replaced by a filter result, hence the null guard.
		if (visibleMelodies == null){
			return 0;
		} else {
			return visibleMelodies.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public Option getItemAt(int position) {
		return visibleMelodies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		MelodyViewHolder holder;
		
		if (vi == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			vi = inflater.inflate(R.layout.settings_soundlist_item, parent,
					false);

			holder = new MelodyViewHolder();
			holder.nameView = (TextView) vi.findViewById(R.id.tvMelodyName);
			holder.statusIcon = (ImageView) vi.findViewById(R.id.ivPlayerStatus);
			holder.playerButton = (FrameLayout) vi.findViewById(R.id.flPlayerButton);
			
			vi.setTag(holder);
		} else {
			holder = (MelodyViewHolder) vi.getTag();
		}
		
		// The font is loaded from assets on every bind, not once per adapter.
		Typeface gothamLight = Typeface.createFromAsset(activity.getAssets(),
				"fonts/PFSquareSansPro-Light.ttf");					

		final String name = getItemAt(position).getLabel();

		holder.position = position;
		holder.nameView.setText(name);
		holder.nameView.setTypeface(gothamLight);
		// The status icon follows the enabled flag, so after selectMelody or onComplete the
		// refresh switches it between active and inactive.
		holder.statusIcon.setImageResource(getItemAt(position).isEnabled() ? R.drawable.player_active : R.drawable.player_inactive);
		// A new listener is set on each bind so it captures this row's current position; on click
		// it looks up the item at that position in the visible list.
		holder.playerButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				System.out.println(name);				
				selectMelody(getItemAt(position).getOrder());
				SoundManager.playTrack(activity, MelodyListAdapter.this, getItemAt(position));
			}
		});
		
		return vi;
	}

	public static class MelodyViewHolder {
		public int position;
		public TextView nameView;
		public ImageView statusIcon;
		public FrameLayout playerButton;
	}

	/**
	 * SoundManager passes back the order of the finished track, which clears its playing flag and
	 * redraws.
	 */
	@Override
	public void onComplete(int order) {
		unselectMelody(order);		
	}

	public Filter getSearchFilter() {
		return searchFilter;
	}

	private class MelodyFilter extends Filter {
		
        @Override
        protected FilterResults performFiltering(CharSequence filter_text) {
                String unaccented_filter = filter_text.toString().toLowerCase();
                FilterResults results = new FilterResults();
                List<Option> unfiltered = melodies;
                int len = unfiltered.size();
                ArrayList<Option> filtered = new ArrayList<Option>(len);
                
                
                for (int i = 0; i < len; i++) {
                        // Prefix match, ignoring case: "ca" keeps "Calm" but not "Arcade".
                        if (unfiltered.get(i).getLabel().toLowerCase().startsWith(unaccented_filter)) {
                                filtered.add(unfiltered.get(i));
                        }
                }
                results.values = filtered;
                results.count = filtered.size();
                return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
                visibleMelodies = (ArrayList<Option>)results.values;
                notifyDataSetChanged();
        }

		
	}
	
}
