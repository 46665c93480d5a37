/*
 * Robolectric tests for the promotions catalogue FrmPromCata, its image detail screen
 * FrmArtiGaleriaDetalle and the Fin and back paths through the screens that lead there. Lots come
 * from LOTESPROM in the general list, or from TMPLOTPROM when a client is given. Each lot becomes
 * one carousel page whose ListView shows its LPIMG images. The helpers seed SQLite through
 * GestorBD, write small PNGs and reach each next screen by clicking a button, then building the
 * Intent that click started. Preferences live in the "parametros" file, which the Fin test fills
 * and then expects cleared.
 */
package fendania.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import fendania.bbdd.GestorBD;
import fendania.beans.Combo;
import fendania.beans.MdShared;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrmPromCataTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Splitting on single spaces yields 19 preference keys. The Fin path from the main catalogue
     * must remove every one of them.
     */
    private static final String[] KEYS = ("division familiaArt subfamiliaArt Filtro SubFiltro posiArt divCata famCata"
            + " subfCata posiCata ventacata Familia Subfamilia ArtiBusca Grupo Seccion Fabricante Marca rbOpcion").split(" ");

    @Test
    public void generalListShowsOnePagePerLotWithItsImages() throws Exception {
        // Lot 42 has two images, flagged '1' and '0'; lot 7 has none. Only a.png is written to
        // disk.
        sql("INSERT INTO LOTESPROM VALUES (42,'Lote A'),(7,'Lote B')",
                "INSERT INTO LPIMG VALUES (42,1,'1','a.png'),(42,2,'0','b.png')");
        png(MdShared.FormaPathIMGLOT(ctx) + "a.png");
        prefs().edit().putBoolean("siCata", true).commit();
        ViewGroup pages = pages(start(new Intent(ctx, FrmPromCata.class).putExtra("Cliente", "")));
        // Pages follow the insertion order of the lots: 42, then 7. Codes are zero-padded to six
        // digits.
        assertEquals(2, pages.getChildCount());
        View p0 = pages.getChildAt(0), p1 = pages.getChildAt(1);
        assertEquals("000042", text(p0, R.id.tvCod));
        assertEquals("Lote A", text(p0, R.id.tvCab));
        assertEquals("000007", text(p1, R.id.tvCod));
        // The first page hides "anterior" and the last hides "siguiente". With a client of "" the
        // ok button stays hidden.
        assertEquals(View.GONE, p0.findViewById(R.id.anterior).getVisibility());
        assertEquals(View.VISIBLE, p0.findViewById(R.id.siguiente).getVisibility());
        assertEquals(View.VISIBLE, p1.findViewById(R.id.anterior).getVisibility());
        assertEquals(View.GONE, p1.findViewById(R.id.siguiente).getVisibility());
        assertEquals(View.GONE, p0.findViewById(R.id.btok).getVisibility());
        // LPIMG's 42 matches the page's "000042"; the file is read from FormaPathIMGLOT at half size.
        assertEquals("[a.png, b.png]", names(p0));
        // The PNG helper writes 8x8, so the half-size list image is 4 wide.
        assertEquals(4, ((BitmapDrawable) row(p0, 0).getDrawable()).getBitmap().getWidth());
        // A lot without images shows the placeholder.
        assertEquals("[no.jpg]", names(p1));
        assertEquals(R.drawable.no, shadowOf(row(p1, 0).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void clientListKeepsOnlyLotsWithADefaultImage() throws Exception {
        // Lot 5's only image has flag '0' and lot 6 has none, so only lot 42, which has a '1'
        // image, yields a page. Its header comes from TMPLOTPROM ("Cli A"), not LOTESPROM.
        sql("INSERT INTO LOTESPROM VALUES (5,'Lote B'),(42,'Lote A'),(6,'Lote C')",
                "INSERT INTO TMPLOTPROM VALUES (5,'Cli B'),(42,'Cli A'),(6,'Cli C')",
                "INSERT INTO LPIMG VALUES (5,1,'0','b.png'),(42,1,'1','a.png')");
        ViewGroup pages = pages(start(new Intent(ctx, FrmPromCata.class).putExtra("Cliente", "C1")));
        assertEquals(1, pages.getChildCount());
        View p = pages.getChildAt(0);
        assertEquals("000042", text(p, R.id.tvCod));
        assertEquals("Cli A", text(p, R.id.tvCab));
        assertEquals("[a.png]", names(p));
        // With a client given, the ok button is shown.
        assertEquals(View.VISIBLE, p.findViewById(R.id.btok).getVisibility());
    }

    @Test
    public void imageRowWithoutDefaultFlagKeepsItsLotAndAFailedLoadShowsNoPage() throws Exception {
        // A NULL default flag still keeps the lot in the general list.
        sql("INSERT INTO LOTESPROM VALUES (9,'Lote C')", "INSERT INTO LPIMG VALUES (9,1,NULL,'c.png')");
        Intent i = new Intent(ctx, FrmPromCata.class).putExtra("Cliente", "");
        View p = pages(start(i)).getChildAt(0);
        assertEquals("000009", text(p, R.id.tvCod));
        assertEquals("[c.png]", names(p));
        // Once the table is gone, loading fails. The screen shows no page and a toast carrying the
        // SQLite "no such table" message.
        sql("DROP TABLE LPIMG");
        assertEquals(0, pages(start(i)).getChildCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no such table"));
    }

    @Test
    public void finFromSearchClosesPromotionsCatalogueAndSearch() throws Exception {
        // Extras that let the article search screen start; their values play no part in the
        // assertions.
        Intent i = new Intent(ctx, FrmConArtVenta.class).putExtra("agevar", "0".repeat(40)).putExtra("decican", 2)
                .putExtra("tipo", "Pedido").putExtra("proveedor", "").putExtra("presentaciones", "")
                .putExtra("clave", "").putExtra("filtroOFE", "");
        // The chain goes from search, through button1 to the catalogue, then through
        // btnPromociones to promotions. Fin there must finish all three.
        Activity search = start(i);
        Activity cata = next(search, R.id.button1);
        Activity prom = next(cata, R.id.btnPromociones);
        prom.findViewById(R.id.btnFin).performClick();
        assertTrue(prom.isFinishing());
        assertTrue(cata.isFinishing());
        assertTrue(search.isFinishing());
    }

    @Test
    public void finFromMainCatalogueClosesItsScreensAndClearsTheKeys() throws Exception {
        // "filtros" left true by an earlier search; FrmGridViewCata's entry must reset it.
        SharedPreferences.Editor e = prefs().edit().putBoolean("filtros", true).putBoolean("shCodigo", true);
        for (String k : KEYS) e.putInt(k, 1);
        e.commit();
        // mainPath goes start, catalogue, articles, promotions. Fin must finish the last three but
        // leave the start screen open.
        Activity[] a = mainPath();
        a[3].findViewById(R.id.btnFin).performClick();
        assertFalse(a[0].isFinishing());
        for (int n = 1; n < 4; n++) assertTrue(a[n].isFinishing());
        for (String k : KEYS) assertFalse(k, prefs().contains(k));
        // shCodigo is not among KEYS, so it survives the clearing.
        assertTrue(prefs().getBoolean("shCodigo", false));
    }

    @Test
    public void backClosesOnlyThePromotionsAndKeepsThePreferences() throws Exception {
        prefs().edit().putInt("divCata", 3).commit();
        Activity[] a = mainPath();
        // Back finishes only the promotions screen, and divCata keeps its value 3.
        a[3].onBackPressed();
        assertTrue(a[3].isFinishing());
        assertFalse(a[1].isFinishing() || a[2].isFinishing());
        assertEquals(3, prefs().getInt("divCata", 0));
    }

    @Test
    public void galleryDetailShowsTheGivenFile() throws Exception {
        File f = png(ctx.getFilesDir() + "/x.png");
        Activity d = start(new Intent(ctx, FrmArtiGaleriaDetalle.class).putExtra("title", "000042 - Lote A")
                .putExtra("fichero", f.getPath()));
        assertEquals("000042 - Lote A", ((TextView) d.findViewById(R.id.title)).getText().toString());
        // The detail screen shows the 8-pixel PNG at its full width, unlike the halved list image.
        assertEquals(8, ((BitmapDrawable) ((ImageView) d.findViewById(R.id.imagen)).getDrawable()).getBitmap().getWidth());
        // A missing or empty (zero-byte) file shows the placeholder.
        new File(ctx.getFilesDir(), "e.png").createNewFile();
        for (String fich : new String[]{"", ctx.getFilesDir() + "/e.png"}) {
            d = start(new Intent(ctx, FrmArtiGaleriaDetalle.class).putExtra("title", "t").putExtra("fichero", fich));
            Drawable no = ((ImageView) d.findViewById(R.id.imagen)).getDrawable();
            // The file path doubles as the assertion message, so a failure shows which of the two
            // cases broke.
            assertEquals(fich, R.drawable.no, shadowOf(no).getCreatedFromResId());
        }
    }

    @Test
    public void dragAfterPinchGoesOnFromTheFingerThatStays() throws Exception {
        File f = png(ctx.getFilesDir() + "/x.png");
        View img = start(new Intent(ctx, FrmArtiGaleriaDetalle.class).putExtra("title", "t").putExtra("fichero", f.getPath()))
                .findViewById(R.id.imagen);
        // Finger 0 goes down at (100,500) and finger 1 at (638,500). A plain POINTER_UP has
        // pointer index 0, so finger 0 lifts. The MOVE to 648 must then shift the image by 648 -
        // 638 = 10, continuing from the remaining finger rather than jumping.
        touch(img, MotionEvent.ACTION_DOWN, 100, 500);
        touch(img, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 500, 638, 500);
        touch(img, MotionEvent.ACTION_POINTER_UP, 100, 500, 638, 500); // the first finger lifts
        float x = transX((ImageView) img);
        touch(img, MotionEvent.ACTION_MOVE, 648, 500);
        assertEquals(10, transX((ImageView) img) - x, 0.01);
    }

    private void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // Pointer ids equal their index. Times, meta and button state, device, edge flags, source
        // and flags are 0, and precision is 1. The event goes straight to onTouchEvent, bypassing
        // dispatch.
        v.onTouchEvent(MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private float transX(ImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        // MTRANS_X is the horizontal translation in the image matrix, which the drag changes.
        return m[Matrix.MTRANS_X];
    }

    private Activity[] mainPath() throws Exception {
        Activity s = start(new Intent(ctx, FrmStart.class)), g = next(s, R.id.btnCatalogo), f = next(g, R.id.btnArticulos);
        return new Activity[]{s, g, f, next(f, R.id.btnPromociones)};
    }

    private Activity next(Activity from, int button) throws Exception {
        from.findViewById(button).performClick();
        // getNextStartedActivity returns the Intent the click started, which must name a component
        // for start to build it.
        return start(shadowOf(from).getNextStartedActivity());
    }

    private Activity start(Intent i) throws Exception {
        // The activity class is loaded from the Intent's component name, so one helper serves
        // every screen in the chain. Idling the looper lets posted work finish first.
        Activity a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private ViewGroup pages(Activity prom) {
        // The pages sit in the first child of the carousel view.
        return (ViewGroup) ((ViewGroup) prom.findViewById(R.id.carouselView)).getChildAt(0);
    }

    private String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private String names(View page) {
        ListAdapter a = ((ListView) page.findViewById(R.id.lvImgLot)).getAdapter();
        StringBuilder s = new StringBuilder();
        // Joins each Combo's getNom with ", " inside brackets, matching strings such as "[a.png,
        // b.png]".
        for (int n = 0; n < a.getCount(); n++) s.append(n == 0 ? "" : ", ").append(((Combo) a.getItem(n)).getNom());
        return "[" + s + "]";
    }

    private ImageView row(View page, int n) {
        ListView lv = page.findViewById(R.id.lvImgLot);
        // The row view is built fresh through the adapter, with the ListView as its parent.
        return lv.getAdapter().getView(n, null, lv).findViewById(R.id.imagenLot);
    }

    private SharedPreferences prefs() {
        return ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE);
    }

    private void sql(String... s) {
        // try-with-resources closes the connection after the last statement. A failing statement
        // throws and skips the rest.
        try (SQLiteDatabase db = new GestorBD(ctx).getWritableDatabase()) {
            for (String q : s) db.execSQL(q);
        }
    }

    private File png(String path) throws Exception {
        File f = new File(path);
        // Creates the missing parent folders, such as the lot image folder, before writing.
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }
}
