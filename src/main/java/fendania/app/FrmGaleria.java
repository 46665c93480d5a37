/*
 * Builds an image grid in onCreate. The extras choose a grouping or an article, and a query reads
 * that one's file names from AGIMG or ARTIMG. Each name is resolved in the matching image folder
 * and decoded at half size, and ArtImgGaleriaAdapter shows the resulting items. A tap hands the
 * item's title and absolute path to FrmArtiGaleriaDetalle, which decodes the file again at full
 * size.
 */
package fendania.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;

import fendania.adapters.ArtImgGaleriaAdapter;
import fendania.bbdd.GestorBD;
import fendania.beans.ImageItemCarousel;
import fendania.beans.MdShared;

/**
 * Gallery of a grouping's images ("CodigoAgru") or of an article's ("ARTICULOS" and
 * "Presentacion"); tapping an image shows it full size.
 */
public class FrmGaleria extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_galeria);
        Bundle bundle = getIntent().getExtras();
        String cCodigoAgru = bundle.getString("CodigoAgru");
        SQLiteDatabase db = new GestorBD(this).getWritableDatabase();
        Cursor c;
        String cPath, cTitulo;
        // A CodigoAgru extra wins over ARTICULOS, so when both are present the grouping's images
        // are shown.
        if (cCodigoAgru != null) {
            cTitulo = cCodigoAgru;
            cPath = MdShared.FormaPathIMGAGR(this);
            c = db.rawQuery("SELECT fcAgImgFich FROM AGIMG WHERE fcAgImgCod = ?", new String[]{cCodigoAgru});
        } else {
            cTitulo = bundle.getString("ARTICULOS");
            cPath = MdShared.FormaPathIMG(this);
            // Presentacion is read as an int, 0 when absent, and bound as text for the query.
            c = db.rawQuery("SELECT fcArtImgFich FROM ARTIMG WHERE fcArtImgCod = ? AND fiArtImgPrese = ?",
                    new String[]{cTitulo, String.valueOf(bundle.getInt("Presentacion"))});
        }
        ArrayList<ImageItemCarousel> listitems = new ArrayList<ImageItemCarousel>();
        while (c.moveToNext()) {
            // A null file name becomes empty, so trim and the checks below never see null.
            String cFich = c.getString(0) == null ? "" : c.getString(0).trim();
            File imageFile = new File(cPath, cFich);
            // A row whose file name is empty or whose file is missing still gets a cell, with the
            // placeholder bitmap and an empty path, so the grid keeps one cell per row.
            if (!cFich.equals("") && imageFile.isFile()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                listitems.add(new ImageItemCarousel(BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options), cFich, imageFile.getAbsolutePath()));
            } else
                listitems.add(new ImageItemCarousel(BitmapFactory.decodeResource(getResources(), R.drawable.no), cFich, ""));
        }
        c.close();
        // With no rows at all, one placeholder titled with the grouping or article code is added,
        // so the grid is never blank.
        if (listitems.size() == 0)
            listitems.add(new ImageItemCarousel(BitmapFactory.decodeResource(getResources(), R.drawable.no), cTitulo, ""));

        GridView gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setAdapter(new ArtImgGaleriaAdapter(this, R.layout.item_galeria_carousel, listitems));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ImageItemCarousel item = (ImageItemCarousel) parent.getItemAtPosition(position);
                Intent i = new Intent(FrmGaleria.this, FrmArtiGaleriaDetalle.class);
                i.putExtra("title", item.getTitle());
                // A placeholder's empty path decodes to null in the detail screen, which then
                // shows the placeholder image too.
                i.putExtra("fichero", item.getFichero());
                startActivity(i);
            }
        });
    }
}
