/*
 * Robolectric tests for the gallery screen. Each test writes PNG files into the app's image
 * folders and inserts image rows through GestorBD. It then opens FrmGaleria with an Intent naming
 * either a grouping ("CodigoAgru") or an article and presentation ("ARTICULOS", "Presentacion").
 * The checks cover the GridView items, their decoded bitmap widths and the detail Intent that a
 * tap starts.
 */
package fendania.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import fendania.bbdd.GestorBD;
import fendania.beans.ImageItemCarousel;
import fendania.beans.MdShared;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrmGaleriaTest {
    Context ctx = RuntimeEnvironment.getApplication();

    private GridView abrir(Intent i) {
        // setup() drives the activity through create, start and resume. Idling the main looper
        // then runs any work posted during setup, so the grid is filled before it is read.
        FrmGaleria a = Robolectric.buildActivity(FrmGaleria.class, i.setClass(ctx, FrmGaleria.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(R.id.gridView1);
    }

    private static ImageItemCarousel item(GridView g, int p) { return (ImageItemCarousel) g.getItemAtPosition(p); }

    private void insert(String tabla, Object... kv) {
        ContentValues cv = new ContentValues();
        // Arguments come in column/value pairs, and each value is stored as a String, so 0 becomes
        // "0". An odd count fails on kv[i + 1] with an index error.
        for (int i = 0; i < kv.length; i += 2) cv.put((String) kv[i], String.valueOf(kv[i + 1]));
        new GestorBD(ctx).getWritableDatabase().insert(tabla, null, cv);
    }

    /** A 40x40 PNG, decoded at half size (20) by the gallery; the placeholder is 32 wide. */
    private static String png(String dir, String name) throws Exception {
        new File(dir).mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f.getAbsolutePath();
    }

    @Test public void galeriaAgrupacion() throws Exception {
        String ruta = png(MdShared.FormaPathIMGAGR(ctx), "g1.png");
        // The grouping code contains a quote, and the first file name carries trailing spaces that
        // the assertions expect trimmed away.
        insert("AGIMG", "fcAgImgCod", "O'AG", "fcAgImgFich", "g1.png  ", "fcAgImgPredet", 0);
        // This row has no file on disk. The AG2 row below belongs to another grouping and must not
        // be listed, which gives the count of 2.
        insert("AGIMG", "fcAgImgCod", "O'AG", "fcAgImgFich", "falta.png", "fcAgImgPredet", 1);
        insert("AGIMG", "fcAgImgCod", "AG2", "fcAgImgFich", "otra.png", "fcAgImgPredet", 1);
        GridView g = abrir(new Intent().putExtra("CodigoAgru", "O'AG"));
        assertEquals(2, g.getCount());
        assertEquals("g1.png", item(g, 0).getTitle());
        assertEquals(ruta, item(g, 0).getFichero());
        assertEquals(20, item(g, 0).getImage().getWidth());
        assertEquals("falta.png", item(g, 1).getTitle());
        // With no file, the item has an empty path and the 32-wide placeholder instead of a
        // 20-wide decoded image.
        assertEquals("", item(g, 1).getFichero());
        assertEquals(32, item(g, 1).getImage().getWidth());
        // The first child row's text view shows the same trimmed title.
        assertEquals("g1.png", ((TextView) g.getChildAt(0).findViewById(R.id.text)).getText().toString());

        // A click at position 0 must start the detail screen with that item's title and full file
        // path as extras.
        g.performItemClick(g.getChildAt(0), 0, 0);
        // The activity is reached through the grid's context, which is the FrmGaleria instance
        // built in abrir.
        Intent i = shadowOf((FrmGaleria) g.getContext()).getNextStartedActivity();
        assertEquals(FrmArtiGaleriaDetalle.class.getName(), i.getComponent().getClassName());
        assertEquals("g1.png", i.getStringExtra("title"));
        assertEquals(ruta, i.getStringExtra("fichero"));
    }

    @Test public void galeriaArticulo() throws Exception {
        String ruta = png(MdShared.FormaPathIMG(ctx), "a.png");
        insert("ARTIMG", "fcArtImgCod", "ART1", "fiArtImgPrese", 2, "fcArtImgFich", "a.png", "fcArtImgPredet", "1");
        // Only presentation 2 is requested, so this presentation-3 row is left out and the count
        // is 1.
        insert("ARTIMG", "fcArtImgCod", "ART1", "fiArtImgPrese", 3, "fcArtImgFich", "b.png", "fcArtImgPredet", "1");
        GridView g = abrir(new Intent().putExtra("ARTICULOS", "ART1").putExtra("Presentacion", 2));
        assertEquals(1, g.getCount());
        assertEquals("a.png", item(g, 0).getTitle());
        assertEquals(ruta, item(g, 0).getFichero());

        // No image rows: one placeholder titled with the code.
        g = abrir(new Intent().putExtra("ARTICULOS", "ART9").putExtra("Presentacion", 2));
        assertEquals(1, g.getCount());
        assertEquals("ART9", item(g, 0).getTitle());
        assertEquals("", item(g, 0).getFichero());
        assertEquals(32, item(g, 0).getImage().getWidth());
    }
}
