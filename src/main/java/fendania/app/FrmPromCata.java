/*
 * Shows promotional lots as swipeable carousel pages, one page per lot, built from rows of a local
 * SQLite database. onCreate opens the database and calls ObtenerLotes to fill three lists: lots,
 * each lot's default image name, and every image row. It then builds each page on demand in the
 * carousel's view listener, matching a lot to its images by numeric code. The most recently built
 * or selected page index is stored in the shared "parametros" preferences under posiCata. The
 * finish button clears many of those keys, then closes this screen and two other screens chosen by
 * the filtros flag.
 */
package fendania.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import fendania.adapters.AdaptadorImgLot;
import fendania.adapters.ArtImgGaleriaAdapter;
import fendania.bbdd.GestorBD;
import fendania.beans.Articulo;
import fendania.beans.Combo;
import fendania.beans.ImageItemCarousel;
import fendania.beans.MdShared;
import fendania.carousel.CarouselDataItem;
import fendania.carousel.CarouselViewAdapter;
import fendania.carousel.Singleton;
import fendania.zoom.TouchImageView;

/**
 * The selection and click callbacks at the end of the class look up items in m_carouselAdapter by
 * id rather than by position.
 */
public class FrmPromCata extends Activity implements android.widget.AdapterView.OnItemSelectedListener ,AdapterView.OnItemClickListener {
    /**
     * Lots as Combo pairs of a six-digit zero-padded code and a name; the list is final, so
     * ObtenerLotes appends to this same instance, and carousel page i shows entry i.
     */
    private final ArrayList<Combo> Lista_lotes = new ArrayList<Combo>();
    /**
     * Every image row of every lot, keyed by the unpadded lot number; ObtenerLotes replaces it
     * with a new list on each call.
     */
    private ArrayList<Combo> Lista_lotesIMG = new ArrayList<Combo>();
    /**
     * With their default value of 0, these make getTituloCarousel return an empty name for every
     * type.
     */
    private int iDivision, iFamilia, iSubFamilia;
    CarouselView carouselView;
    Singleton m_Inst = Singleton.getInstance();
    CarouselViewAdapter m_carouselAdapter = null;
    private GridView gridView1;
    private String cQuery, cConsulta, pcCli;
    private int piDE;
    /**
     * Default image file name per lot, index-aligned with Lista_lotes.
     */
    public ArrayList<String> ListaImgLotes;
    /**
     * Set by AbrirBD and replaced by obtenerImagenes with a handle from a new GestorBD.
     */
    private SQLiteDatabase db;
    private Cursor cursor;
    private String cPath = "";
    /**
     * iPosicion mirrors the last index passed to guardarposiCata.
     */
    private int posicion, iPosicion = 0;
    boolean siCatalogo;
    public TextView tvCab, tvCod;
    private Articulo oArticulos;
    private GestorBD myBDAdapter;
    private static final int DURACION = 9 * 1000;
    private Timer timer = null;
    private ImageView anterior;
    boolean siFiltros;
    private ImageView siguiente;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_promcata);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Base folder for lot images; obtenerImagenes and onItemClick join it with stored file
        // names.
        cPath = MdShared.FormaPathIMGLOT(getApplicationContext());
        Singleton.getInstance().InitGUIFrame(this);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.panel);

        ArrayList<CarouselDataItem> listitems = new ArrayList<CarouselDataItem>();

        // The launching Intent must carry extras. A blank or missing Cliente selects the general
        // lot query in ObtenerLotes, and DE defaults to 0.
        final Bundle bundle = getIntent().getExtras();
        pcCli = bundle.getString("Cliente", "");
        piDE = bundle.getInt("DE", 0);

        // The database must be open before ObtenerLotes queries it. If AbrirBD fails, db stays
        // null, the query throws inside ObtenerLotes' catch, and the carousel gets no pages.
        AbrirBD();
        ObtenerLotes();

        CarouselDataItem carouselcell = null;
        String title = "";
        String description = "";
        int iSize = Lista_lotes.size();

        // ListaImgLotes holds one entry per lot, so index i is valid. For example, with 3 lots,
        // items 0 to 2 each pair a lot's default image name with its name and code.
        for (int i = 0; i < iSize; i++) {
            String imagePath = ListaImgLotes.get(i);
            title = Lista_lotes.get(i).getNom();
            description = Lista_lotes.get(i).getCod();

            carouselcell = new CarouselDataItem(imagePath, 0L, title, description, "", "", "");
            listitems.add(carouselcell);
        }

        gridView1 = (GridView) findViewById(R.id.gridView1);

        carouselView = (CarouselView) findViewById(R.id.carouselView);
        // One page per lot; an empty lot list gives zero pages.
        carouselView.setPageCount(listitems.size());

        carouselView.setViewListener(new ViewListener() {
            // Builds page position on demand. It gathers that lot's images, fills the header,
            // hides the arrows at the ends and records the position.
            @Override
            public View setViewForPosition(int position) {
                ArrayList<Combo> listaImgs = new ArrayList<>();
                View customView = getLayoutInflater().inflate(R.layout.item_lotprom_cata, null);
                LinearLayout lyImagenes = (LinearLayout) customView.findViewById(R.id.lyImagenes);
                TouchImageView img = (TouchImageView) customView.findViewById(R.id.imagenLot);
                tvCab = (TextView) customView.findViewById(R.id.tvCab);
                tvCod = (TextView) customView.findViewById(R.id.tvCod);
                anterior = (ImageView) customView.findViewById(R.id.anterior);
                siguiente = (ImageView) customView.findViewById(R.id.siguiente);

                try {
                    for (int j = 0; j < Lista_lotesIMG.size(); j++) {
                        // Codes are compared as integers because Lista_lotes holds the padded form
                        // and Lista_lotesIMG the plain number. For example, "000042" and "42" both
                        // parse to 42.
                        if ((Integer.parseInt(Lista_lotesIMG.get(j).getCod())) == (Integer.parseInt(Lista_lotes.get(position).getCod())))
                            listaImgs.add(Lista_lotesIMG.get(j));
                    }
                } catch (Exception error) {
                    position++;
                }

                // A lot with no image row still gets one entry pointing at no.jpg, so the image
                // list passed to the adapter always has at least one item.
                if (listaImgs.size() == 0)
                    listaImgs.add(new Combo((Lista_lotes.get(position).getCod()), "no.jpg"));

                img.setImageResource(R.drawable.no);
                ((ListView) customView.findViewById(R.id.lvImgLot)).setAdapter(new AdaptadorImgLot(FrmPromCata.this, listaImgs));

                // Each time this page view is built, a new placeholder TouchImageView is added to
                // lyImagenes.
                TouchImageView tv = new TouchImageView(FrmPromCata.this);
                tv.setId(R.id.img);
                tv.setImageResource(R.drawable.no);
                lyImagenes.addView(tv);

                tvCod.setText(Lista_lotes.get(position).getCod());
                tvCab.setText(Lista_lotes.get(position).getNom());

                int itotales = Lista_lotes.size();

                // The previous arrow hides on the first page and the next arrow on the last; with
                // a single lot, both are hidden.
                if (position == 0)
                    anterior.setVisibility(View.GONE);
                else
                    anterior.setVisibility(View.VISIBLE);

                if (position == (itotales - 1))
                    siguiente.setVisibility(View.GONE);
                else
                    siguiente.setVisibility(View.VISIBLE);

                // tvCab, tvCod, anterior and siguiente are fields reassigned to the most recently
                // built page. iPosicion and posiCata likewise record that page.
                iPosicion = position;
                guardarposiCata(position);

                Button btok = (Button) customView.findViewById(R.id.btok);

                // siCatalogo is loaded from preferences further down in onCreate. In catalogue
                // mode the confirm button is hidden.
                if (siCatalogo)
                    btok.setVisibility(View.GONE);
                else
                    btok.setVisibility(View.VISIBLE);

                btok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                return customView;
            }
        });

        // Both flags default to false when their keys are missing. filtros decides which pair of
        // screens the finish button closes.
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        siCatalogo = prefe.getBoolean("siCata", false);
        siFiltros = prefe.getBoolean("filtros", false);

        Button btnFin = (Button) findViewById(R.id.btnFin);
        btnFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // borrarDatosPrefe commits the removals and finishes this screen; the two other
                // screens are then closed through their static references.
                borrarDatosPrefe();
                if (siFiltros) {
                    FrmCatalogo.Catalogo.finish();
                    FrmConArtVenta.Consulta.finish();
                } else {
                    FrmSubFyArt.Articulo.finish();
                    FrmGridViewCata.Catalogo.finish();
                }
            }
        });

        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Grid items are the ImageItemCarousel objects supplied by the adapter that
                // onItemSelected sets. Their title and fichero are passed to the detail screen
                // unchanged.
                ImageItemCarousel item = (ImageItemCarousel) parent
                        .getItemAtPosition(position);

                Intent i = new Intent(getApplicationContext(),
                        FrmArtiGaleriaDetalle.class);

                Bundle b = new Bundle();

                String cabecera = item.getTitle();
                String cFichero = item.getFichero();

                b.putString("title", cabecera);
                b.putString("fichero", cFichero);

                i.putExtras(b);
                startActivity(i);
            }
        });
    }


    /**
     * Stores an article position under posiArt with a synchronous commit; borrarDatosPrefe removes
     * the same key.
     */
    public void guardarDatosCatalogo(int posi) {
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        Editor ed = prefe.edit();
        ed.putInt("posiArt", posi);
        ed.commit();
    }

    /**
     * Stores a carousel page under posiCata. It runs for every page built and every selection, so
     * the key holds the latest of these.
     */
    public void guardarposiCata(int posi) {
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        Editor ed = prefe.edit();
        ed.putInt("posiCata", posi);
        ed.commit();
    }

    /**
     * Fills three lists from the open database. Lista_lotes gets one entry per lot, ListaImgLotes
     * gets that lot's default image name at the same index, and Lista_lotesIMG gets every image
     * row. Lista_lotes is appended to and cleared only on an error, so a second call duplicates
     * its entries.
     */
    public void ObtenerLotes() {
        String coPROM, coIMG, nomIMG = "";

        ListaImgLotes = new ArrayList<String>();
        Lista_lotesIMG = new ArrayList<Combo>();

        try {
            // An all-blank client code selects every lot from LOTESPROM. Otherwise the client's
            // temporary lot table is joined to image rows, and because the WHERE clause tests an
            // LPIMG column, lots without a default image row are left out.
            if (pcCli.trim().equals(""))//Si la información que viene es general
                cQuery = "SELECT LOTESPROM.fiLPNum, LOTESPROM.fcLPNom FROM LOTESPROM";
            else//Si viene la informacion de un cliente
                cQuery = "SELECT TMPLOTPROM.fiTmpLPNum, TMPLOTPROM.fcTmpLPDes, LPIMG.fcLotImgFich  FROM TMPLOTPROM LEFT OUTER JOIN LPIMG " +
                        " ON TMPLOTPROM.fiTmpLPNum = LPIMG.fiLotImgNum WHERE LPIMG.fcAgImgPredet = '1' ";

            Cursor cursor = db.rawQuery(cQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    // The lot number is padded to six digits; for example, 42 becomes "000042".
                    coPROM = String.format(Locale.getDefault(), "%06d", cursor.getInt(0));
                    Combo oArtProm = new Combo(coPROM, cursor.getString(1));
                    Lista_lotes.add(oArtProm);

                    // Reads every image row of the current lot, with the descending sort putting
                    // default-flagged rows first. The number is concatenated as an int, so the SQL
                    // receives a plain numeric literal.
                    cConsulta = "SELECT LOTESPROM.fiLPNum, LOTESPROM.fcLPNom, LPIMG.fcLotImgFich, LPIMG.fcAgImgPredet  FROM LOTESPROM LEFT OUTER JOIN LPIMG " +
                            " ON LOTESPROM.fiLPNum = LPIMG.fiLotImgNum " +
                            " WHERE LPIMG.fiLotImgNum = " + cursor.getInt(0) + " ORDER BY LPIMG.fcAgImgPredet DESC";

                    nomIMG = "";

                    Cursor cursorLotes = db.rawQuery(cConsulta, null);

                    if (cursorLotes.moveToFirst()) {
                        do {
                            // Both branches add the row to Lista_lotesIMG; only a default row also
                            // sets nomIMG, so with several defaults the last one read wins. A null
                            // flag is not a default.
                            if ("1".equals(cursorLotes.getString(3))) {
                                nomIMG = cursorLotes.getString(2);
                                // Image entries use the unpadded number, unlike the padded code
                                // stored in Lista_lotes.
                                coIMG = String.valueOf(cursor.getInt(0));
                                oArtProm = new Combo(coIMG, nomIMG);
                                Lista_lotesIMG.add(oArtProm);
                            } else {
                                coIMG = String.valueOf(cursor.getInt(0));
                                oArtProm = new Combo(coIMG, cursorLotes.getString(2));
                                Lista_lotesIMG.add(oArtProm);
                            }
                        } while (cursorLotes.moveToNext());
                    }

                    cursorLotes.close();

                    // A default row whose file name is null leaves nomIMG null, so it is reset
                    // before trimming. A blank name then becomes no.jpg, which keeps ListaImgLotes
                    // the same length as Lista_lotes.
                    if (nomIMG == null) {
                        nomIMG = "";
                    }

                    if (nomIMG.trim().equals(""))
                        nomIMG = "";
                    else
                        nomIMG = nomIMG.trim();

                    if (nomIMG.equals("")) {
                        nomIMG = "no.jpg";
                        ListaImgLotes.add(nomIMG);
                    } else
                        ListaImgLotes.add(nomIMG);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            // The error is shown and both lists are emptied, so the carousel shows no page and the
            // lists keep the same length.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            Lista_lotes.clear();
            ListaImgLotes.clear();
        }
    }


    /**
     * Looks up a display name by type: 1 is division, 2 is family, and 3 is subfamily iSubFiltro
     * within family iFiltro. Matching rows are concatenated with no separator, and any other type,
     * or a filter outside its accepted range, returns an empty string. Division accepts any
     * non-zero code, while family and subfamily need a positive iFiltro.
     */
    protected String getNombre(int iTipo, int iFiltro, int iSubFiltro) {
        String nombre = "";

        switch (iTipo) {
            case 1://DIVISION
                if (iFiltro != 0) {
                    String cQuery = "SELECT fcInlNom FROM DIVISIONES where fiDivCod=" + iFiltro;
                    Cursor cursor = db.rawQuery(cQuery, null);

                    if (cursor.moveToFirst()) {
                        do {
                            nombre = nombre + cursor.getString(0);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                break;

            case 2://FAMILIA
                if (iFiltro > 0) {
                    String cQuery = "SELECT fcFamNom FROM FAMILIAS where fiFamCod=" + iFiltro;
                    Cursor cursor = db.rawQuery(cQuery, null);

                    if (cursor.moveToFirst()) {
                        do {
                            nombre = nombre + cursor.getString(0);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                break;

            case 3://SUBFAMILIA
                if (iFiltro > 0) {
                    String cQuery = "SELECT fcSFNom FROM SUBFAMILIAS where fiSSubfCod=" + iSubFiltro + " and SUBFAMILIAS.fiSFamCod=" + iFiltro;
                    Cursor cursor = db.rawQuery(cQuery, null);

                    if (cursor.moveToFirst()) {
                        do {
                            nombre = nombre + cursor.getString(0);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                break;
            default:
        }

        return nombre;
    }

    /**
     * Runs the same three lookups as getNombre, but on the iDivision, iFamilia and iSubFamilia
     * fields. The subfamily case is gated on iSubFamilia being positive and is scoped by iFamilia.
     */
    protected String getTituloCarousel(int iTipo) {
        String nombre = "";

        switch (iTipo) {
            case 1://DIVISION
                if (iDivision != 0) {
                    String cQuery = "SELECT fcInlNom FROM DIVISIONES where fiDivCod=" + iDivision;
                    Cursor cursor = db.rawQuery(cQuery, null);

                    if (cursor.moveToFirst()) {
                        do {
                            nombre = nombre + cursor.getString(0);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                break;

            case 2://FAMILIA
                if (iFamilia > 0) {
                    String cQuery = "SELECT fcFamNom FROM FAMILIAS where fiFamCod=" + iFamilia;
                    Cursor cursor = db.rawQuery(cQuery, null);

                    if (cursor.moveToFirst()) {
                        do {
                            nombre = nombre + cursor.getString(0);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                break;

            case 3://SUBFAMILIA
                if (iSubFamilia > 0) {
                    String cQuery = "SELECT fcSFNom FROM SUBFAMILIAS where fiSSubfCod=" + iSubFamilia + " and SUBFAMILIAS.fiSFamCod=" + iFamilia;
                    Cursor cursor = db.rawQuery(cQuery, null);

                    if (cursor.moveToFirst()) {
                        do {
                            nombre = nombre + cursor.getString(0);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                break;
            default:
        }

        return nombre;
    }

    /**
     * Builds one grid item per LPIMG row of lot codigo, each titled "codigo - docTitle". codigo
     * must parse as an integer, and a lot with no rows yields one placeholder item, so the list is
     * never empty.
     */
    public ArrayList<ImageItemCarousel> obtenerImagenes(String codigo, String docTitle) {
        ArrayList<ImageItemCarousel> listitems = new ArrayList<ImageItemCarousel>();
        GestorBD dbHelper = new GestorBD(FrmPromCata.this);

        try {
            // An IOException from createDataBase is only printed. The database is still opened
            // below, replacing the db field and the cursor field.
            dbHelper.createDataBase();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        db = dbHelper.getWritableDatabase();

        String cQuery = "Select * from LPIMG WHERE LPIMG.fiLotImgNum= " + Integer.parseInt(codigo);
        cursor = db.rawQuery(cQuery, null);

        File imageFile;
        if (cursor.moveToFirst()) {
            do {
                // Column index 3 of SELECT * is read as the file name, so this depends on LPIMG's
                // column order.
                String fichD = cursor.getString(3);
                String fichIMG = "";

                // A null or blank name becomes "no", which falls through to the placeholder unless
                // a file with that name exists in cPath.
                if (fichD == null) fichD = "";
                if (fichD.trim().equals(""))
                    fichIMG = "no";
                else
                    fichIMG = fichD.trim();

                imageFile = new File(cPath, fichIMG);
                if (imageFile.exists()) {
                    // The size in megabytes picks the decode sample. A 1,500,000-byte file is
                    // about 1.43 MB, above 0.9, so it decodes at a quarter of its width and
                    // height; smaller files decode at half.
                    float imageKB = imageFile.length() / 1024f;
                    float imageMB = imageKB / 1024f;//TAMAÑO DE LA IMAGEN EN MEGA
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    if (imageMB > 0.9)
                        options.inSampleSize = 4;
                    else
                        options.inSampleSize = 2;

                    final Bitmap myBitmap = BitmapFactory
                            .decodeFile(imageFile.getAbsolutePath(), options);
                    // fichero is cPath joined to the name without a separator, while the existence
                    // check used new File(cPath, name). The two paths agree when cPath ends with a
                    // separator.
                    listitems.add(new ImageItemCarousel(myBitmap, codigo + " - " + docTitle, cPath + fichIMG));
                } else {
                    Bitmap myBitmap = null;
                    // A missing file named vertodo shows the bundled vertodo image, and any other
                    // missing file shows the no placeholder. In both cases fichero stays empty.
                    if (fichIMG.equals("vertodo"))
                        myBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.vertodo);
                    else
                        myBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.no);

                    listitems.add(new ImageItemCarousel(myBitmap, codigo + " - " + docTitle, ""));
                }
            } while (cursor.moveToNext());
        } else {
            Bitmap myBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.no);
            listitems.add(new ImageItemCarousel(myBitmap, codigo + " - " + docTitle, ""));
        }

        return listitems;
    }

    /**
     * Opens the writable database into db and keeps the GestorBD. On failure it shows the message,
     * returns false and leaves db unchanged; onCreate ignores the result.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(FrmPromCata.this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Shows a modal message whose only way out is its neutral button, since setCancelable(false)
     * blocks back presses and outside taps.
     */
    public void Aviso(String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FrmPromCata.this);
        builder.setTitle("Teradroid (Soluciones Demo)");
        builder.setMessage(mensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Back only finishes this screen and leaves the stored preference keys in place, unlike the
     * finish button.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Removes the filter and position keys this flow stores, including posiArt and posiCata
     * written above, commits synchronously and then closes this screen.
     */
    private void borrarDatosPrefe() {
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefe.edit().
                remove("division").
                remove("familiaArt").
                remove("subfamiliaArt").
                remove("Filtro").
                remove("SubFiltro").
                remove("posiArt").
                remove("divCata").
                remove("famCata").
                remove("subfCata").
                remove("posiCata").
                remove("ventacata").
                remove("Familia").
                remove("Subfamilia").
                remove("ArtiBusca").
                remove("Grupo").
                remove("Seccion").
                remove("Fabricante").
                remove("Marca").
                remove("rbOpcion").
                commit();
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail title joins the item's code and text with " - ". The image path prefixes
        // cPath to the stored relative name, which comes from ListaImgLotes.
        final CarouselDataItem item = (CarouselDataItem) m_carouselAdapter.getItem((int) id);

        if (item == null)
            return;

        Intent i = new Intent(getApplicationContext(),
                FrmArtiGaleriaDetalle.class);

        Bundle b = new Bundle();

        String cabecera = item.getDocCodyPres().trim() + " - " + item.getDocText().trim();
        String imagen = cPath + item.getImgPath().trim();

        b.putString("title", cabecera);
        b.putString("fichero", imagen);

        i.putExtras(b);
        startActivity(i);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Refreshes the header texts and the grid with this lot's images, then sets the arrows: id
        // 0 hides previous, and id -1 hides next. The id is saved as the current page.
        final CarouselDataItem item = (CarouselDataItem) m_carouselAdapter.getItem((int) id);

        if (item == null)
            return;

        tvCod.setText(item.getDocCodyPres());
        tvCab.setText(item.getDocText().trim());

        ArtImgGaleriaAdapter adapter = new ArtImgGaleriaAdapter(FrmPromCata.this,
                R.layout.item_galeria_carousel,
                obtenerImagenes(item.getDocCodyPres().trim(), item.getDocText().trim()));

        gridView1.setAdapter(adapter);

        if (id == 0)
            anterior.setVisibility(View.GONE);
        else
            anterior.setVisibility(View.VISIBLE);

        if (id == -1)
            siguiente.setVisibility(View.GONE);
        else
            siguiente.setVisibility(View.VISIBLE);

        iPosicion = (int) id;
        guardarposiCata((int) id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
