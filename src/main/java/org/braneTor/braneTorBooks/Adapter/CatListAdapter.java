/*
 * Lists CategoryListInfo entries as single-line rows numbered from 1. Each row's text is converted
 * by TextProcessor.arabicNumbers and drawn in the app font, and recycled rows reuse the TextView
 * cached in a RowItem tag.
 */
package org.braneTor.braneTorBooks.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.CategoryListInfo;
import org.braneTor.braneTorBooks.Util.Manager;
import org.braneTor.braneTorBooks.Util.TextProcessor;

public class CatListAdapter extends ArrayAdapter<CategoryListInfo> {

	private Context context;
	/**
	 * The empty list set here is replaced in the constructor by the caller's list, the same list
	 * given to the base adapter.
	 */
	private ArrayList<CategoryListInfo> CatBookList = new ArrayList<CategoryListInfo>();
	private Typeface font;
	
	public CatListAdapter(ArrayList<CategoryListInfo> CatBookList, Context context) {
		super(context, R.xml.cat_list_row, CatBookList);
		this.CatBookList = CatBookList;
		this.context = context;
		font = Typeface.createFromAsset(this.context.getAssets(), "fonts/" + Manager.font); 	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowItem rowItem = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.xml.cat_list_row, parent, false);
			rowItem = new RowItem();
			rowItem.txtTitle = (TextView) convertView.findViewById(R.id.txtCatName);
			rowItem.txtTitle.setTypeface(font);			
	    	convertView.setTag(rowItem);
	    }
		else
			rowItem = (RowItem) convertView.getTag();
		
		String s;

		// Numbering follows the position, not any id of the category: position 0 with value V
		// gives "1-V".
		s = (position + 1) + "-" + CatBookList.get(position).getValue();		
		rowItem.txtTitle.setText(TextProcessor.arabicNumbers(s));
		
		return convertView;
	}

	private class RowItem
	{
		public TextView txtTitle = null;
	}

}
