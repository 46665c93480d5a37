package fendania.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import fendania.zoom.TouchImageView;

/**
 * One image full size, zoomable, with its title.
 */
public class FrmArtiGaleriaDetalle extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_galeria_detalle);
        Bundle bundle = getIntent().getExtras();
        String cFichero = bundle.getString("fichero", "");
        ((TextView) findViewById(R.id.title)).setText(bundle.getString("title"));
        TouchImageView imagen = (TouchImageView) findViewById(R.id.imagen);
        // A missing, empty or unreadable file decodes to null and shows the placeholder.
        Bitmap bitmap = BitmapFactory.decodeFile(cFichero);
        if (bitmap != null)
            imagen.setImageBitmap(bitmap);
        else
            imagen.setImageResource(R.drawable.no);
    }
}
