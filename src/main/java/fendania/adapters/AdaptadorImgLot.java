/*
 * Shows lot images as a list of zoomable TouchImageView rows, one per Combo, whose getNom gives an
 * image file name inside the lot image folder. The name "no.jpg" shows the bundled placeholder
 * instead of reading a file, and other files are decoded at half width and half height.
 */
package fendania.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import fendania.app.R;
import fendania.beans.Combo;
import fendania.beans.MdShared;
import fendania.zoom.TouchImageView;

public class AdaptadorImgLot extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<Combo> items;
	
	public AdaptadorImgLot(Activity activity, ArrayList<Combo> items) {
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
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi = convertView;
		if(convertView == null){
        	LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	vi = inflater.inflate(R.layout.item_lvimglot, null);
		}
		
		TouchImageView imgLot = (TouchImageView) vi.findViewById(R.id.imagenLot);
        // The trimmed name is compared, so " no.jpg " also selects the placeholder.
        if(items.get(position).getNom().trim().equals("no.jpg"))
        	imgLot.setImageResource(R.drawable.no);
        else{
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	options.inSampleSize = 2;
        	// The path is the lot folder plus the trimmed name; if decodeFile cannot read it, it
        	// returns null and the view is left without a bitmap.
        	imgLot.setImageBitmap(BitmapFactory.decodeFile(MdShared.FormaPathIMGLOT(activity) + items.get(position).getNom().trim(),options));
        }
		
		return vi;
	}
}
