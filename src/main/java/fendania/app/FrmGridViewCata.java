package fendania.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Main catalogue, opened from the launcher; it leads to FrmSubFyArt.
 */
public class FrmGridViewCata extends Activity {
    public static Activity Catalogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_gridviewcata);
        Catalogo = this;
        // Not the search's path: FrmPromCata's Fin then closes this catalogue's screens.
        getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putBoolean("filtros", false).commit();
        findViewById(R.id.btnArticulos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FrmGridViewCata.this, FrmSubFyArt.class));
            }
        });
    }
}
