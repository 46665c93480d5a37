/*
 * Exercises AdaptadorAgruProm in each of its constructor forms (grouping rows, read-only lines,
 * selectable lines and info rows), plus AdaptadorImgLot, under Robolectric with native graphics so
 * that real PNG files decode. A bare Host activity supplies the ListView parent and records every
 * ModificaLinea callback. Helpers write test images into the folders MdShared names, and write
 * AGIMG rows into the database through GestorBD. Rows are built straight from getView, and
 * assertions read their texts, visibilities, background colours and drawable widths, where 20
 * means the file loaded and 32 means the placeholder.
 */
package fendania.adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fendania.app.FrmGaleria;
import fendania.app.R;
import fendania.bbdd.GestorBD;
import fendania.beans.AgruPromLin;
import fendania.beans.AgruPromocional;
import fendania.beans.Combo;
import fendania.beans.MdShared;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdaptadorAgruPromTest {
    /**
     * Exact ARGB values that the lyfondo background of selectable rows must take. A colour change
     * in the adapter must be mirrored here.
     */
    static final int AZUL = 0xFFBBDEFB, VERDE = 0xFFC8E6C9, ROJO = 0xFFFFCDD2;

    /**
     * Each callback is logged as sign, quantity, '@' and position, so sumarLinea(2.0f, 0) becomes
     * "+2.0@0" and a test can compare the whole call order at once.
     */
    public static class Host extends Activity implements AdaptadorAgruProm.ModificaLinea {
        ListView lv;
        List<String> calls = new ArrayList<>();
        @Override protected void onCreate(Bundle b) {
            super.onCreate(b);
            lv = new ListView(this);
            setContentView(lv);
        }
        public void sumarLinea(float n, int p) { calls.add("+" + n + "@" + p); }
        public void restarLinea(float n, int p) { calls.add("-" + n + "@" + p); }
    }

    Host host;

    /**
     * A fresh Host per test, run through setup() so that onCreate has built lv and the call log
     * starts empty.
     */
    @Before public void setUp() { host = Robolectric.buildActivity(Host.class).setup().get(); }

    /**
     * Setting the adapter first gives getView a real parent. A null convertView makes each call
     * inflate a new row.
     */
    private View row(BaseAdapter a, int p) {
        host.lv.setAdapter(a);
        return a.getView(p, null, host.lv);
    }

    private static String txt(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    private static int vis(View v, int id) { return v.findViewById(id).getVisibility(); }

    /**
     * Row backgrounds are either a ColorDrawable or a GradientDrawable; any other kind fails the
     * cast and so fails the test.
     */
    private static int bg(View v) {
        Drawable d = v.getBackground();
        return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : ((GradientDrawable) d).getColor().getDefaultColor();
    }

    /** 20 for the 40x40 test image decoded at half size, 32 for the placeholder. */
    private static int ancho(View v, int id) { return ((ImageView) v.findViewById(id)).getDrawable().getIntrinsicWidth(); }

    /** A 40x40 PNG in folder dir, padded with zero bytes up to size bytes when size > 0. */
    static void png(String dir, String name, long size) throws Exception {
        // mkdirs creates the MdShared folder when needed and has no effect when it already exists.
        new File(dir).mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // Padding only lengthens the file: bajo.png still decodes to width 20 in
        // limiteTamanoImagen, so file size alone decides when the placeholder appears.
        if (size > 0) try (RandomAccessFile r = new RandomAccessFile(f, "rw")) { r.setLength(size); }
    }

    private void agimg(String cod, String fich) {
        ContentValues cv = new ContentValues();
        cv.put("fcAgImgCod", cod);
        cv.put("fcAgImgFich", fich);
        cv.put("fcAgImgPredet", "1");
        // Written through the app's own GestorBD so the adapter's image lookup sees the row;
        // fcAgImgPredet is always "1" here.
        new GestorBD(host).getWritableDatabase().insert("AGIMG", null, cv);
    }

    private static AgruPromocional agru(String cod, String lFecha, float pe) {
        // Start and end come as yyyyMMdd strings that the row shows as dd/MM/yyyy, and lFecha
        // decides whether they show at all.
        return new AgruPromocional(1, cod, "Nombre " + cod, lFecha, "20240105", "20241231", pe);
    }

    private static AgruPromLin lin(int linea, String tipoLinea, String img, float cant) {
        // Line and sub-line share the number, presentation is 2 and the code is ART plus the
        // number, so every row text follows from linea alone.
        return new AgruPromLin(linea, "AG1", linea, 1, 2, "ART" + linea, "Desc " + linea, "UND", tipoLinea, "A", img, cant, 0f);
    }

    @Test public void agrupaciones() throws Exception {
        png(MdShared.FormaPathIMGAGR(host), "ag1.png", 0);
        // The stored name has trailing spaces yet the image still loads, so the adapter trims it.
        agimg("AG1", "ag1.png   ");
        // Row 0 has lFecha "1" and 12.5. Row 1 has " 0 " and 0, and both its date views and its
        // percentage views end up gone.
        AdaptadorAgruProm a = new AdaptadorAgruProm(host, new ArrayList<>(Arrays.asList(agru("AG1", "1", 12.5f), agru("AG2", " 0 ", 0f))));
        View v = row(a, 0);
        assertEquals("AG1", txt(v, R.id.tvCodProm));
        assertEquals("Nombre AG1", txt(v, R.id.tvdescripcion));
        assertEquals("05/01/2024", txt(v, R.id.tvdfecha));
        assertEquals("31/12/2024", txt(v, R.id.tvhfecha));
        assertEquals(View.VISIBLE, vis(v, R.id.textView85));
        assertEquals("Prom.Ext: 12.5%", txt(v, R.id.tvPorcPE));
        assertEquals(20, ancho(v, R.id.imagen));
        // Tapping the image opens FrmGaleria keyed by the grouping code.
        v.findViewById(R.id.imagen).performClick();
        Intent i = shadowOf(host).getNextStartedActivity();
        assertEquals(FrmGaleria.class.getName(), i.getComponent().getClassName());
        assertEquals("AG1", i.getStringExtra("CodigoAgru"));

        // No date range, no external percentage, no image row; a recycled dated row is hidden again.
        View w = a.getView(1, v, host.lv);
        for (int id : new int[]{R.id.tvdfecha, R.id.textView85, R.id.tvhfecha, R.id.tvPorcPE})
            assertEquals(View.GONE, vis(w, id));
        assertEquals(32, ancho(w, R.id.imagen));
        // Recycling in the other direction shows tvdfecha again, so both states are set on every
        // bind.
        assertEquals(View.VISIBLE, vis(a.getView(0, w, host.lv), R.id.tvdfecha));
        // No toast means neither row took the error path.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test public void fechaCortaMuestraError() {
        // The start date has seven characters. getView must survive it and report through a toast
        // instead of throwing.
        AgruPromocional p = new AgruPromocional(1, "AG1", "N", "1", "2024010", "20241231", 0f);
        row(new AdaptadorAgruProm(host, new ArrayList<>(Arrays.asList(p))), 0);
        assertEquals("Error (AdaptadorAgruProm)", ShadowToast.getTextOfLatestToast());
    }

    @Test public void limiteTamanoImagen() throws Exception {
        // 0.89 MiB is 933232 bytes and 0.91 MiB is 954204 bytes, so the size limit lies between
        // them. FALTA points at a file that is never written.
        String dir = MdShared.FormaPathIMGAGR(host);
        png(dir, "bajo.png", (long) (0.89 * 1024 * 1024));
        png(dir, "alto.png", (long) (0.91 * 1024 * 1024));
        agimg("BAJO", "bajo.png");
        agimg("ALTO", "alto.png");
        agimg("FALTA", "falta.png");
        AdaptadorAgruProm a = new AdaptadorAgruProm(host, new ArrayList<>(Arrays.asList(agru("BAJO", "0", 0), agru("ALTO", "0", 0), agru("FALTA", "0", 0))));
        assertEquals(20, ancho(row(a, 0), R.id.imagen));
        // Over the limit the placeholder is used, even though the file exists and is a valid
        // image.
        assertEquals(32, ancho(row(a, 1), R.id.imagen));
        assertEquals(32, ancho(row(a, 2), R.id.imagen));
    }

    @Test public void lineasSoloLectura() throws Exception {
        // Article images come from FormaPathIMG, a different folder from the one grouping images
        // use.
        png(MdShared.FormaPathIMG(host), "art.png", 0);
        ArrayList<AgruPromLin> l = new ArrayList<>(Arrays.asList(lin(1, "V", " art.png ", 2f), lin(2, "V", "", 0f)));
        // With both flags false there are no quantity buttons and no delete button, and the image
        // shows.
        AdaptadorAgruProm a = new AdaptadorAgruProm(host, l, false, false);
        View v = row(a, 0);
        assertEquals("1", txt(v, R.id.tvlin));
        assertEquals("1", txt(v, R.id.tvsunlin));
        assertEquals("ART1", txt(v, R.id.tvcodigo));
        assertEquals("2", txt(v, R.id.tvprese));
        assertEquals("Desc 1", txt(v, R.id.tvdescripcion));
        assertEquals("2.0", txt(v, R.id.tvcantidad));
        assertEquals("UND", txt(v, R.id.tvUndventa));
        for (int id : new int[]{R.id.lyBotones, R.id.btnBorrar}) assertEquals(View.GONE, vis(v, id));
        // The tvlin and tvbarra1 colours are pinned as exact ARGB values. The second line has no
        // image and quantity 0.
        assertEquals(0xFF64B5F6, bg(v.findViewById(R.id.tvlin)));
        assertEquals(0xFFFFEB3B, bg(row(a, 1).findViewById(R.id.tvbarra1)));
        assertEquals(20, ancho(v, R.id.imagen));
        // For a line, the gallery gets the article code and presentation instead of a grouping
        // code.
        v.findViewById(R.id.imagen).performClick();
        Intent i = shadowOf(host).getNextStartedActivity();
        assertEquals(FrmGaleria.class.getName(), i.getComponent().getClassName());
        assertEquals("ART1", i.getStringExtra("ARTICULOS"));
        assertEquals(2, i.getIntExtra("Presentacion", -1));

        // With the first flag true, the same line hides its image view.
        assertEquals(View.GONE, vis(row(new AdaptadorAgruProm(host, l, true, false), 0), R.id.imagen));
    }

    @Test public void lineasSeleccionables() throws Exception {
        png(MdShared.FormaPathIMG(host), "art.png", 0);
        // The image name is padded, and the quantity starts at 0, which paints the background
        // VERDE.
        AdaptadorAgruProm a = new AdaptadorAgruProm(host, new ArrayList<>(Arrays.asList(lin(1, "V", "art.png   ", 0f))), false);
        View v = row(a, 0);
        View fondo = v.findViewById(R.id.lyfondo);
        assertEquals(20, ancho(v, R.id.imagen)); // padded name is trimmed
        assertEquals(VERDE, bg(fondo));
        for (int id : new int[]{R.id.lyBotones, R.id.btnBorrar}) assertEquals(View.VISIBLE, vis(v, id));
        // Each callback carries the quantity after the change, not the step: two taps give +1.0
        // and then +2.0.
        v.findViewById(R.id.btnmas).performClick();
        v.findViewById(R.id.btnmas).performClick();
        assertEquals("2.0", txt(v, R.id.etCant));
        assertEquals(AZUL, bg(fondo));
        v.findViewById(R.id.btnmenos).performClick();
        assertEquals("1.0", txt(v, R.id.etCant));
        assertEquals(AZUL, bg(fondo));
        // Delete sets the quantity to 0 and reports it through restarLinea as -0.0.
        v.findViewById(R.id.btnBorrar).performClick();
        assertEquals("0.0", txt(v, R.id.etCant));
        assertEquals(VERDE, bg(fondo));
        assertEquals(Arrays.asList("+1.0@0", "+2.0@0", "-1.0@0", "-0.0@0"), host.calls);
    }

    @Test public void seleccionablesCeroYColores() {
        // "O " with a trailing space acts as "O". At quantity 0 an O line is ROJO while a V line
        // is VERDE, and any quantity above 0 is AZUL.
        ArrayList<AgruPromLin> l = new ArrayList<>(Arrays.asList(lin(1, "O ", "", 1f), lin(2, "O", "", 0f), lin(3, "V", "", 0f)));
        AdaptadorAgruProm a = new AdaptadorAgruProm(host, l, true);
        View v = row(a, 0);
        assertEquals(AZUL, bg(v.findViewById(R.id.lyfondo)));
        assertEquals(ROJO, bg(row(a, 1).findViewById(R.id.lyfondo)));
        assertEquals(VERDE, bg(row(a, 2).findViewById(R.id.lyfondo)));
        v.findViewById(R.id.btnmenos).performClick();
        assertEquals(ROJO, bg(v.findViewById(R.id.lyfondo)));
        // Minus at 0 stays at 0.0 but still calls restarLinea.
        v.findViewById(R.id.btnmenos).performClick();
        assertEquals("0.0", txt(v, R.id.etCant));
        v.findViewById(R.id.btnmas).performClick();
        // After plus and then delete, the O line returns to ROJO, not VERDE.
        v.findViewById(R.id.btnBorrar).performClick();
        assertEquals(ROJO, bg(v.findViewById(R.id.lyfondo)));
        assertEquals(Arrays.asList("-0.0@0", "-0.0@0", "+1.0@0", "-0.0@0"), host.calls);
    }

    @Test public void cantidadVaciaOIlegibleCuentaComoCero() {
        View v = row(new AdaptadorAgruProm(host, new ArrayList<>(Arrays.asList(lin(1, "V", "", 2f))), true), 0);
        TextView et = v.findViewById(R.id.etCant);
        // Empty text counts as 0, so plus gives 1.0.
        et.setText("");
        v.findViewById(R.id.btnmas).performClick();
        assertEquals("1.0", et.getText().toString());
        // Unparsable text also counts as 0, and minus stops at 0.0 instead of reaching -1.
        et.setText("x");
        v.findViewById(R.id.btnmenos).performClick();
        assertEquals("0.0", et.getText().toString());
        assertEquals(Arrays.asList("+1.0@0", "-0.0@0"), host.calls);
    }

    @Test public void info() {
        AgruPromLin p = new AgruPromLin(1, "AG1", 3, 2, 1, " ART3  ", "Desc", "UND", "V", "ART", "", 0f, 0f);
        // This five-argument form builds info rows, with no textView85 and a fixed background
        // colour.
        View v = row(new AdaptadorAgruProm(host, new ArrayList<>(Arrays.asList(p)), true, "", ""), 0);
        assertEquals("3/2", txt(v, R.id.tvCodProm));
        assertEquals("ART\nART3\nDesc", txt(v, R.id.tvdescripcion));
        assertEquals(View.GONE, vis(v, R.id.textView85));
        assertEquals(0xFFE0E0E0, bg(v.findViewById(R.id.lyfondo)));
    }

    @Test public void imagenesLote() throws Exception {
        png(MdShared.FormaPathIMGLOT(host), "lot.png", 0);
        // Lot images come from FormaPathIMGLOT. Names are trimmed, and a missing file falls back
        // to the placeholder.
        AdaptadorImgLot a = new AdaptadorImgLot(host, new ArrayList<>(Arrays.asList(new Combo("1", " lot.png "), new Combo("2", "no.jpg "))));
        assertEquals(20, ancho(row(a, 0), R.id.imagenLot));
        assertEquals(32, ancho(row(a, 1), R.id.imagenLot));
    }
}
