/*
 * Binds ImageItemCarousel items to grid cells. FrmGaleria builds the list with bitmaps that are
 * already decoded, so getView only recycles or inflates a cell and copies the item's title and
 * bitmap into the layout given at construction.
 */
package fendania.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import fendania.app.R;
import fendania.beans.ImageItemCarousel;

/**
 * Gallery adapter: each row, inflated from the given layout, shows an image and its title.
 */
public class ArtImgGaleriaAdapter extends ArrayAdapter<ImageItemCarousel> {
	/**
	 * Kept so that getView inflates the same layout the ArrayAdapter superclass was given.
	 */
	private int layoutResourceId;

	public ArtImgGaleriaAdapter(Context context, int layoutResourceId, ArrayList<ImageItemCarousel> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Only a null convertView costs an inflation; attachToRoot false lets the grid supply the
		// layout params without adding the cell itself.
		if (vi == null)
			vi = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		ImageItemCarousel item = getItem(position);
		((TextView) vi.findViewById(R.id.text)).setText(item.getTitle());
		((ImageView) vi.findViewById(R.id.image)).setImageBitmap(item.getImage());
		return vi;
	}
}
