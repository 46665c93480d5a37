/*
 * Feeds an Articulo list, held by reference, to a list view. The per-position getters index the
 * same list that getView draws from, so a caller reading the tapped row gets the values that row
 * shows. getView fills item_articulo, colours the row by stock and hands the image to
 * muestraImagen. muestraImagen is a static helper that LinPedListAdapter also calls, so both lists
 * load article images the same way.
 */
package fendania.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import fendania.app.R;
import fendania.beans.Articulo;
import fendania.beans.MdShared;

/**
 * Adapter of the article search: code and presentation, description, stock text and, unless the
 * article is simple, its image. With the stock warning on, a row without stock is red.
 */
public class ArtListAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<Articulo> items;
	/**
	 * When true, rows whose stock text is blank after trimming get the light red background.
	 */
	protected boolean plExiAviso;

	public ArtListAdapter(Activity activity, ArrayList<Articulo> items, boolean plExiAviso) {
		this.activity = activity;
		this.items = items;
		this.plExiAviso = plExiAviso;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list is unchanged.
		return position;
	}

	public String getCodigo(int posicion) {
		return items.get(posicion).getCodigo();
	}

	public String getDescripcion(int posicion) {
		return items.get(posicion).getDes();
	}

	public int getPress(int posicion) {
		return items.get(posicion).getPrese();
	}

	public String getRes(int posicion) {
		return items.get(posicion).getRes();
	}

	public String getExiAlm(int posicion) {
		return items.get(posicion).getExistencias();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.item_articulo, null);
		}
		Articulo obj = items.get(position);
		((TextView) vi.findViewById(R.id.tvcodigo)).setText(obj.getCodigo());
		((TextView) vi.findViewById(R.id.tvprese)).setText(String.valueOf(obj.getPrese()));
		((TextView) vi.findViewById(R.id.tvdescripcion)).setText(obj.getDes());
		((TextView) vi.findViewById(R.id.tvexistencias)).setText(obj.getExistencias());
		// The else branch clears the background with resource 0; without it, a recycled view that
		// last showed a red row would stay red for a row with stock.
		if (plExiAviso && obj.getExistencias().trim().equals(""))
			vi.setBackgroundResource(R.drawable.degradado_rojoclaro);
		else
			vi.setBackgroundResource(0);

		muestraImagen(activity, (ImageView) vi.findViewById(R.id.imagen), obj.isSimple(), obj.getImg());
		return vi;
	}

	// The article image from the IMG folder at half size, the placeholder when there is none;
	// hidden when simple.
	static void muestraImagen(Activity activity, ImageView imagen, boolean simple, String cImg) {
		// Visibility is set on every call because views are recycled, so a view hidden for a
		// simple article is shown again for the next one.
		imagen.setVisibility(simple ? View.GONE : View.VISIBLE);
		if (simple) return;
		// A null image name becomes empty, which leaves the path pointing at the IMG folder
		// itself; isFile rejects a folder, so the placeholder is shown.
		File ofile = new File(MdShared.FormaPathIMG(activity) + (cImg == null ? "" : cImg.trim()));
		if (ofile.isFile()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 2 keeps every second pixel in each direction, so an 800x600 file
			// decodes to a 400x300 bitmap, a quarter of the memory.
			options.inSampleSize = 2;
			imagen.setImageBitmap(BitmapFactory.decodeFile(ofile.getAbsolutePath(), options));
		} else
			imagen.setImageResource(R.drawable.no);
	}
}
