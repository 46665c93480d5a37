/*
 * Copies five screen flags from the parametros preferences into public static fields on each
 * onCreate. The search button loads GENERAL and its agent from the database, then starts
 * FrmConArtVenta for a result with fixed order settings. onActivityResult checks the request code
 * and writes the returned article into tvArticulo. The catalogue button starts FrmGridViewCata.
 */
package fendania.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import fendania.bbdd.GestorAgente;
import fendania.bbdd.GestorBD;
import fendania.bbdd.GestorGeneral;
import fendania.beans.Agente;
import fendania.beans.General;

/**
 * Launcher: loads the screen preferences, opens the article search for a result and shows the
 * article picked, and opens the catalogue.
 */
public class FrmStart extends Activity {
    /**
     * Each flag is false when its preference has never been saved.
     */
    public static boolean lshDescripcion, lshCodigo, lshFamilia, lshResumida, lshRecordar;
    /**
     * Request code matched in onActivityResult, so only this search's result updates tvArticulo.
     */
    private static final int BUSCAR_ARTICULO = 1;
    private TextView tvArticulo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_start);
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        lshDescripcion = prefe.getBoolean("shDescripcion", false);
        lshCodigo = prefe.getBoolean("shCodigo", false);
        lshFamilia = prefe.getBoolean("shFamilia", false);
        lshResumida = prefe.getBoolean("shResumida", false);
        lshRecordar = prefe.getBoolean("shRecordar", false);
        tvArticulo = (TextView) findViewById(R.id.tvArticulo);

        ((Button) findViewById(R.id.btnBuscar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuscarArticulo();
            }
        });
        ((Button) findViewById(R.id.btnCatalogo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FrmStart.this, FrmGridViewCata.class));
            }
        });
    }

    private void BuscarArticulo() {
        GestorBD myBDAdapter = new GestorBD(this);
        SQLiteDatabase db = myBDAdapter.getWritableDatabase();
        General oGeneral = new GestorGeneral(db).leeGeneral();
        // The agent lookup is skipped when GENERAL has no row, which leaves oAgente null, so the
        // single check below covers both missing cases.
        Agente oAgente = oGeneral == null ? null : new GestorAgente(db).leeAgente(oGeneral.getAge());
        // Closed before the search starts; the General and Agente objects already hold the values
        // needed below.
        myBDAdapter.close();
        if (oAgente == null) {
            Toast.makeText(this, "Faltan los datos generales o el agente", Toast.LENGTH_LONG).show();
            return;
        }
        Intent i = new Intent(this, FrmConArtVenta.class);
        Bundle b = new Bundle();
        // Only the agent's VAR text and the quantity decimals come from the database; every other
        // extra is a fixed value.
        b.putString("agevar", oAgente.getVAR());
        b.putInt("decican", oGeneral.getDeciCan());
        b.putString("tipo", "Pedido");
        b.putString("proveedor", "");
        b.putString("presentaciones", "");
        b.putInt("Tabnego", 0);
        b.putBoolean("LinOfe", false);
        b.putInt("prETipo", 0);
        b.putString("clave", "");
        b.putString("filtroOFE", "");
        i.putExtras(b);
        startActivityForResult(i, BUSCAR_ARTICULO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled search leaves the text unchanged. On OK it shows code, " / ", presentation
        // and description, with presentation 0 when that extra is absent, for example "A1 / 2
        // Caja".
        if (requestCode == BUSCAR_ARTICULO && resultCode == RESULT_OK)
            tvArticulo.setText(data.getStringExtra("codigo") + " / " + data.getIntExtra("prese", 0) + " " + data.getStringExtra("descripcion"));
    }
}
