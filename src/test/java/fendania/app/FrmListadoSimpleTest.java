/*
 * Tests FrmListadoSimple in two modes. Without "lineas" it lists TmpPagCob rows selected by
 * cValor1 and iValor1. With "lineas" true it lists the PedidosLin lines of one document named by
 * the extras, and checks units, lots, trace type and incidence text against seeded GENERAL,
 * Agrupaciones, INCILIN, Articulos and PedLinTRZ rows. A single writable connection serves the
 * seeding helpers, and act always holds the activity opened last by abre.
 */
package fendania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fendania.bbdd.GestorBD;
import fendania.beans.PedidosLin;

@RunWith(RobolectricTestRunner.class)
public class FrmListadoSimpleTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own connection, which cierra
     * closes.
     */
    private final SQLiteDatabase db = new GestorBD(RuntimeEnvironment.getApplication()).getWritableDatabase();
    private Activity act;

    @After
    public void cierra() {
        db.close();
    }

    @Test
    public void pagaresDelApunteNumeradosYSalir() {
        // Rows are positional. The two rows whose first column is 1 are listed, while the P-9 row,
        // whose first column is 2, is not. Amounts show two decimals, so 12.5 becomes "12.50".
        db.execSQL("INSERT INTO TmpPagCob VALUES (1,1,'P-1','20240131',12.5),(2,1,'P-9','20240228',7),(1,2,'P-2','20240229',3)");
        ListAdapter a = abre(new Intent().putExtra("cValor1", "1").putExtra("iValor1", 1)
                .putExtra("cTitulo1", "PAGARES").putExtra("cTitulo2", "Apunte 1"));
        assertEquals("PAGARES", ((TextView) act.findViewById(R.id.textView26)).getText().toString());
        assertEquals(2, a.getCount());
        // tvnumero is the running position in the list (1, 2), not a column value.
        assertEquals("1", txt(a, 0, R.id.tvnumero));
        assertEquals("(P-1)   (20240131)    (12.50)", txt(a, 0, R.id.tvtexto));
        assertEquals("2", txt(a, 1, R.id.tvnumero));
        assertEquals("(P-2)   (20240229)    (3.00)", txt(a, 1, R.id.tvtexto));
        act.findViewById(R.id.btnSalir).performClick();
        assertTrue(act.isFinishing());
        // Salir must finish the screen. Reopening with cValor1 "0" matches no row and gives an
        // empty list.
        abre(new Intent().putExtra("cValor1", "0").putExtra("iValor1", 1));
        assertEquals(0, ((ListView) act.findViewById(R.id.listView1)).getCount());
    }

    @Test
    public void lineasDelDocumentoEnOrden() {
        base();
        lin("P1", 5, 2, "A2", 2, "000");
        lin("P1", 5, 1, "A1", 1, "5");
        lin("P2", 5, 3, "A1", 1, "000");
        lin("P1", 6, 4, "A1", 1, "000");
        lote(1, "L7");
        ListAdapter a = lineas();
        assertEquals(2, a.getCount());
        assertEquals("1/0", txt(a, 0, R.id.tvlin));
        assertEquals("A1", txt(a, 0, R.id.tvcodigo));
        assertEquals("Desc A1", txt(a, 0, R.id.tvdescripcion));
        // fdCan 3 with fiUnd 1 uses A1's fiArtAgAlm group 1, whose Agrupaciones name is ALM. The
        // price 1.5 shows three decimals as "1.500", and the discount 5 shows as "5.0".
        assertEquals("3.00 ALM", txt(a, 0, R.id.tvcantidad));
        assertEquals("1.500", txt(a, 0, R.id.tvprecio));
        assertEquals("5.0", txt(a, 0, R.id.tvdto));
        assertEquals("LOTE(L7)", txt(a, 0, R.id.tvlote));
        assertEquals("ROTO", txt(a, 0, R.id.tvinci));
        assertEquals("2/0", txt(a, 1, R.id.tvlin));
        assertEquals("", txt(a, 1, R.id.tvinci));
    }

    // One lot, several lots, none, an untraced article; then trace type "0" looks none up.
    @Test
    public void trazaSegunLotesYTipo() {
        base();
        for (int l = 1; l <= 4; l++) lin("P1", 5, l, l < 4 ? "A1" : "A2", 1, "000");
        lote(1, "L1");
        lote(2, "L2");
        lote(2, "L3");
        ListAdapter a = lineas();
        assertEquals("LOTE(L1)", traza(a, 0));
        assertEquals("MAS", traza(a, 1));
        assertEquals("MAS", txt(a, 1, R.id.tvlote));
        assertEquals("1", traza(a, 2));
        assertEquals("", txt(a, 2, R.id.tvlote));
        assertEquals("0", traza(a, 3));
        // Only fcGenFun changes from the seeded value; it now ends in 0 instead of 1.
        db.execSQL("UPDATE GENERAL SET fcGenFun = '0000000000000'");
        a = lineas();
        for (int i = 0; i < 4; i++) assertEquals("0", traza(a, i));
    }

    // fiUnd 1..5 = Alm, Bas, Log, Com, Csm; group 0 takes the company's; no name gives "Und.xxx".
    @Test
    public void unidadSegunGrupoYSusRespaldos() {
        base();
        for (int u = 1; u <= 5; u++) lin("P1", 5, u, "A1", u, "000");
        lin("P1", 5, 6, "A2", 1, "000");
        lin("P1", 5, 7, "A2", 2, "000");
        ListAdapter a = lineas();
        String[] esperado = {"ALM", "BAS", "LOG", "COM", "CSM", "Und.Alm", "Und.Bas"};
        for (int i = 0; i < 7; i++) assertEquals("3.00 " + esperado[i], txt(a, i, R.id.tvcantidad));
    }

    @Test
    public void incidenciaSinFilaNoHeredaLaAnterior() {
        base();
        lin("P1", 5, 1, "A1", 1, "5");
        lin("P1", 5, 2, "A1", 1, "7");
        ListAdapter a = lineas();
        assertEquals("ROTO", txt(a, 0, R.id.tvinci));
        assertEquals("", txt(a, 1, R.id.tvinci));
    }

    private void base() {
        // Positional GENERAL row; trazaSegunLotesYTipo later overwrites its fcGenFun. Article A1
        // is traced ('1'), while A2 is not, and its Bas group 9 is absent from Agrupaciones.
        db.execSQL("INSERT INTO GENERAL VALUES (1,'0000000000001',0,0,0,0,5,2,3,1,2)");
        db.execSQL("INSERT INTO Agrupaciones VALUES (1,'ALM'),(2,'BAS'),(3,'LOG'),(4,'COM'),(5,'CSM')");
        db.execSQL("INSERT INTO INCILIN VALUES (5,'ROTO')");
        db.execSQL("INSERT INTO Articulos (fcArtCodigo,fiArtPrese,fiArtAgAlm,fiArtAgBas,fiArtAgLog,fiArtAgCom,"
                + "fiArtAgCsM,fcArtTrz) VALUES ('A1',1,1,2,3,4,0,'1'),('A2',1,0,9,0,0,0,'0')");
    }

    private void lin(String ped, int num, int l, String art, int und, String inci) {
        // Ejercicio 2024, serie 'A', centro 1, terminal 3 and subline 0 are fixed to match the
        // extras sent by lineas. Quantity 3, price 1.5 and discount 5 are the same on every line.
        db.execSQL("INSERT INTO PedidosLin (fcPed,fiEje,fcSer,fiCen,fiTer,fdNum,fiLinea,fiSubLinea,fcArticulo,fiPress,"
                + "fcDesc,fdCan,fiUnd,fdPrecio,fdDto,fcTeleventa,fcInci) VALUES (?,2024,'A',1,3,?,?,0,?,1,?,3,?,1.5,5,'0',?)",
                new Object[]{ped, num, l, art, "Desc " + art, und, inci});
    }

    private void lote(int l, String lote) {
        // Lots always belong to document P1/2024/A/1/3/5, subline 0. Repeating a line number adds
        // another lot to the same line.
        db.execSQL("INSERT INTO PedLinTRZ VALUES ('P1',2024,'A',1,3,5,?,0,?)", new Object[]{l, lote});
    }

    private ListAdapter lineas() {
        // The document number travels as a float (5f), while the other keys are a String or an
        // int.
        return abre(new Intent().putExtra("lineas", true).putExtra("pedido", "P1").putExtra("serie", "A")
                .putExtra("tipo", "V").putExtra("ejercicio", 2024).putExtra("centro", 1)
                .putExtra("terminal", 3).putExtra("numero", 5f));
    }

    private ListAdapter abre(Intent i) {
        i.setClass(RuntimeEnvironment.getApplication(), FrmListadoSimple.class);
        act = Robolectric.buildActivity(FrmListadoSimple.class, i).setup().get();
        return ((ListView) act.findViewById(R.id.listView1)).getAdapter();
    }

    private String txt(ListAdapter a, int pos, int id) {
        // Passing null for the recycled view and the parent makes the adapter build a fresh row
        // for each lookup.
        return ((TextView) a.getView(pos, null, null).findViewById(id)).getText().toString();
    }

    private String traza(ListAdapter a, int pos) {
        return ((PedidosLin) a.getItem(pos)).getTrazabilidad();
    }
}
