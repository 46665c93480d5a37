/*
 * Shows ListadoSimple rows in the item_simple layout, refilling both text views on every call so a
 * recycled view never keeps an earlier row's values. The list is held by reference, so a caller
 * that changes it has to call notifyDataSetChanged for the view to follow.
 */
package fendania.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import fendania.app.R;
import fendania.beans.ListadoSimple;

/**
 * Adapter that shows each item's number and text.
 */
public class SimpleAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<ListadoSimple> items;

	public SimpleAdapter(Activity activity, ArrayList<ListadoSimple> items) {
		this.activity = activity;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.item_simple, null);
		}
		// getNumero is an int, so it goes through String.valueOf; passing it straight to setText
		// would be taken as a string resource id.
		ListadoSimple obj = items.get(position);
		((TextView) vi.findViewById(R.id.tvnumero)).setText(String.valueOf(obj.getNumero()));
		((TextView) vi.findViewById(R.id.tvtexto)).setText(obj.getTexto());
		return vi;
	}
}
