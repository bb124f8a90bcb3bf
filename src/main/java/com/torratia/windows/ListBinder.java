/*
 * Binds ListItem values into list rows for a SimpleAdapter. Only views with the regular row id are
 * handled: the data is cast to a ListItem, its icon and name fill the row, and true is returned so
 * the adapter skips its own binding.
 */
package com.torratia.windows;

import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torratia.awm.R;

class ListBinder implements SimpleAdapter.ViewBinder{

	public static class ListItem{
		public int icon_id;
		public String name;
		
		public ListItem(int IconId, String Name) {
			icon_id = IconId;
			name = Name;
		}
	}
	
	public ListBinder() {}
	
	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		boolean set = false;
		int id = view.getId();	
		if(id == R.id.regular_row_id){
			ListItem item = (ListItem) data;
			String name = item.name;
			TextView tv = (TextView) view.findViewById(R.id.row_text);
	        ImageView iv = (ImageView) view.findViewById(R.id.row_icon);
	        // An icon id of zero or below clears the image by setting resource 0.
	        if(item.icon_id > 0)
	        	iv.setImageResource(item.icon_id);
	        else
	        	iv.setImageResource(0);
            tv.setText(name);            
            set = true;		           
		}
		return set;
	}
	
}
