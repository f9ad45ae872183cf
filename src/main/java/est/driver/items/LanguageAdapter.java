/*
 * Backs a language-choice list. Callers append LanguageItem entries through addLanguage, which
 * also refreshes the list. getView binds each row's name and shows the check icon only for items
 * whose selected flag is set. Rows are recycled through a LanguageViewHolder kept as the view's
 * tag, so the layout lookups run once per row view rather than on every bind.
 */
package est.driver.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import est.driver.plus.R;

import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter {

	public static class LanguageViewHolder {
		public TextView tvName;
		public ImageView ivIcon;
		/**
		 * Item last bound to this row; getView sets it on each bind and leaves it null when
		 * getItem returned null.
		 */
		public LanguageItem item;
	};
	
	public static class LanguageItem
	{
		public String code;
		public String name;
	    /**
	     * Read only by getView to decide whether the check icon shows; nothing in this adapter
	     * changes it after construction.
	     */
	    public boolean selected;
		
		public LanguageItem(String name, String code, boolean selected)
		{
        	this.name = name;
        	this.code = code;
        	this.selected = selected;
		}
	}
	
	/**
	 * Public, so code that edits it directly instead of through addLanguage must call
	 * notifyDataSetChanged itself for the list to show the change.
	 */
	public ArrayList<LanguageItem> languages = new ArrayList<LanguageItem>();
	
	public LanguageAdapter(LayoutInflater inflater)
	{
	}
	
	public void addLanguage(LanguageItem lang)
	{
		languages.add(lang);
		// Without this the attached list keeps its old count and the new row does not appear.
		notifyDataSetChanged();	
	}

	/*
    // ListAdapter
	*/
	@Override
    public int getCount() {
		if (languages == null)
			return 0;
		return languages.size();
	}

	@Override
    public Object getItem(int position) {
		// The index just past the end maps to null, which getView draws as an invisible row.
		if (position == languages.size()) 
			return null;

		return languages.get(position);
	}

	@Override
    public long getItemId(int position) {
		return position;
	}

	
	
	
	
    @Override
    public View getView(int position, View view, ViewGroup parent) {
  	
    	// Because we use a ViewHolder, we only need to inflate a new View when the
        // view being passed to us is not already initialized.
        LanguageViewHolder holder;
        if (view == null) {
        	LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.item_sel_lang, parent, false);
            
    		// initialize the ViewHolder
    		holder = new LanguageViewHolder();
    		holder.tvName = (TextView)view.findViewById(R.id.tvName);
    		holder.ivIcon = (ImageView)view.findViewById(R.id.ivIcon);
            
    		view.setTag(holder);
        }
        else
        {
        	holder = (LanguageViewHolder)view.getTag();
        }
         
        LanguageItem item = (LanguageItem)getItem(position);
		holder.item = item;
        if (item == null) {
        	view.setVisibility(View.INVISIBLE);
        	return view;
        }

        view.setVisibility(View.VISIBLE);
             
		holder.tvName.setText(item.name);
		// Visibility is set in both branches because a recycled row may still show the icon from a
		// previously selected item; GONE lets the name take the freed space.
		if (item.selected) {
			holder.ivIcon.setVisibility(View.VISIBLE);
			holder.ivIcon.setImageResource(R.drawable.galka);
		} else {
			holder.ivIcon.setVisibility(View.GONE);
		}
		
        return view;
    }
}
