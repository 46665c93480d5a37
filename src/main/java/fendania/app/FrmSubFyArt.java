/*
 * Shows the pantalla_subfyart layout and stores itself in the static Articulo field; its
 * promotions button opens FrmPromCata with Cliente set to the empty string.
 */
package fendania.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The main catalogue's articles; it opens the promotions.
 */
public class FrmSubFyArt extends Activity {
    /**
     * Reassigned in every onCreate, so it holds the most recently created instance.
     */
    public static Activity Articulo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_subfyart);
        Articulo = this;
        findViewById(R.id.btnPromociones).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FrmSubFyArt.this, FrmPromCata.class).putExtra("Cliente", ""));
            }
        });
    }
}
