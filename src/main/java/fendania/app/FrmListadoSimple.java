/*
 * Shows a list screen over the local SQLite database, in one of two modes chosen by the launching
 * intent's extras. In summary mode it lists, only when cValor1 is "1", the TmpPagCob rows of the
 * entry given by iValor1 as numbered text lines. In lines mode it first loads the general settings
 * and the grouping names, because the line loader reads the traceability mode, decimal counts and
 * default grouping codes from them. It then lists the lines of one document, identified by order,
 * year, series, center, terminal and number. The database opened in onCreate is shared by every
 * loader through db, and its helper is closed in onDestroy.
 */
package fendania.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import fendania.adapters.LinPedListAdapter;
import fendania.adapters.SimpleAdapter;
import fendania.bbdd.GestorBD;
import fendania.bbdd.GestorGeneral;
import fendania.beans.General;
import fendania.beans.ListadoSimple;
import fendania.beans.MdShared;
import fendania.beans.PedidosLin;

public class FrmListadoSimple extends Activity {
	
	private TextView  tv1,tv2; 
    private ListView lv;
    /**
     * Selects lines mode; read from the "lineas" extra and false when that extra is absent.
     */
    private boolean plLineas=false;

    private GestorBD myBDAdapter;
	private SQLiteDatabase db;
    private GestorGeneral gestorGEN;

    private Cursor rdr;
    private String cQuery;
    private String pcTitu1,pcTitu2,pcVal1,pcVal2,pcVal3,pcTipo,pcSerie, pcPedido;
	private int piVal1,piVal2,piVal3,piEjer,piCen,piTer;
    private float pdNum;
	private ListadoSimple oListadoSimple;
    private General oGeneral; //lineas
    private PedidosLin oPedidosLin; //lineas
    /**
     * Grouping names indexed by grouping code 0 to 99, filled by CargaAgrupaciones; codes with no
     * row stay null.
     */
    private String[] pcNomAgru; //lineas
    /**
     * One-character traceability mode taken from the general settings; "0" turns off the lot
     * lookup in CargarLineasPed.
     */
    private String pcTipoTRZ; //lineas
    /**
     * When true, lines whose televenta column is "1" are left out of the list.
     */
    private boolean plResum; //lineas
    private Button btnSalir;
    private   ArrayList<ListadoSimple> Lista_simple = new ArrayList<ListadoSimple>();
    private   ArrayList<PedidosLin> Lista_pedlin = new ArrayList<PedidosLin>(); //lineas

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_medios);
		tv1=(TextView) findViewById(R.id.textView26);
		tv2=(TextView) findViewById(R.id.textView27);
		
		lv=(ListView)findViewById(R.id.listView1);		
	
		
		btnSalir = (Button) findViewById(R.id.btnSalir);
		
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				return;
			}			
		});

        Bundle bundle = getIntent().getExtras();
        pcTitu1=bundle.getString("cTitulo1");
        pcTitu2=bundle.getString("cTitulo2");
        pcVal1=bundle.getString("cValor1");
        pcVal2=bundle.getString("cValor2");
        pcVal3=bundle.getString("cValor3");
        piVal1=bundle.getInt("iValor1");
        piVal2=bundle.getInt("iValor2");
        piVal3=bundle.getInt("iValor3");

        plLineas=bundle.getBoolean("lineas",false);
        pcPedido=bundle.getString("pedido");
        pcSerie=bundle.getString("serie");
        pcTipo=bundle.getString("tipo");
        piEjer=bundle.getInt("ejercicio");
        piCen=bundle.getInt("centro");
        piTer=bundle.getInt("terminal");
        pdNum=bundle.getFloat("numero");
        tv1.setText(pcTitu1);
        tv2.setText(pcTitu2);
       // Both modes need db, so a failed open shows the warning and closes the screen.
       if(AbrirBD()) {
            if (!plLineas) {
                if (pcVal1.trim().equals("1")) ListadoPagares();
            }else
            {
                tv1.setText("LINEAS DOCUMENTO");
                tv2.setText(pcPedido);
                // Settings and grouping names must be loaded before CargarLineasPed, which reads
                // oGeneral and pcNomAgru for every row.
                CargaGenerales();
                CargaAgrupaciones();  //lineas
                // substring(12, 13) takes the thirteenth character, so the function string must be
                // at least 13 characters long or this throws.
                pcTipoTRZ = oGeneral.getFun().substring(12, 13); //lineas
                CargarLineasPed(); //lineas
            }
       }else{
           Aviso("No existe Base de Datos", "");
           finish();
       }
	}

	private void ListadoPagares() {
        cQuery="SELECT * FROM TmpPagCob WHERE TmpPagCob.fiTPCApunte = "+piVal1;
        rdr = db.rawQuery(cQuery, null);
        Lista_simple.clear();
        int Cont;
        if (rdr.moveToFirst()) {
            Cont=0;
            do{
                Cont++;
                // Columns 2 and 3 are shown as text in brackets and column 4 goes through
                // MdShared.fFormataVer with 2 decimals; rows are numbered from 1 in cursor order.
                String vs1 = "("+rdr.getString(2) + ")" + "   "+ "("+rdr.getString(3)+ ")" + "    "+"("+  MdShared.fFormataVer(rdr.getFloat(4), 2) +")" ;
                oListadoSimple=new ListadoSimple(Cont,vs1);
                Lista_simple.add(oListadoSimple);
               }while (rdr.moveToNext());
            }
            rdr.close();

           lv.setTextFilterEnabled(true);
            SimpleAdapter mSimpleAdapter=new SimpleAdapter(this, Lista_simple);
            lv.setAdapter(mSimpleAdapter);

        }
public boolean AbrirBD() {
        try{
            // The helper is kept in myBDAdapter so onDestroy can close it; any failure here
            // becomes a toast and a false result.
            myBDAdapter= new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        }catch (Exception e){
            Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
}

public void Aviso(String vsTitu, String vsMens) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // A blank title falls back to the application name.
    if (vsTitu.trim().equals("")) {
        builder.setTitle("Teradroid (Madinsa)");
    } else {
        builder.setTitle(vsTitu);
    }

    builder.setMessage(vsMens);
    // Not cancelable, so only the Aceptar button closes the dialog.
    builder.setCancelable(false);
    builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialoginterface, int i) {
            dialoginterface.cancel();
            dialoginterface.dismiss();
        }
    });

    AlertDialog alertdialog = builder.create();
    alertdialog.show();
}

    //lineas
    private void CargaAgrupaciones() {
        Cursor rdr;
        try {
            // A fresh 100-slot array on each call; codes of 100 or more are not stored, and an
            // exception keeps whatever slots were filled before it.
            pcNomAgru=new String[100];
            rdr = db.rawQuery("SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones", null);
            int iCodigo;
            if (rdr.moveToFirst()) {
                do {
                    iCodigo = rdr.getInt(0);
                    if (iCodigo < 100) pcNomAgru[iCodigo] = rdr.getString(1);
                } while (rdr.moveToNext());

            }
               rdr.close();
        } catch (Exception E) {
        }
    }

    //lineas
    private String NombreAgru(int pValor, int pValorEmpresa, String cNombredft) {
        String cNombre=cNombredft;
        // Example: pValor 0 with pValorEmpresa 3 looks up pcNomAgru[3]; "Caja" there is returned,
        // while a blank entry fails the check and a null or out-of-range one throws into the
        // catch, both leaving cNombredft.
        if (pValor==0) pValor=pValorEmpresa;
        try {
            if ((pValor!=0) && (!pcNomAgru[pValor].trim().equals(""))) cNombre=pcNomAgru[pValor];
        } catch (Exception E) {

        }
        return cNombre;
    }

    //lineas
    public void CargarLineasPed() {
        Cursor  rdr = null;
        int iVueltas = 1;
        String cOrden;
        try {
            // The inner join on Articulos drops lines with no matching article and presentation;
            // the ARTIMG left join adds the default image name or null. Order and series are
            // bound, while %04d pads the year (5 becomes 0005) and the number's comma is replaced
            // so a locale writing 12,000000 still yields 12.000000.
            String cQuery = "SELECT B.fcPed,B.fiEje, B.fcSer,B.fiCen,B.fiTer,B.fdNum,B.fiLinea,B.fiSubLinea,B.fcArticulo,B.fiPress,B.fcDesc,B.fcTipArt,B.fcRecu,B.fdCanLog, B.fdCan,B.fiUnd,B.fdPrecio,B.fdDto,B.fcTDto,B.fcTeleventa, B.fcClaveLP, B.fiProm, B.fiOfeTip, B.fiPrETipo, B.fiCoETip, B.fcInci," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTrz, C.fcArtImgFich as Img, B.fcDesc1, B.fcOfeCla, B.fcPrECla,  B.fcClasesART," +
                    "B.fcClaveAP, B.fdPrEExterna ,B.fcPrERefeEsta, B.fiReserva FROM " +
                    "(Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress) " +
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcArticulo = C.fcArtImgCod AND B.fiPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    "WHERE B.fcPed = ? AND B.fiEje = "+String.format(Locale.getDefault(),"%04d",piEjer) +"  AND B.fcSer = ?"
                    + " AND B.fiCen = " +String.format(Locale.getDefault(),"%d",piCen)+ "  AND B.fiTer = " +piTer
                    + "  AND B.fdNum = " +String.format(Locale.getDefault(),"%f",pdNum).replace(",",".") + " ORDER BY B.fiLinea ";

            // Bind values follow the placeholders' order: order first, series second.
            rdr = db.rawQuery(cQuery, new String[]{pcPedido, pcSerie});
            String cSQLSel,cInclusion;
            Lista_pedlin.clear();
            int iCont;
            Cursor subCursor,subCursorTRZ;
            cSQLSel = "";
            cInclusion="";
            while (rdr.moveToNext()) {
                // Column 25 is fcInci; "000" or blank means no inclusion, any other code is
                // written into the INCILIN lookup and the first name found becomes the inclusion
                // text.
                cOrden = rdr.getString(25); //fcInci
                if (cOrden.trim().equals("000") || cOrden.trim().equals("")) {
                    cInclusion = ""; //No lleva inclusion
                } else {
                    cInclusion = "";
                    cSQLSel = "SELECT INCILIN.fcInlNom FROM INCILIN WHERE INCILIN.fiInlCod = " + cOrden;
                    subCursor = db.rawQuery(cSQLSel, null);
                    if (subCursor.moveToFirst()) { cInclusion = subCursor.getString(0); }
                    subCursor.close();               
                }
                // iVueltas decides whether this row is added; only a televenta "1" row with
                // plResum set turns it to 0.
                if (rdr.getString(19).trim().equals("1")) { iVueltas = 1; }
                if ((plResum) && (rdr.getString(19).trim().equals("1"))) { iVueltas = 0;}
                if (iVueltas == 1) {
                    // Columns 31 to 35 are the article's own grouping codes; a zero code falls
                    // back to the company default from the settings, then to the fixed label.
                    String cAgrisA = NombreAgru(rdr.getInt(31), oGeneral.getAgAlm(),"Und.Alm");
                    String cAgrisB = NombreAgru(rdr.getInt(32), oGeneral.getAgBas(), "Und.Bas");
                    String cAgrisL = NombreAgru(rdr.getInt(33), oGeneral.getAgLog(),"Und.Log");
                    String cAgrisC = NombreAgru(rdr.getInt(34), oGeneral.getAgCom(), "Und.Com");
                    String cAgrisM = NombreAgru(rdr.getInt(35), oGeneral.getAgCsm(), "Und.Csm");
                    String cTrazabilidad = "0";
                    String cTrz="";
                    // Lots are counted only when the settings enable traceability and the
                    // article's fcArtTrz, column 36, is "1"; otherwise the text stays "0".
                    if ((!pcTipoTRZ.trim().equals("0")) && (rdr.getString(36).trim().equals("1"))) {
                        iCont=0;
                        cSQLSel = "SELECT fcTRZLote "
                                + "  FROM PedLinTRZ "
                                + "  WHERE PedLinTRZ.fcTRZPedido = ?"  + " AND " + "PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(),"%04d",rdr.getInt(1))
                                + "  AND PedLinTRZ.fcTRZSerie = ?" + " AND " + "PedLinTRZ.fiTRZCentro = " +String.format(Locale.getDefault(),"%d",rdr.getInt(3))
                                + "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(),"%02d",rdr.getInt(4))  + " AND " + "PedLinTRZ.fdTRZNumero = "+String.format(Locale.getDefault(),"%f",rdr.getFloat(5)).replace(",",".")
                                + "  AND PedLinTRZ.fiTRZLin  = " +String.format(Locale.getDefault(),"%d",rdr.getInt(6)) + " AND " + "PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(),"%d",rdr.getInt(7));
                        // The lot query is keyed by this row's own columns, with order and series
                        // bound in that order.
                        subCursorTRZ = db.rawQuery(cSQLSel, new String[]{rdr.getString(0), rdr.getString(2)});
                        cTrz="";
                        if (subCursorTRZ.moveToFirst()) {
                            do {
                                cTrz=subCursorTRZ.getString(0);
                                iCont += 1;
                            } while (subCursorTRZ.moveToNext());
                        }
                        subCursorTRZ.close();
                        // Example: one lot L7 gives "LOTE(L7)", none gives "1", two or more give
                        // "MAS".
                        if (iCont == 1) cTrazabilidad = "LOTE("+cTrz.trim()+")" ;
                        if (iCont == 0) cTrazabilidad = "1";
                        if (iCont  > 1)  cTrazabilidad = "MAS";
                    }
                    boolean tActivo=false;
                    // A line is active when a "D" document has a positive quantity in column 14 or
                    // a "V" document a negative one.
                    if ((pcTipo.trim().equals("D") && rdr.getFloat(14) > 0) || (pcTipo.trim().equals("V") && rdr.getFloat(14) < 0) ) tActivo=true;
                    // Arguments follow the select list by index, except that column 37 (Img) and
                    // the four decimal counts from the settings come right after column 18, and
                    // column 24 is passed before column 23.
                    oPedidosLin = new PedidosLin(rdr.getString(0), rdr.getInt(1), rdr.getString(2),rdr.getInt(3), rdr.getInt(4), rdr.getFloat(5), rdr.getInt(6),rdr.getInt(7),
                            rdr.getString(8),rdr.getInt(9), rdr.getString(10), rdr.getString(11), rdr.getString(12), rdr.getFloat(13), rdr.getFloat(14),
                            rdr.getInt(15), rdr.getFloat(16), rdr.getFloat(17), rdr.getString(18), rdr.getString(37), oGeneral.getDeciCan(), oGeneral.getDeciPre(), oGeneral.getDeciDto(),
                            oGeneral.getDeciPV(), rdr.getString(19), rdr.getString(20),rdr.getInt(21),
                            rdr.getInt(22),rdr.getInt(24),rdr.getInt(23),
                            cInclusion,cTrazabilidad, rdr.getFloat(26),rdr.getFloat(27),rdr.getFloat(28),rdr.getFloat(29),rdr.getFloat(30),
                            cAgrisA,cAgrisB,cAgrisL,cAgrisC,cAgrisM,tActivo,
                            rdr.getString(38),rdr.getString(39),rdr.getString(40),rdr.getString(41),rdr.getString(42),rdr.getFloat(43),rdr.getString(44),rdr.getInt(45));
                    Lista_pedlin.add(oPedidosLin);
                }
            }

           rdr.close();
            // The adapter is built only after the whole cursor has been read into Lista_pedlin.
            LinPedListAdapter mLinPedListAdapter=new LinPedListAdapter(this, Lista_pedlin, true);
            lv.setAdapter(mLinPedListAdapter);
        } catch (Exception e) {
            // Any failure, including one in a subquery, skips setting the adapter and closes the
            // main cursor.
            Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
            if (rdr != null) rdr.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in AbrirBD, from which db was taken.
        myBDAdapter.close();
    }

    //lineas
    private boolean CargaGenerales() {
        try {
            // If reading fails, oGeneral keeps its previous value, which is null on first use, and
            // the later reads in onCreate depend on it.
            gestorGEN = new GestorGeneral(db);
            oGeneral = gestorGEN.leeGeneral();
            return (true);
        } catch (Exception e) {
            Toast.makeText(this,"CargaGenerales() "+e.getMessage(), Toast.LENGTH_LONG).show();
            return (false);
        }
    }

}
