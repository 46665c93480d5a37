/*
 * Drives the article search screen FrmConArtVenta end to end under Robolectric. It opens the
 * screen with the same Intent that FrmStart's search button sends, plus extras for offers,
 * manufacturers, suppliers and negotiation tables. Each test starts from a database seeded through
 * GestorBD with a GENERAL row, agent 7 and five articles whose categories make each filter pick a
 * different subset, and sets preferences in "parametros" before opening the screen. After every
 * click or spinner change the main looper is drained, the list is read back as the codes of
 * freshly built rows, and a pick is read from the finishing activity's result Intent.
 */
package fendania.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import fendania.bbdd.GestorBD;
import fendania.beans.MdShared;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrmConArtVentaTest {
    /**
     * Rows and preferences written through this context are seen by every activity the test
     * builds.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private SQLiteDatabase db;

    @Before
    public void seed() {
        db = new GestorBD(app).getWritableDatabase();
        // Agent 7 and two decimals reach the screen as the agevar and decican extras, which is why
        // quantities print as "5.00".
        db.execSQL("INSERT INTO GENERAL (fiGenAge, fiGenDeciCan) VALUES (7, 2)");
        agent(false, false);
        // code, presentation, description, short description, status, division, family,
        // subfamily, group, section, manufacturer, brand
        art("B1", 1, "Pan blanco", "X3", 1, "5,0,0,0,0,0,6");
        // The overlaps the filter tests count on: A2 and C3 share family 22, A2 and D4 share
        // manufacturer 9, and D4 and E5 share section 8.
        art("A2", 2, "Harina de pan", "X1", 1, "0,22,3,0,0,9,0");
        art("C3", 1, "Sal fina", "X2", 1, "0,22,4,7,0,0,0");
        // D4 is the only seeded article with status 0, and the status and offer tests rely on it
        // dropping out.
        art("D4", 1, "Aceite", "X5", 0, "0,0,0,0,8,9,0");
        art("E5", 1, "Vinagre", "X4", 1, "0,0,0,0,8,0,0");
    }

    @After
    public void close() {
        db.close();
    }

    private void art(String cod, int pre, String des, String res, int sit, String cat) {
        // cat is pasted in unquoted as the last seven values, so it must hold exactly seven
        // numbers. The article type is always 'N'.
        db.execSQL("INSERT INTO ARTICULOS (fcArtCodigo, fiArtPrese, fcArtDes, fcArtRes, fcArtTipArt, fiArtSituacion,"
                + " fiArtDiv, fiArtFam, fiArtSubf, fiArtGru, fiArtSecc, fiArtFab, fiArtMar) VALUES ('" + cod + "',"
                + pre + ",'" + des + "','" + res + "','N'," + sit + "," + cat + ")");
    }

    /** The agent's VAR: index 12 "1" asks for stock, index 31 "1" for the stock warning. */
    private void agent(boolean stock, boolean warn) {
        // Forty characters of '0', where only the two flag positions ever change.
        StringBuilder v = new StringBuilder("0000000000000000000000000000000000000000");
        if (stock) v.setCharAt(12, '1');
        if (warn) v.setCharAt(31, '1');
        // Deleting first keeps a single agent row. The INSERT without a column list needs AGENTES
        // to have exactly two columns.
        db.execSQL("DELETE FROM AGENTES");
        db.execSQL("INSERT INTO AGENTES VALUES (7, '" + v + "')");
    }

    private void pref(String key, Object v) {
        SharedPreferences.Editor e = app.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit();
        // Any value that is not a String is cast to Boolean. commit writes before the next
        // activity reads the preferences.
        if (v instanceof String) e.putString(key, (String) v); else e.putBoolean(key, (Boolean) v);
        e.commit();
    }

    private static void idle() {
        // Runs whatever the activity posted to the main looper, so list updates are done before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Intent FrmStart's "Buscar Articulo" sends. */
    private ShadowActivity.IntentForResult fromStart(FrmStart s) {
        s.findViewById(R.id.btnBuscar).performClick();
        // Returns null when the button started nothing, which
        // startWithoutGeneralOrAgentOpensNothing relies on.
        return shadowOf(s).getNextStartedActivityForResult();
    }

    private Intent start() {
        // Builds a new FrmStart on each call, so the extras reflect the database at that moment.
        return fromStart(Robolectric.buildActivity(FrmStart.class).setup().get()).intent;
    }

    private Intent offer(int tipo, String clave, String filtro) {
        return start().putExtra("LinOfe", true).putExtra("prETipo", tipo).putExtra("clave", clave)
                .putExtra("filtroOFE", filtro);
    }

    /** An offer key of 90 characters with one field written at its offset. */
    private static String key(int at, String field) {
        // key(22, "0022") gives 22 spaces, then 0022 at offsets 22 to 25, then spaces up to length
        // 90.
        StringBuilder k = new StringBuilder(String.format("%90s", ""));
        return k.replace(at, at + field.length(), field).toString();
    }

    private static FrmConArtVenta open(Intent i) {
        FrmConArtVenta a = Robolectric.buildActivity(FrmConArtVenta.class, i).setup().get();
        // Draining after setup lets the first load finish before the test reads the list.
        idle();
        return a;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.etbusqueda)).setText(text);
    }

    private static void select(Activity a, int spinner, int pos) {
        ((Spinner) a.findViewById(spinner)).setSelection(pos);
        idle();
    }

    private static View row(Activity a, int pos) {
        ListView lv = a.findViewById(R.id.lvart);
        // Rows are built from the adapter rather than read from the ListView's children, so any
        // position can be read without layout.
        return lv.getAdapter().getView(pos, null, lv);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The codes the list shows, in order. */
    private static String list(Activity a) {
        ListAdapter ad = ((ListView) a.findViewById(R.id.lvart)).getAdapter();
        StringBuilder s = new StringBuilder();
        // Codes are joined by commas, and an empty list gives "".
        for (int i = 0; i < ad.getCount(); i++) s.append(i > 0 ? "," : "").append(text(row(a, i), R.id.tvcodigo));
        return s.toString();
    }

    private static Intent pick(Activity a, int pos) {
        ListView lv = a.findViewById(R.id.lvart);
        lv.performItemClick(row(a, pos), pos, pos);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    @Test
    public void startOpensSearchWithDatabaseExtrasAndShowsThePick() {
        // FrmStart reflects this preference in the static lshCodigo once set up, as the next
        // assertions check.
        pref("shCodigo", true);
        FrmStart s = Robolectric.buildActivity(FrmStart.class).setup().get();
        assertTrue(FrmStart.lshCodigo);
        assertFalse(FrmStart.lshDescripcion || FrmStart.lshFamilia || FrmStart.lshResumida || FrmStart.lshRecordar);
        ShadowActivity.IntentForResult r = fromStart(s);
        assertEquals(FrmConArtVenta.class.getName(), r.intent.getComponent().getClassName());
        assertEquals("0000000000000000000000000000000000000000", r.intent.getStringExtra("agevar"));
        assertEquals(2, r.intent.getIntExtra("decican", 0));
        assertEquals("Pedido", r.intent.getStringExtra("tipo"));
        assertFalse(r.intent.hasExtra("fabricante"));
        FrmConArtVenta a = open(r.intent);
        // With shCodigo the first list is in code order. Without it, as in the next test, it is in
        // description order.
        assertEquals("A2,B1,C3,D4,E5", list(a));
        Intent res = pick(a, 0);
        assertEquals("A2", res.getStringExtra("codigo"));
        assertEquals(2, res.getIntExtra("prese", 0));
        assertEquals("Harina de pan", res.getStringExtra("descripcion"));
        assertEquals("X1", res.getStringExtra("res"));
        shadowOf(s).receiveResult(r.intent, Activity.RESULT_OK, res);
        // Handing the result back shows code, presentation and description on FrmStart.
        assertEquals("A2 / 2 Harina de pan", ((TextView) s.findViewById(R.id.tvArticulo)).getText().toString());
    }

    @Test
    public void startWithoutGeneralOrAgentOpensNothing() {
        // Without a GENERAL row, and then with one naming agent 8, which has no AGENTES row, the
        // button starts nothing and shows a toast each time.
        db.execSQL("DELETE FROM GENERAL");
        FrmStart s = Robolectric.buildActivity(FrmStart.class).setup().get();
        assertNull(fromStart(s));
        db.execSQL("INSERT INTO GENERAL (fiGenAge) VALUES (8)");
        assertNull(fromStart(s));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void searchesByButtonEnterRadioAndSpinner() {
        FrmConArtVenta a = open(start());
        // Description order runs Aceite, Harina de pan, Pan blanco, Sal fina, Vinagre.
        assertEquals("D4,A2,B1,C3,E5", list(a));
        // Added after the first load: only a query finds it, the typed filter does not.
        art("F6", 1, "Panecillo", "X6", 1, "0,0,0,0,0,0,0");
        // "pan" matches anywhere inside a description, ignoring case.
        type(a, "pan");
        assertEquals("A2,B1", list(a));
        click(a, R.id.btnBuscarArt);
        assertEquals("A2,B1,F6", list(a));
        click(a, R.id.rbEmpieza);
        // In begins-with mode "pan" no longer matches Harina de pan, so A2 drops out.
        assertEquals("B1,F6", list(a));
        // "Pan blanco" does not begin with "pane", and the typed filter does not see F6, so
        // nothing is listed.
        type(a, "pane");
        assertEquals("", list(a));
        // Enter runs a query, which finds Panecillo.
        a.findViewById(R.id.etbusqueda).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("F6", list(a));
        type(a, "p");
        assertEquals("B1", list(a));
        // Choosing spBusArt position 1 queries again with "p", which brings F6 back.
        select(a, R.id.spBusArt, 1);
        assertEquals("B1,F6", list(a));
    }

    @Test
    public void ordersByCodeFamilyAndDescriptionButtons() {
        FrmConArtVenta a = open(start());
        click(a, R.id.btCod);
        assertEquals("A2,B1,C3,D4,E5", list(a));
        click(a, R.id.btFam);
        // The family order puts the two family-22 articles first.
        assertEquals("A2,C3,B1,E5,D4", list(a));
        // Every description contains "a", so typing it keeps all five in family order.
        type(a, "a");
        assertEquals("A2,C3,B1,E5,D4", list(a));
        click(a, R.id.btDes);
        assertEquals("D4,A2,B1,C3,E5", list(a));
    }

    @Test
    public void statusFilterChainsWithAndWithoutText() {
        FrmConArtVenta a = open(start());
        // G7 has status 0 and arrives after the first load. Spinner changes query again, so G7
        // appears.
        art("G7", 1, "Agua", "X7", 0, "0,0,0,0,0,0,0");
        select(a, R.id.spEstado, 1);
        assertEquals("A2,B1,C3,E5", list(a));
        select(a, R.id.spEstado, 2);
        assertEquals("D4,G7", list(a));
        // Text and status combine: "ag" with status 0 leaves Agua, and status 1 then leaves
        // Vinagre.
        type(a, "ag");
        click(a, R.id.btnBuscarArt);
        assertEquals("G7", list(a));
        select(a, R.id.spEstado, 1);
        assertEquals("E5", list(a));
        select(a, R.id.spEstado, 0);
        // Position 0 ignores status, so both "ag" matches are listed.
        assertEquals("G7,E5", list(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void typedFilterWorksOnTheFirstLoad() {
        FrmConArtVenta a = open(start());
        // The typed filter already works on the first load: "an" occurs in Harina de pan and Pan
        // blanco.
        type(a, "an");
        assertEquals("A2,B1", list(a));
        click(a, R.id.rbEmpieza);
        type(a, "pa");
        assertEquals("B1", list(a));
        assertEquals("B1", pick(a, 0).getStringExtra("codigo"));
        FrmConArtVenta b = open(start());
        // Status 2 leaves only D4, and "e" keeps it because Aceite contains an e.
        select(b, R.id.spEstado, 2);
        type(b, "e");
        assertEquals("D4", list(b));
    }

    @Test
    public void stockModeShowsArtiDatQuantityOnlyForOrders() {
        agent(true, false);
        // Stock is read per code and presentation: A2 with 5, B1 with 0.
        db.execSQL("INSERT INTO ArtiDAT (fcDATCod, fiDATPres, fdDATCan) VALUES ('A2', 2, 5), ('B1', 1, 0)");
        FrmConArtVenta a = open(start());
        assertEquals("5.00", text(row(a, 1), R.id.tvexistencias));
        // Zero stock shows as an empty field, not as "0.00".
        assertEquals("", text(row(a, 2), R.id.tvexistencias));
        click(a, R.id.rbEmpieza);
        assertEquals("5.00", text(row(a, 1), R.id.tvexistencias));
        Intent res = pick(a, 1);
        assertEquals("A2", res.getStringExtra("codigo"));
        assertFalse(res.hasExtra("cantidad"));
        // Offer searches and manufacturer searches show no stock.
        assertEquals("", text(row(open(start().putExtra("tipo", "Oferta")), 1), R.id.tvexistencias));
        assertEquals("", text(row(open(start().putExtra("fabricante", 9)), 1), R.id.tvexistencias));
        // An offer line returns the stock as "cantidad" only while stock mode is on.
        assertEquals("5.00", pick(open(offer(0, "", "")), 1).getStringExtra("cantidad"));
        db.execSQL("DELETE FROM ArtiDAT");
        assertFalse(pick(open(offer(0, "", "")), 1).hasExtra("cantidad"));
    }

    @Test
    public void rowsShowImageAndStockWarning() throws Exception {
        agent(false, true);
        // ARTIMG links A2 presentation 2 to a2.png, which is written next as a real 4x4 PNG in
        // FormaPathIMG.
        db.execSQL("INSERT INTO ARTIMG VALUES ('A2', 2, 'a2.png', '1')");
        File dir = new File(MdShared.FormaPathIMG(app));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a2.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FrmConArtVenta a = open(start());
        View r = row(a, 1);
        assertEquals("2", text(r, R.id.tvprese));
        assertEquals("Harina de pan", text(r, R.id.tvdescripcion));
        // With the warning flag alone, A2 has no stock and gets the degradado_rojoclaro
        // background.
        assertEquals(R.drawable.degradado_rojoclaro, shadowOf(r.getBackground()).getCreatedFromResId());
        ImageView img = r.findViewById(R.id.imagen);
        assertTrue(shadowOf(((BitmapDrawable) img.getDrawable()).getBitmap()).getCreatedFromPath().endsWith("a2.png"));
        img = row(a, 2).findViewById(R.id.imagen);
        // B1 has no image row, so it shows R.drawable.no.
        assertEquals(R.drawable.no, shadowOf(img.getDrawable()).getCreatedFromResId());
        agent(true, true);
        db.execSQL("INSERT INTO ArtiDAT (fcDATCod, fiDATPres, fdDATCan) VALUES ('A2', 2, 5)");
        pref("simple", true);
        a = open(start());
        // Once A2 has stock its warning background goes while B1 keeps one, and the simple
        // preference hides the image view.
        assertNull(row(a, 1).getBackground());
        assertNotNull(row(a, 2).getBackground());
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.imagen).getVisibility());
    }

    @Test
    public void offerLineType12ListsTmpSelAsAndReturnsQuantity() {
        // TmpSelAs rows are code, presentation and quantity, and type 12 lists just these
        // articles.
        db.execSQL("INSERT INTO TmpSelAs VALUES ('A2', 2, 3.5), ('B1', 1, 0)");
        FrmConArtVenta a = open(offer(12, "", ""));
        assertEquals("A2,B1", list(a));
        assertEquals("3.50", text(row(a, 0), R.id.tvexistencias));
        assertEquals(View.GONE, a.findViewById(R.id.button1).getVisibility());
        Intent res = pick(a, 0);
        // This mode returns the code as NewCod, never as codigo, with the quantity at two
        // decimals.
        assertEquals("A2", res.getStringExtra("NewCod"));
        assertEquals(2, res.getIntExtra("prese", 0));
        assertEquals("Harina de pan", res.getStringExtra("descripcion"));
        assertEquals("3.50", res.getStringExtra("cantidad"));
        assertFalse(res.hasExtra("codigo"));
        a = open(offer(12, "", ""));
        type(a, "a");
        // Here cancel leaves with RESULT_CANCELED even with text typed.
        click(a, R.id.btnCancelarLP);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void offerKeyFieldsFilterWhenFiltroIs2() {
        db.execSQL("INSERT INTO VINCLASES VALUES ('E5', 1000, 'ART', 'CLX01A')");
        // Each case is offset, field and expected codes: 19 is division, 22 is family (with
        // subfamily from 26), 29 group, 32 section, 35 manufacturer, 38 brand, and 85 a prefix of
        // the VINCLASES class.
        String[][] cases = {{"19", "005", "B1"}, {"22", "0022", "A2,C3"}, {"22", "0022004", "C3"},
                {"29", "007", "C3"}, {"32", "008", "E5"}, {"35", "009", "A2"}, {"38", "006", "B1"},
                {"85", "CLX01", "E5"}};
        // D4 matches section 8 and manufacturer 9 but never appears, because filtro "2" opens with
        // status "Activos".
        for (String[] c : cases)
            assertEquals(c[1], c[2], list(open(offer(0, key(Integer.parseInt(c[0]), c[1]), "2"))));
        // filtroOFE "1" ignores the key and lists every article, D4 included.
        assertEquals("D4,A2,B1,C3,E5", list(open(offer(0, key(22, "0022"), "1"))));
    }

    @Test
    public void offerFilterChainsWithStatusTextAndLockButton() {
        FrmConArtVenta a = open(offer(0, key(35, "009"), "2"));
        assertEquals("Activos", ((Spinner) a.findViewById(R.id.spEstado)).getSelectedItem());
        assertEquals("A2", list(a));
        // Status 0 keeps the offer filter and adds D4.
        select(a, R.id.spEstado, 0);
        assertEquals("D4,A2", list(a));
        type(a, "aceite");
        click(a, R.id.btnBuscarArt);
        assertEquals("D4", list(a));
        click(a, R.id.btnfiltro);
        assertEquals(R.drawable.candado_abierto, shadowOf(a.findViewById(R.id.btnfiltro).getBackground()).getCreatedFromResId());
        type(a, "");
        // Closing the lock with empty text brings back the offer filter, D4 and A2. Opening it
        // again lists all five.
        click(a, R.id.btnfiltro);
        assertEquals("D4,A2", list(a));
        assertEquals(R.drawable.candado_cerrado, shadowOf(a.findViewById(R.id.btnfiltro).getBackground()).getCreatedFromResId());
        click(a, R.id.btnfiltro);
        assertEquals("D4,A2,B1,C3,E5", list(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void manufacturerListsOnlyItsArticles() {
        // fabricante 9 lists D4 and A2, the two articles with manufacturer 9.
        FrmConArtVenta a = open(start().putExtra("fabricante", 9));
        assertEquals("D4,A2", list(a));
        select(a, R.id.spEstado, 1);
        assertEquals("A2", list(a));
        type(a, "ac");
        click(a, R.id.rbEmpieza);
        // "ac" at the start matches Aceite, but status 1 hides D4; status 0 then shows it.
        assertEquals("", list(a));
        select(a, R.id.spEstado, 0);
        assertEquals("D4", list(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void supplierListsArticlesOfItsPresentations() {
        // NEArticulos rows are code, presentation and supplier. PR1 asks for B1 with presentation
        // 2, which B1 lacks, so only A2 shows.
        db.execSQL("INSERT INTO NEArticulos VALUES ('A2', 2, 'PR1'), ('B1', 2, 'PR1'), ('C3', 1, 'PR2')");
        assertEquals("A2", list(open(start().putExtra("proveedor", "PR1"))));
    }

    @Test
    public void negotiationLineTypes() {
        // Each NEGOLIN row reads table, line type, code, presentation, then group, family,
        // subfamily, division, section, manufacturer, brand and exception key. Type 1 names an
        // article, and types 2 to 8 name a division, family and subfamily, family, group, section,
        // manufacturer or brand. Table 2's presentation 1000 still lists B1, whose presentation is
        // 1.
        String[] lines = {"1,1,'A2',2,0,0,0,0,0,0,0,'0'", "1,1,'C3',1,0,0,0,0,0,0,0,'0'",
                "2,1,'B1',1000,0,0,0,0,0,0,0,'0'", "3,2,'',0,0,0,0,5,0,0,0,'0'", "4,3,'',0,0,22,4,0,0,0,0,'0'",
                "5,4,'',0,0,22,0,0,0,0,0,'0'", "6,5,'',0,7,0,0,0,0,0,0,'0'", "7,6,'',0,0,0,0,0,8,0,0,'0'",
                "8,7,'',0,0,0,0,0,0,9,0,'0'", "9,8,'',0,0,0,0,0,0,0,6,'0'", "10,4,'',0,0,22,0,0,0,0,0,'K1'",
                "11,1,'A2',2,0,0,0,0,0,0,0,'0'", "11,6,'',0,0,0,0,0,8,0,0,'0'"};
        for (String l : lines) db.execSQL("INSERT INTO NEGOLIN VALUES (" + l + ")");
        // K1 excepts C3 and D4.
        db.execSQL("INSERT INTO NEGOEXC VALUES ('K1', 'C3'), ('K1', 'D4')");
        // Table 10 is family 22 minus K1's exceptions, which leaves A2. Table 11 joins an article
        // line and a section line, giving D4, A2, E5 in description order. Status does not filter
        // here, since D4 appears in tables 7, 8 and 11.
        String[] expected = {"A2,C3", "B1", "B1", "C3", "A2,C3", "C3", "D4,E5", "D4,A2", "B1", "A2", "D4,A2,E5"};
        for (int t = 1; t <= 11; t++) {
            FrmConArtVenta a = open(start().putExtra("Tabnego", t));
            assertEquals("table " + t, expected[t - 1], list(a));
            assertEquals(View.VISIBLE, a.findViewById(R.id.RbNegociados).getVisibility());
        }
    }

    @Test
    public void negotiationWithManufacturerFiltersByItWhenEmpiezaToo() {
        db.execSQL("INSERT INTO NEGOLIN VALUES (1,4,'',0,0,22,0,0,0,0,0,'0')");
        // With a manufacturer the list is its articles, D4 and A2, rather than the family-22 pair
        // A2 and C3. The comienza preference does not change that.
        assertEquals("D4,A2", list(open(start().putExtra("Tabnego", 1).putExtra("fabricante", 9))));
        pref("comienza", true);
        assertEquals("D4,A2", list(open(start().putExtra("Tabnego", 1).putExtra("fabricante", 9))));
    }

    @Test
    public void typedFilterListsEachArticleOnceAfterAnotherFirstLoad() {
        // Each load path is followed by a typed filter that must list every article once.
        db.execSQL("INSERT INTO TmpSelAs VALUES ('A2', 2, 1), ('B1', 1, 1)");
        FrmConArtVenta a = open(offer(12, "", ""));
        type(a, "a");
        assertEquals("A2,B1", list(a));
        a = open(start().putExtra("fabricante", 9));
        type(a, "a");
        assertEquals("D4,A2", list(a));
        a = open(start().putExtra("presentaciones", "A2"));
        type(a, "a");
        assertEquals("A2", list(a));
        db.execSQL("INSERT INTO NEGOLIN VALUES (1,4,'',0,0,22,0,0,0,0,0,'0')");
        a = open(start().putExtra("Tabnego", 1));
        // For the negotiation table the typed filter runs after an explicit search, not after the
        // first load.
        click(a, R.id.btnBuscarArt);
        type(a, "a");
        assertEquals("A2,C3", list(a));
    }

    @Test
    public void familyOrderWithoutTextKeepsTheOfferFilter() {
        pref("shFamilia", true);
        pref("comienza", true);
        // With shFamilia and comienza set and no text, the family order still keeps the offer
        // key's family 22.
        assertEquals("A2,C3", list(open(offer(0, key(22, "0022"), "2"))));
        pref("comienza", false);
        db.execSQL("INSERT INTO TmpSelAs VALUES ('A2', 2, 1), ('B1', 1, 1), ('C3', 1, 1)");
        // The key also narrows the TmpSelAs list of type 12, dropping B1.
        assertEquals("A2,C3", list(open(offer(12, key(22, "0022"), "2"))));
    }

    @Test
    public void cancelClearsTextOrLeavesAndVerShowsTheBar() {
        FrmConArtVenta a = open(start());
        View bar = a.findViewById(R.id.lyBus), ver = a.findViewById(R.id.btnVer);
        // btnVer stays hidden until a search hides the search bar.
        assertEquals(View.GONE, ver.getVisibility());
        type(a, "pan");
        click(a, R.id.btnBuscarArt);
        assertEquals(View.GONE, bar.getVisibility());
        click(a, R.id.btnVer);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, ver.getVisibility());
        // Cancel after btnVer clears the text and restores the full list, and the screen stays
        // open.
        click(a, R.id.btnCancelarLP);
        assertEquals("", ((EditText) a.findViewById(R.id.etbusqueda)).getText().toString());
        assertEquals("D4,A2,B1,C3,E5", list(a));
        assertFalse(a.isFinishing());
        type(a, "sal");
        click(a, R.id.btnBuscarArt);
        // After another search, cancel closes the screen.
        click(a, R.id.btnCancelarLP);
        assertTrue(a.isFinishing());
    }

    @Test
    public void remembersTheLastSearchWithShRecordar() {
        pref("shRecordar", true);
        // ultinom holds the last search text. With shRecordar it is typed in and applied on
        // opening.
        pref("ultinom", "pan");
        FrmConArtVenta a = open(start());
        assertEquals("pan", ((EditText) a.findViewById(R.id.etbusqueda)).getText().toString());
        assertEquals("A2,B1", list(a));
        type(a, "sal");
        click(a, R.id.btnBuscarArt);
        // A new search overwrites ultinom.
        assertEquals("sal", app.getSharedPreferences("parametros", Context.MODE_PRIVATE).getString("ultinom", ""));
    }

    @Test
    public void shortDescriptionSearchWithShResumida() {
        pref("shResumida", true);
        FrmConArtVenta a = open(start());
        // shResumida makes the search look at the short description, where "x1" matches A2's X1
        // regardless of case.
        type(a, "x1");
        click(a, R.id.btnBuscarArt);
        assertEquals("A2", list(a));
    }

    @Test
    public void filtrosOpensCatalogueWhichOpensPromotions() {
        FrmConArtVenta a = open(start());
        // button1 opens FrmCatalogo for a result with request code 1 and sets the filtros
        // preference.
        click(a, R.id.button1);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(FrmCatalogo.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(1, r.requestCode);
        assertTrue(app.getSharedPreferences("parametros", Context.MODE_PRIVATE).getBoolean("filtros", false));
        FrmCatalogo c = Robolectric.buildActivity(FrmCatalogo.class, r.intent).setup().get();
        // FrmCatalogo keeps its running instance in the static Catalogo.
        assertSame(c, FrmCatalogo.Catalogo);
        c.findViewById(R.id.btnPromociones).performClick();
        Intent p = shadowOf(c).getNextStartedActivity();
        assertEquals(FrmPromCata.class.getName(), p.getComponent().getClassName());
        // Promotions open from the catalogue with an empty Cliente.
        assertEquals("", p.getStringExtra("Cliente"));
    }
}
