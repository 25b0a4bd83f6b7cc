package com.aws.android.lib.view.base;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * BasicListView is a simple wrapper for android ListView.
 */
public class BasicListView extends ListView {
	private List<ListItem> items = new ArrayList();

	/**
	 * Constructor.
	 *
	 * @param context the parent's context
	 */
	public BasicListView(Context context) {
		super(context);
	}

	/**
	 * Sets the items to display.
	 *
	 * @param items the items to display
	 */
	public void setItems(List<ListItem> items) {
		// save the list
		this.items = items;
		// create the display labels
		String[] labels = new String[this.items.size()];
		// Labels are copied once here, so later edits to the list don't change the rows shown,
		// while getData still reads the list itself.
		for (int i = 0; i < labels.length; i++) {
			labels[i] = this.items.get(i).getLabel();
		}
		// set the adapter to display the items
		setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, labels));
	}

	/**
	 * Gets the data for a given item positon in the list.
	 *
	 * @param position the position of the item
	 *
	 * @return the item's data
	 */
	public Object getData(int position) {
		ListItem item; // for convenience

		// Positions follow list order. An out-of-range position throws, and a null entry yields
		// null.
		item = items.get(position);
		return(item != null ? item.getData() : null);
	}
}
