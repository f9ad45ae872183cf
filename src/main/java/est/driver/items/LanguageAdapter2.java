/*
 * Works like the category tile adapter, but keeps the list sorted with selected languages first
 * and labels tiles with the language code. Because sorting runs before each count and refresh, the
 * first selectedCount positions are always the selected ones. With the cap, the plus tile
 * therefore sits just after them, in place of unselected entries.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import est.driver.plus.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Provides access to language-container and builds views for display it's elements */
public class LanguageAdapter2 extends BaseAdapter {
    /**
     * Static, so each constructor call replaces the typeface for all instances.
     */
    static Typeface typeface;
    private Context context;
	private List<Language> items;
	private Comparator<Language> comparator;
	private LayoutInflater inflater;

	private int selectedCount = 0;
	private int visibleCount = 0;
	private int maxVisible = 5;	

	
	class ViewHolder {
		 	public TextView  shortName;
		 	public FrameLayout frame;
	}	
	    
	/**
	 * The given list is sorted in place, so the caller's list is reordered too.
	 */
	public LanguageAdapter2(Context context, List<Language> items, Typeface typeface) {
		this.context = context;
		this.items = items;
		LanguageAdapter2.typeface = typeface;
        inflater = LayoutInflater.from(context);
		
		sortItems();
		notifyDataSetChanged();
	}
	
	/** {@inheritDoc} */
	@Override
	public int getCount() {
		// Also stored in visibleCount for getView. For example, with eleven languages and two
		// selected, the count is 5: two selected, two unselected, and the plus tile at position 4.
		// With six selected, the count is 7 and the plus tile is at position 6.
		visibleCount = 0;
		if ( selectedCount == items.size()  ) {
			visibleCount = selectedCount;
	   } else if ( items.size() < maxVisible + 1 ){
				visibleCount = items.size();
	   } else if ( selectedCount >= maxVisible - 1 ) {
	   		visibleCount = selectedCount + 1;
	   } else {
	   		visibleCount = maxVisible;
	   }
			
		return visibleCount;
	}

	/** {@inheritDoc} */
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/** {@inheritDoc} */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/** {@inheritDoc} */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		View view;
		
		// The plus tile replaces the last visible position only when not every language is shown.
		if (position == visibleCount - 1  && visibleCount != items.size() ) {
		
			SocialNetwork sn = new SocialNetwork("addMore", R.drawable.sn_drivercard_plus, R.drawable.sn_drivercard_plus, false);
            view = inflater.inflate(R.layout.gridview_social_network_item, null);
			
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame);
            
			frameLayout.setBackgroundResource(R.drawable.sn_drivercard_empty);
			imageView.setBackgroundResource(sn.getIconResId());			
		} else {
			
	 		final Language item = items.get(position);
			
			// Plus tiles have no tag, so reusing one as a language tile forces a fresh inflation.
			if( convertView == null || convertView.getTag() == null ) {
				holder = new ViewHolder();
	 		    view = inflater.inflate(R.layout.gridview_language_item, null);
	 		    holder.shortName = (TextView) view.findViewById(R.id.shortName);
	 		    holder.frame = (FrameLayout) view.findViewById(R.id.frame);
				view.setTag(holder);
	        } else {
	            view = convertView;
	            holder = (ViewHolder) convertView.getTag();
	        }			
		
			holder.shortName.setTypeface(typeface);
			// Shows the short code, not the display name.
			holder.shortName.setText(item.getCode());

			if(item.isSelected()){
				holder.frame.setBackgroundResource(R.drawable.sn_drivercard_filled);
				holder.shortName.setTextColor(context.getResources().getColor(R.color.color_drivercard_gray));					
			} else {
				holder.frame.setBackgroundResource(R.drawable.sn_drivercard_empty);
				holder.shortName.setTextColor(context.getResources().getColor(R.color.color_drivercard_gray3));					
			}
		}
		return view;
	}	
	
	
	/** {@inheritDoc} */
	@Override
	public void notifyDataSetChanged() {
		// The sort must come before counting and refreshing so positions match the selected-first
		// order.
		sortItems();
		selectedCount = countSelected();
		super.notifyDataSetChanged();
	}

	/** Counts the number of selected items */
	private int countSelected() {
		int result = 0;
		// A null or empty list yields zero.
		if (items != null && items.size() > 0) {
			for (Language item : items) {
				if (item.isSelected()) {
					result++;
				}
			}
		}

		return result;	
	}
	
	   /**
     * Sorts items in the following order:
     *  - Selected items first
     */
	
	
    private void sortItems() {
        // Built lazily once and reused on every sort.
        if (comparator == null) {
            comparator = new Comparator<Language>() {

                @Override
                public int compare(Language lhs, Language rhs) {
                    return compareItems(lhs, rhs);
                }

                public int compareItems(Language lhs, Language rhs) {
                    int l = lhs.isSelected() ? 1 : 0;
                    int r = rhs.isSelected() ? 1 : 0;
                    // A selected lhs against an unselected rhs gives 0 - 1 = -1, so selected
                    // languages sort first. Collections.sort is stable, so order within each group
                    // is kept.
                    return r - l;
                }

            };
        }

        Collections.sort(items, comparator);
        
    }
}
