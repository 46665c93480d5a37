/*
 * Lists promotional groups or their lines in an Android list, and the constructor used decides
 * which display mode the boolean flags select: group list, plain line view, selectable lines with
 * quantity buttons, or line info. getCount, getItem and getItemId read arrAgProm only in group
 * mode and arrAgPromLin in every other mode, and getView builds each row from the same flags.
 * Group mode and info mode open a database through AbrirBD so that ImagenAgru can look up a
 * group's default picture. Selectable mode reports each quantity change to the activity through
 * ModificaLinea, and in this class stored quantities change only through setCan. Thumbnails are
 * read from image files, and tapping one opens FrmGaleria.
 */
package fendania.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import fendania.app.FrmGaleria;
import fendania.app.R;
import fendania.bbdd.GestorBD;
import fendania.beans.AgruPromLin;
import fendania.beans.AgruPromocional;
import fendania.beans.MdShared;

public class AdaptadorAgruProm extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<AgruPromocional> arrAgProm;
    protected ArrayList<AgruPromLin> arrAgPromLin;
    /**
     * In the two line modes plSimple hides the per-line image button; group mode sets it too, but
     * its image branch does not read it.
     */
    protected boolean plSimple = false;
    /**
     * The first three constructors each set one of plAgProm, plAgPromLin and plAgPromLinSelec,
     * while the fourth copies its simple argument into plInfo; getView runs the block of every
     * flag that is true.
     */
    protected boolean plAgProm = false;
    protected boolean plAgPromLin = false;
    protected boolean plAgPromLinSelec = false;
    protected boolean plInfo = false;

    /**
     * db stays null when the constructor used does not call AbrirBD or when opening fails;
     * ImagenAgru then returns "" because its exception is swallowed.
     */
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    /**
     * Written at the start of each getView and returned at its end; the click listeners never read
     * it, because they capture local views instead.
     */
    private View vi;
    /**
     * Set only by the third constructor, which casts the activity, so only selectable mode may
     * call it.
     */
    private ModificaLinea modLinea;
    /**
     * Gets the new quantity and the row position after each plus, minus or clear press in
     * selectable mode; clearing goes through restarLinea with the value 0.
     */
    public interface ModificaLinea {
        // Implemented by the activity to receive the quantity changes of a line.
        public abstract void sumarLinea(float nValue,int nPos);
        public abstract void restarLinea(float nValue,int nPos);
    }
    /**
     * Group mode: rows come from arrAgProm, and the database is opened so that each group's
     * default image can be looked up.
     */
    public AdaptadorAgruProm(Activity activity, ArrayList<AgruPromocional> items) {
        this.activity = activity;
        this.arrAgProm = items;
        this.plSimple = true;
        this.plAgProm = true;
        AbrirBD();
    }
    /**
     * Plain line mode over arrAgPromLin; no database is opened, so nothing in this mode may rely
     * on ImagenAgru.
     */
    public AdaptadorAgruProm(Activity activity, ArrayList<AgruPromLin> items, boolean simple, boolean plInfo2) {
        this.activity = activity;
        this.arrAgPromLin = items;
        this.plSimple = simple;
        this.plAgPromLin = true;
    }
    /**
     * Selectable line mode; the activity is cast to ModificaLinea, so an activity that does not
     * implement it ends construction with a ClassCastException.
     */
    public AdaptadorAgruProm(Activity activity, ArrayList<AgruPromLin> items, boolean simple) {
        this.activity = activity;
        this.arrAgPromLin = items;
        this.plSimple = simple;
        this.plAgPromLinSelec = true;
        this.modLinea = (ModificaLinea) activity;
    }
    /**
     * Info mode over arrAgPromLin using the group layout; plInfo takes the value of simple, so
     * with simple false none of getView's mode blocks runs and rows get only the inflated layout
     * and background.
     */
    public AdaptadorAgruProm(Activity activity, ArrayList<AgruPromLin> items, boolean simple, String inf, String inf2) {
        this.activity = activity;
        this.arrAgPromLin = items;
        this.plSimple = true;
        this.plAgProm= false;
        this.plInfo = simple;
        AbrirBD();
    }
    /**
     * Only plAgProm picks the source list, so every line mode, info mode included, counts
     * arrAgPromLin.
     */
    public int getCount() {
        if (plAgProm == true){
            return arrAgProm.size();
        }else{
            return arrAgPromLin.size();
        }
    }

    public Object getItem(int position) {
        if (plAgProm ==true){
            return arrAgProm.get(position);
        }else{
            return arrAgPromLin.get(position);
        }
    }

    /**
     * The id is the group's iInd in group mode and the line's iID otherwise.
     */
    public long getItemId(int position) {
        if (plAgProm ==true){
            return arrAgProm.get(position).getiInd();
        }else{
            return arrAgPromLin.get(position).getiID();
        }
    }
    /**
     * In group mode this returns the group code, not a quantity type; in line modes it returns the
     * line's quantity unit text, the value shown in tvUndventa.
     */
    public String getTipoCAn(int posicion){
        if (plAgProm ==true){
            return arrAgProm.get(posicion).getcAgrupacion();
        }else{
            return arrAgPromLin.get(posicion).getcTipoCant();
        }
    }

    public String getAgrupacion(int posicion){
        if (plAgProm ==true){
            return arrAgProm.get(posicion).getcAgrupacion();
        }else{
            return arrAgPromLin.get(posicion).getcAgrupacion();
        }
    }
    /**
     * Line modes have no name, so "" comes back instead of an exception.
     */
    public String getNombre(int posicion){
        if (plAgProm ==true){
            return arrAgProm.get(posicion).getcNombre();
        }else{
            return "";
        }
    }
    /**
     * These accessors read arrAgPromLin directly, so they work only in line modes; in group mode
     * that list is null and a NullPointerException follows.
     */
    public int getLinea(int posicion){
        return arrAgPromLin.get(posicion).getiLinea();
    }
    public int getSubLinea(int posicion){
        return arrAgPromLin.get(posicion).getiSubLin();
    }
    public int getPres(int posicion){
        return arrAgPromLin.get(posicion).getiMas();
    }
    public String getCodigo(int posicion){
        return arrAgPromLin.get(posicion).getcCodigo();
    }
    public float getCan(int posicion){
        return arrAgPromLin.get(posicion).getdCantidad();
    }
    public float getCanObli(int posicion){
        return arrAgPromLin.get(posicion).getdCantObli();
    }

    /**
     * The only place in this class that writes a stored quantity; the button handlers change just
     * the text field, and the next getView refills the field from this value.
     */
    public void setCan(int posicion,float cantidad){
        arrAgPromLin.get(posicion).setdCantidad(cantidad);
    }

    /**
     * Returns the mandatory quantity, the same value as getCanObli.
     */
    public float getSub(int posicion){
        return arrAgPromLin.get(posicion).getdCantObli();
    }

    /**
     * Rows are recycled, so every block must set each visibility, text and background it relies
     * on, or values from an earlier position remain. Any exception while binding is caught, a
     * toast is shown and the partly bound view is still returned.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        vi = convertView;
        try {
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Info mode shares the group layout and both line modes use item_agrupromlin; a
                // recycled view comes from this same adapter, so it already has this mode's
                // layout.
                if (plAgProm == true || plInfo == true){
                    vi = inflater.inflate(R.layout.item_agruprom, null);
                }else{
                    vi = inflater.inflate(R.layout.item_agrupromlin, null);
                }
            }
            // Looked up before the mode blocks so that the selectable-mode listeners can capture
            // it as a final local.
            final EditText ettxt = (EditText) vi.findViewById(R.id.etCant);
            LinearLayout layout= (LinearLayout) vi.findViewById(R.id.lyfondo);
            // Lines typed "O" get the red background. In selectable mode this is overwritten below
            // according to quantity; other line types get no background, also on a recycled view.
            if (arrAgPromLin!=null){
                if(arrAgPromLin.get(position).getcTipoLinea().trim().equals("O")){
                    layout.setBackgroundResource(R.drawable.degradado_rojoclaro);
                }
                else layout.setBackgroundResource(0);
            }
            // Group block: code, name, default image, optional date range and external percentage.
            if (plAgProm == true){
                TextView tvCodProm = (TextView) vi.findViewById(R.id.tvCodProm); // title
                TextView tvDescripcion = (TextView) vi.findViewById(R.id.tvdescripcion);
                TextView tvDFecha = (TextView) vi.findViewById(R.id.tvdfecha);
                TextView tvTexto85 = (TextView) vi.findViewById(R.id.textView85);
                TextView tvHFecha = (TextView) vi.findViewById(R.id.tvhfecha);
                TextView tvPorcPE = (TextView) vi.findViewById(R.id.tvPorcPE);
                final AgruPromocional oAgProm = arrAgProm.get(position);
                tvCodProm.setText(oAgProm.getcAgrupacion());
                tvDescripcion.setText(oAgProm.getcNombre());
                ImageButton ImgBtnar = (ImageButton) vi.findViewById(R.id.imagen);
                // Ruta de imagen:
                String cRuta = MdShared.FormaPathIMGAGR(vi.getContext());
                // Nombre de Imagen:
                String cImagen = ImagenAgru(oAgProm.getcAgrupacion());
                // ImagenAgru returns "" when no default image row exists or the query fails, and
                // then "no.jpg" is looked for in the group image folder.
                if(cImagen == null || (cImagen.trim()).equals(""))
                    cImagen = "no.jpg";
                else
                    cImagen = ImagenAgru(oAgProm.getcAgrupacion());
                // A missing file shows the drawable placeholder no.
                File ofile = new File(cRuta + cImagen.trim());
                if (ofile.exists()){
                    // Converts bytes to megabytes: 950,000 bytes gives about 0.906, which is over
                    // the 0.90 limit, so the placeholder is used; 900,000 bytes gives about 0.858,
                    // and the file is decoded.
                    float nsize = ofile.length()/1024.0f/1024.0f;
                    if(nsize > 0.90)
                        ImgBtnar.setImageResource(R.drawable.no);
                    else{
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 2 decodes at half width and half height, a quarter of the
                        // pixels, which keeps row bitmaps small.
                        options.inSampleSize = 2;
                        ImgBtnar.setImageBitmap(BitmapFactory.decodeFile(ofile.getAbsolutePath(), options));
                    }
                }
                else
                    ImgBtnar.setImageResource(R.drawable.no);

                // Evento para pulsar las demas imagenes:
                ImgBtnar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Opens the gallery for this group with its code under "CodigoAgru";
                        // oAgProm is final, so the listener keeps the row it was built for.
                        Intent iGalArt = new Intent(v.getContext(), FrmGaleria.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("CodigoAgru", oAgProm.getcAgrupacion());
                        iGalArt.putExtras(bundle);
                        activity.startActivity(iGalArt);
                    }
                });
                // An lFecha of "0" means no date range is shown; the else branch sets the three
                // views visible again because the view may be recycled.
                if(oAgProm.getlFecha().trim().equals("0")){
                    tvDFecha.setVisibility(View.GONE);
                    tvTexto85.setVisibility(View.GONE);
                    tvHFecha.setVisibility(View.GONE);
                }
                else{
                    // Dates are stored as eight characters, year then month then day, and shown as
                    // day/month/year; a shorter value throws StringIndexOutOfBoundsException,
                    // which the outer catch turns into the error toast.
                    String sFechaD = oAgProm.getcDFecha();
                    String sFechaH = oAgProm.getcHFecha();
                    String d1 = sFechaD.substring(0, 4);
                    String d2 = sFechaD.substring(4, 6);
                    String d3 = sFechaD.substring(6, 8);
                    sFechaD = d3 + "/" + d2 + "/" + d1;

                    d1 = sFechaH.substring(0, 4);
                    d2 = sFechaH.substring(4, 6);
                    d3 = sFechaH.substring(6, 8);
                    sFechaH = d3 + "/" + d2 + "/" + d1;
                    tvDFecha.setVisibility(View.VISIBLE);
                    tvTexto85.setVisibility(View.VISIBLE);
                    tvHFecha.setVisibility(View.VISIBLE);
                    tvDFecha.setText(sFechaD);
                    tvHFecha.setText(sFechaH);
                }
                // A positive external percentage such as 5.0 is shown as "Prom.Ext: 5.0%"; zero or
                // a negative value hides the view.
                if(oAgProm.getdPExterna() > 0){
                    tvPorcPE.setVisibility(View.VISIBLE);
                    tvPorcPE.setText("Prom.Ext: " + String.valueOf(oAgProm.getdPExterna()) + "%");
                }
                else{
                    tvPorcPE.setVisibility(View.GONE);
                }
            }
            // Plain line block: line, subline, code, presentation, description, quantity and unit.
            if (plAgPromLin == true){
                TextView tvlin = (TextView) vi.findViewById(R.id.tvlin);
                TextView tvsunlin = (TextView) vi.findViewById(R.id.tvsunlin);
                TextView tvcodigo = (TextView) vi.findViewById(R.id.tvcodigo);
                TextView tvprese = (TextView) vi.findViewById(R.id.tvprese);
                TextView tvdescripcion = (TextView) vi.findViewById(R.id.tvdescripcion);
                ImageButton ImgBtnar = (ImageButton) vi.findViewById(R.id.imagen);
                AgruPromLin obj = arrAgPromLin.get(position);
                // FIN VALORES
                LinearLayout lyCant = (LinearLayout) vi.findViewById(R.id.lyCant);
                TextView tvcantidad = (TextView) vi.findViewById(R.id.tvcantidad);
                TextView tvUndventa = (TextView) vi.findViewById(R.id.tvUndventa);
                TextView tvlb1 = (TextView) vi.findViewById(R.id.tvbarra1);

                // ASIGNAR VALORES
                lyCant.setVisibility(View.VISIBLE);
                tvlin.setVisibility(View.VISIBLE);
                tvsunlin.setVisibility(View.VISIBLE);
                tvcodigo.setVisibility(View.VISIBLE);
                tvprese.setVisibility(View.VISIBLE);
                tvdescripcion.setVisibility(View.VISIBLE);
                tvlin.setText(String.valueOf(obj.getiLinea()));
                if (obj.getiLinea()%2 == 0){
                    tvlin.setBackgroundResource(R.color.amarillo);
                    tvsunlin.setBackgroundResource(R.color.amarillo);
                    tvlb1.setBackgroundResource(R.color.amarillo);
                }else{
                    tvlin.setBackgroundResource(R.color.azul2);
                    tvsunlin.setBackgroundResource(R.color.azul2);
                    tvlb1.setBackgroundResource(R.color.azul2);
                }
                tvsunlin.setText(String.valueOf(obj.getiSubLin()));
                tvcodigo.setText(obj.getcCodigo());
                tvprese.setText(String.valueOf(obj.getiMas()));
                tvdescripcion.setText(obj.getcDescripcion());
                ettxt.setText(String.valueOf(obj.getdCantidad()));
                // Captured as finals for the gallery listener below.
                final String cArt = obj.getcCodigo();
                final Integer iPres = obj.getiMas();
                tvcantidad.setText(String.valueOf(obj.getdCantidad()));
                tvUndventa.setText(obj.getcTipoCant());
                // FIN ASIGNAR VALORES

                // Ruta de imagen:
                if(plSimple == true){
                    // The listener below is still attached, but the hidden button cannot be
                    // tapped.
                    ImgBtnar.setVisibility(View.GONE);
                }
                else{
                    String cRuta = MdShared.FormaPathIMG(vi.getContext());
                    // Nombre de Imagen:
                    String cImagen = obj.getcImg();
                    // An empty name falls back to "no.jpg", here in the article image folder from
                    // FormaPathIMG rather than the group folder.
                    if(cImagen == null || (cImagen.trim()).equals("")) cImagen = "no.jpg";
                    else cImagen = obj.getcImg().trim();
                    File ofile = new File(cRuta + cImagen);
                    if (ofile.exists()){
                        float nsize = ofile.length()/1024.0f/1024.0f;
                        if(nsize > 0.90)
                            ImgBtnar.setImageResource(R.drawable.no);
                        else{
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            ImgBtnar.setImageBitmap(BitmapFactory.decodeFile(ofile.getAbsolutePath(), options));
                        }
                    }
                    else
                        ImgBtnar.setImageResource(R.drawable.no);
                }

                // Fin Imagen
                // Evento para pulsar las demas imagenes:
                ImgBtnar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Opens the gallery for the article, with its code under "ARTICULOS" and
                        // its presentation under "Presentacion".
                        Intent iGalArt = new Intent(v.getContext(), FrmGaleria.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ARTICULOS", cArt);
                        bundle.putInt("Presentacion", iPres);

                        iGalArt.putExtras(bundle);
                        activity.startActivity(iGalArt);
                    }
                });
            }
            // Selectable block: the same line fields plus plus, minus and clear buttons that
            // report to modLinea.
            if (plAgPromLinSelec == true){
                TextView tvlin = (TextView) vi.findViewById(R.id.tvlin);
                TextView tvsunlin = (TextView) vi.findViewById(R.id.tvsunlin);
                TextView tvcodigo = (TextView) vi.findViewById(R.id.tvcodigo);
                TextView tvprese = (TextView) vi.findViewById(R.id.tvprese);
                TextView tvdescripcion = (TextView) vi.findViewById(R.id.tvdescripcion);
                LinearLayout lyBotones = (LinearLayout) vi.findViewById(R.id.lyBotones);
                Button btnBorrar = (Button) vi.findViewById(R.id.btnBorrar);
                ImageButton ImgBtnar = (ImageButton) vi.findViewById(R.id.imagen);
                final AgruPromLin obj = arrAgPromLin.get(position);
                // VALORES
                Button btnmas = (Button) vi.findViewById(R.id.btnmas);
                Button btnmenos = (Button) vi.findViewById(R.id.btnmenos);
                btnBorrar.setVisibility(View.VISIBLE);
                lyBotones.setVisibility(View.VISIBLE);
                tvlin.setVisibility(View.VISIBLE);
                tvsunlin.setVisibility(View.VISIBLE);
                tvcodigo.setVisibility(View.VISIBLE);
                tvprese.setVisibility(View.VISIBLE);
                tvdescripcion.setVisibility(View.VISIBLE);
                tvlin.setText(String.valueOf(obj.getiLinea()));

                tvsunlin.setText(String.valueOf(obj.getiSubLin()));
                tvcodigo.setText(obj.getcCodigo());
                tvprese.setText(String.valueOf(obj.getiMas()));
                tvdescripcion.setText(obj.getcDescripcion());
                ettxt.setText(String.valueOf(obj.getdCantidad()));

                // FIN VALORES
                final String cArt = obj.getcCodigo();
                // Same view as layout above; a final copy is needed because the anonymous
                // listeners can only capture final locals.
                final LinearLayout lyfondo= (LinearLayout) vi.findViewById(R.id.lyfondo);
                // Listeners are attached again on every getView, so a recycled row uses this
                // call's position and ettxt, not those of the row it showed before.
                btnmas.setOnClickListener(new View.OnClickListener() {
                    @Override
                        public void onClick(View v) {
                        // An empty or unreadable field counts as 0. "2.0" becomes 3.0, shown as
                        // "3.0".
                        float nCant = 1;
                        try {
                            nCant = (Float.parseFloat(ettxt.getText().toString()) + 1);
                        } catch (NumberFormatException e) {
                        }
                        if(nCant > 0)
                            lyfondo.setBackgroundResource(R.drawable.degradado_azulclaro);

                        ettxt.setText(String.valueOf(nCant));
                        modLinea.sumarLinea(nCant,position);
                    }
                });
                btnmenos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Decrements stop only at exactly 0: "0.0" stays 0, but restarLinea is
                        // still called. At 0 the row goes back to red for "O" lines and green
                        // otherwise; above 0 it keeps its colour. An empty or unreadable field
                        // counts as 0.
                        float nCant = 0;
                        try {
                            nCant = Float.parseFloat(ettxt.getText().toString());
                        } catch (NumberFormatException e) {
                        }
                        if(nCant != 0)
                            nCant = nCant - 1;
                        if(nCant == 0){
                            if(arrAgPromLin.get(position).getcTipoLinea().trim().equals("O"))
                                lyfondo.setBackgroundResource(R.drawable.degradado_rojoclaro);
                            else
                                lyfondo.setBackgroundResource(R.drawable.degradado_verdeclaro);
                        }
                        ettxt.setText(String.valueOf(nCant));
                        modLinea.restarLinea(nCant,position);
                    }
                });
                btnBorrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing sets the field to "0.0" and reports 0 through restarLinea, the
                        // result of pressing minus down to zero but in one step.
                        ettxt.setText("0.0");
                        if(arrAgPromLin.get(position).getcTipoLinea().trim().equals("O"))
                            lyfondo.setBackgroundResource(R.drawable.degradado_rojoclaro);
                        else
                            lyfondo.setBackgroundResource(R.drawable.degradado_verdeclaro);
                        modLinea.restarLinea(0,position);
                    }
                });
                final Integer iPres = obj.getiMas();
                // The starting colour comes from the stored quantity: blue when it is non-zero;
                // when it is zero, red for "O" lines and green for others. This replaces the
                // background set at the top of getView.
                if (obj.getdCantidad() != 0)
                    layout.setBackgroundResource(R.drawable.degradado_azulclaro);
                else{
                    if(arrAgPromLin != null){
                        if(arrAgPromLin.get(position).getcTipoLinea().trim().equals("O"))
                            layout.setBackgroundResource(R.drawable.degradado_rojoclaro);
                        else
                            layout.setBackgroundResource(R.drawable.degradado_verdeclaro);
                    }
                }
                // Ruta de imagen:
                if(plSimple == true){
                    ImgBtnar.setVisibility(View.GONE);
                }
                else{
                    // Same image lookup and size limit as in plain line mode.
                    String cRuta = MdShared.FormaPathIMG(vi.getContext());
                    // Nombre de Imagen:
                    String cImagen = obj.getcImg();
                    if(cImagen == null || (cImagen.trim()).equals("")) cImagen = "no.jpg";
                    else cImagen = obj.getcImg().trim();
                    File ofile = new File(cRuta + cImagen);
                    if (ofile.exists()){
                        float nsize = ofile.length()/1024.0f/1024.0f;
                        if(nsize > 0.90)
                            ImgBtnar.setImageResource(R.drawable.no);
                        else{
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            ImgBtnar.setImageBitmap(BitmapFactory.decodeFile(ofile.getAbsolutePath(), options));
                        }
                    }
                    else
                        ImgBtnar.setImageResource(R.drawable.no);
                }

                // Fin Imagen
                // Evento para pulsar las demas imagenes:
                ImgBtnar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent iGalArt = new Intent(v.getContext(), FrmGaleria.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ARTICULOS", cArt);
                        bundle.putInt("Presentacion", iPres);

                        iGalArt.putExtras(bundle);
                        activity.startActivity(iGalArt);
                    }
                });

            }
            // Info block: a compact summary of a line in the group layout.
            if (plInfo == true){
                TextView tvCodProm = (TextView) vi.findViewById(R.id.tvCodProm); // title
                TextView tvDescripcion = (TextView) vi.findViewById(R.id.tvdescripcion);
                TextView tvDFecha = (TextView) vi.findViewById(R.id.tvdfecha);
                TextView tvTexto85 = (TextView) vi.findViewById(R.id.textView85);
                TextView tvHFecha = (TextView) vi.findViewById(R.id.tvhfecha);
                TextView tvPorcPE = (TextView) vi.findViewById(R.id.tvPorcPE);
                final AgruPromLin oAgProm = arrAgPromLin.get(position);
                int nlinea = oAgProm.getiLinea();
                tvCodProm.setText(nlinea + "/" + oAgProm.getiSubLin());
                tvDescripcion.setText(oAgProm.getcTipoCod() +"\n"+ oAgProm.getcCodigo().trim() +"\n"+  oAgProm.getcDescripcion());
                // Every line gets the grey gradient whatever its type, replacing the red set at
                // the top for "O" lines.
                if(oAgProm.getcTipoLinea().trim().equals("V"))
                    layout.setBackgroundResource(R.drawable.degradado_grisfin);
                else
                    layout.setBackgroundResource(R.drawable.degradado_grisfin);
            }
        }catch (Exception e) {
            // Binding errors end here, so a row can be left partly filled while the list keeps
            // working.
            Toast.makeText(activity,"Error (AdaptadorAgruProm)", Toast.LENGTH_SHORT).show();
        }
        return vi;
    }
    /**
     * Returns the file name of the group's default image (fcAgImgPredet = 1) from AGIMG, taking
     * the first row if several match; returns "" when none match or the query fails, including
     * when db was never opened.
     */
    public String ImagenAgru(String cCodAgru){
        String cImagen = "";
        try {
            String cSQL = "SELECT fcAgImgFich FROM AGIMG where fcAgImgCod = ? and fcAgImgPredet = 1";
            Cursor c = db.rawQuery(cSQL, new String[]{cCodAgru});
            String cFich = "";
            // With no row, cFich stays "" and the caller falls back to "no.jpg".
            if (c.moveToFirst()) {
                cFich = c.getString(0);
            }
            c.close();
            cImagen = cFich;
        }
        catch(Exception e){
        }
        return cImagen;
    }
    /**
     * Opens the writable database through GestorBD and keeps both objects for ImagenAgru; on
     * failure it shows the exception message as a long toast and returns false, leaving db null.
     */
    public boolean AbrirBD(){
        try {
            myBDAdapter = new GestorBD(activity);
            db = myBDAdapter.getWritableDatabase();
            return true;
        }
        catch(Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
}
