/*
 * Shows the pantalla_catalogo layout, and its promotions button opens FrmPromCata with the Cliente
 * extra set to the empty string.
 */
package fendania.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Catalogue reached from the search's Filtros button; it opens the promotions.
 */
public class FrmCatalogo extends Activity {
    /**
     * Reassigned in every onCreate, so it holds the most recently created catalogue for other
     * screens to reach.
     */
    public static Activity Catalogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_catalogo);
        Catalogo = this;
        findViewById(R.id.btnPromociones).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FrmCatalogo.this, FrmPromCata.class).putExtra("Cliente", ""));
            }
        });
    }
}
