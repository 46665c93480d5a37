/*
 * Shows PedidosLin lines in the item_linped layout. Each number is formatted by
 * MdShared.fFormataVer with that line's own decimal count. The image goes through
 * ArtListAdapter.muestraImagen, so the IMG folder, half-size decoding and placeholder match the
 * article search. The simple flag is fixed for the whole list.
 */
package fendania.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import fendania.app.R;
import fendania.beans.MdShared;
import fendania.beans.PedidosLin;

/**
 * Adapter of a document's lines: line/subline, article, quantity, price and discount with their
 * decimals, the lot text, the incidence and, unless simple, the article image.
 */
public class LinPedListAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<PedidosLin> items;
	/**
	 * True hides the image view on every row, recycled ones included.
	 */
	protected boolean simple;

	public LinPedListAdapter(Activity activity, ArrayList<PedidosLin> items, boolean simple) {
		this.activity = activity;
		this.items = items;
		this.simple = simple;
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
			vi = inflater.inflate(R.layout.item_linped, null);
		}
		// A quantity of 2.5 with deciCan 2 shows as "2.50" followed by a space and the unit name;
		// a unit index outside 1 to 5 leaves only the trailing space.
		PedidosLin obj = items.get(position);
		((TextView) vi.findViewById(R.id.tvlin)).setText(obj.getLinea() + "/" + obj.getSubLinea());
		((TextView) vi.findViewById(R.id.tvcodigo)).setText(obj.getArticulo());
		((TextView) vi.findViewById(R.id.tvdescripcion)).setText(obj.getDesc());
		((TextView) vi.findViewById(R.id.tvcantidad)).setText(MdShared.fFormataVer(obj.getCan(), obj.getDeciCan()) + " " + obj.getNomUnd());
		((TextView) vi.findViewById(R.id.tvprecio)).setText(MdShared.fFormataVer(obj.getPrecio(), obj.getDeciPre()));
		((TextView) vi.findViewById(R.id.tvdto)).setText(MdShared.fFormataVer(obj.getDto(), obj.getDeciDto()));
		// Only a lot is shown: "LOTE(x)" for one, "MAS" for several.
		String cTrz = obj.getTrazabilidad();
		((TextView) vi.findViewById(R.id.tvlote)).setText(cTrz.startsWith("LOTE") || cTrz.equals("MAS") ? cTrz : "");
		((TextView) vi.findViewById(R.id.tvinci)).setText(obj.getInclusion());

		// The adapter-wide simple flag is passed on each call, so a recycled row gets its
		// visibility reset like the first one.
		ArtListAdapter.muestraImagen(activity, (ImageView) vi.findViewById(R.id.imagen), simple, obj.getImg());
		return vi;
	}
}
