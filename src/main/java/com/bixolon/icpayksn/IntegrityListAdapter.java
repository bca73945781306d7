/*
 * Binds IntegrityItem objects to rows of the given layout, writing each item's getTitle and
 * getDetail into textView_title and textView_detail. It keeps the caller's list itself rather than
 * a copy, and the count and lookups read that list on each call.
 */
package com.bixolon.icpayksn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class IntegrityListAdapter extends BaseAdapter {
	private ArrayList<IntegrityItem> items;
	private int itemLayout;
	private LayoutInflater inflater;
	
	IntegrityListAdapter(Context context, int itemLayout, ArrayList<IntegrityItem> items) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.itemLayout = itemLayout;
	}
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// A recycled row is reused as is. A new one is inflated only when none is offered, with
		// attachToRoot false because the ListView adds it itself.
		if(v==null) {
			v = inflater.inflate(this.itemLayout, parent, false);
		}
		IntegrityItem item = items.get(position);
		TextView itemTitle = (TextView)v.findViewById(R.id.textView_title);
		TextView itemDetail = (TextView)v.findViewById(R.id.textView_detail);
		
		String title = item.getTitle();
		String detail = item.getDetail();
		
		itemTitle.setText(title);
		itemDetail.setText(detail);
		
		return v;
	}
}
