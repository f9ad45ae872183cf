/*
 * Shows Record entries as rows of accountdetails_history_item: title, subtitle, a sum built from
 * getWeight and getTag, and a status icon chosen by getPosition. Count and binding both read
 * filteredItems. The constructor points filteredItems and items at the same caller list, so the
 * rows mirror that list after each notifyDataSetChanged.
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

import app.driver.common.Record;
import est.driver.ESTApp;
import est.driver.plus.R;

import java.util.List;

/**
 * Operation history items adapter.
 */
public class OperationHistoryAdapter extends BaseAdapter {

    // Data list for the adapter
	private List<Record> items;

	/**
	 * Starts as the same list object as items; every count, lookup and bind goes through this
	 * field.
	 */
	private List<Record> filteredItems;
	
	private Long selectedId = null;

    private final Context context;
    
	private Typeface typeface;

	private LayoutInflater inflater;

    public OperationHistoryAdapter(final Context context, List<Record> itemList, Typeface typeface) {
		this.items = itemList;
		this.filteredItems = itemList;

		this.context = context;
		this.typeface = typeface;

		// Created once from the constructor's context and reused for every new row.
		inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getOperation(position);
    }

    public Record getOperation(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Record item = filteredItems.get(position);
        OperationHolder holder;

        if (convertView == null) {
        	holder = new OperationHolder();
        	convertView = inflater.inflate(R.layout.accountdetails_history_item, null);
        	
        	holder.cardNumView = (TextView) convertView.findViewById(R.id.tvCardNum);
        	holder.dateView = (TextView) convertView.findViewById(R.id.tvDate);
        	holder.sumView = (TextView) convertView.findViewById(R.id.tvSum);
        	holder.statusIcon = (ImageView) convertView.findViewById(R.id.ivCheck);

        	// Typeface is set only when the row is created; recycled rows keep it.
        	holder.cardNumView.setTypeface(typeface);
        	holder.dateView.setTypeface(typeface);
        	holder.sumView.setTypeface(typeface);
        	
        	convertView.setTag(holder);
        } else {
        	holder  = (OperationHolder)convertView.getTag();
        }

    	if (holder.cardNumView != null) {
    		String value = item.getTitle();
    		holder.cardNumView.setText(value);
    	}

    	if (holder.dateView != null) {
    		String value = item.getSubtitle();
    		holder.dateView.setText(value);
    	}

    	if (holder.sumView != null) {
    		// The local formatAmount drops a trailing ".0", and ESTApp.formatAmount then formats
    		// the result. The record's tag is appended after a space, so 250.0f becomes the app's
    		// formatting of "250" followed by the tag.
    		String value = ESTApp.formatAmount(formatAmount(item.getWeight())) + " " + item.getTag();
    		holder.sumView.setText(value);
    	}	    	
    	
    	if (holder.statusIcon != null) {
    		int positionValue = item.getPosition();
    		// Only values 1, 2 and 3 set an icon; any other value leaves the background the
    		// recycled view already had.
    		switch (positionValue) {
    		case 1:
    			holder.statusIcon.setBackgroundResource(R.drawable.accountdetails_check_inited);
    			break;
    		case 2:
    			holder.statusIcon.setBackgroundResource(R.drawable.accountdetails_check_canceled);
    			break;
    			
    		case 3:
    			holder.statusIcon.setBackgroundResource(R.drawable.accountdetails_check);
    			break;    			
    		}    		 		
    	}
    	
      return convertView;
    }


    /**
     * Builds the text with Java's float-to-string conversion, so 12.0f becomes "12.0" and then
     * "12", while 12.5f stays "12.5".
     */
    private String formatAmount(float sum) {
        String formattedAmount = "" + sum;
        if (formattedAmount.endsWith(".0")) {
        	formattedAmount = formattedAmount.substring(0, formattedAmount.length()-2);
		} else if (formattedAmount.endsWith(".00")) {
			formattedAmount = formattedAmount.substring(0, formattedAmount.length()-3);
		}
        return formattedAmount;
	}

    
    class OperationHolder {
        public TextView cardNumView;
        public TextView dateView;
        public TextView sumView;
        public ImageView statusIcon;
    }

}
