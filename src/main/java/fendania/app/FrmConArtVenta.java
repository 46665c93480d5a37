/*
 * Lets the user pick one article from the ARTICULOS table and returns its code, presentation and
 * description through setResult. onCreate reads the Intent extras, opens the database and finishes
 * with PrimeraCarga. After that, every search trigger runs one dispatch that chooses a contains or
 * starts-with query: with stock, by manufacturer, or once per negotiation row through Negociados.
 * Each query builds SQL text, refills Lista_articulo, and installs a fresh adapter plus a click
 * listener that finishes with the chosen row. The first load is also copied into
 * Lista_articuloPrime, which the text watcher filters in memory as the user types.
 */
package fendania.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import fendania.adapters.ArtListAdapter;
import fendania.bbdd.GestorAgente;
import fendania.bbdd.GestorBD;
import fendania.bbdd.GestorGeneral;
import fendania.beans.Agente;
import fendania.beans.Articulo;
import fendania.beans.General;
import fendania.beans.MdShared;

/**
 * The result keys depend on the mode. Offer-line callers receive NewCod, prese and descripcion,
 * plus cantidad when the row came from a stock query. Every other caller receives codigo, prese,
 * descripcion and res. Both paths finish with RESULT_OK as soon as a row is tapped.
 */
public class FrmConArtVenta extends Activity {

    /**
     * Helper that owns the connection. It is created in AbrirBD and closed both in Salida and in
     * onDestroy, so every close path goes through it.
     */
    private  GestorBD myBDAdapter;
    /**
     * Writable handle shared by every query method and by the two gestor objects built in
     * CargaGestores. It stays null until AbrirBD succeeds, and Salida closes it before finishing.
     */
    private  SQLiteDatabase db;
    /**
     * plSimple and plShComienza come from the "parametros" preferences. The plSh* flags are copied
     * from FrmStart's static fields. plShResum switches the searched column to fcArtRes,
     * plShRecordar enables saving and restoring the last search text, and plShDesArt, plShCodArt
     * and plShFam choose the initial sort order.
     */
    private boolean plSimple,plShComienza,plShRecordar,plShDesArt,plShCodArt,plShFam,plShResum;
    private ListView lvArt;
    private EditText etbusqueda;
    /**
     * Most of these come straight from the starting Intent. pcOrden is the sort tag given to each
     * Articulo; the query methods set it to "Descripcion", "codigo" or "Familia" to match the
     * order spinner. pcRecordar holds the text restored from preferences.
     */
    private String pcRecordar,pcProvNE,pcClave,pcArtiPress,pcOrden,pcAgeVAR,pcDocDoc,pcFiltroOFe;
    /**
     * Name of the ARTICULOS column the search text is matched against. It is set once in onCreate,
     * is either fcArtRes or fcArtDes, and is concatenated directly into every LIKE clause.
     */
    private String cbusqueda;
    private Button btnbuscar,btnCancelar,btnVer, btDes,btCod,btFam,btnFiltros,btnFiltroOFE;
    private Spinner spBusArt,spEstadoCli;
    private RadioButton rbcontiene,rbempieza,rbnegociados;
    private RadioGroup RG;
    private LinearLayout lyBus;
    /**
     * lspinner belongs to spBusArt and lspinnerEs to spEstadoCli. Each one turns true at the end
     * of its listener's first call and stays true for the rest of the activity.
     */
    private Boolean lspinner,lspinnerEs;
    private ArtListAdapter adapter;
    private  Articulo oArticulo;
    /**
     * plCata is set when the catalogue screen is launched. plSiFiltro switches on the offer-line
     * key filters, and plExiAviso is handed to every ArtListAdapter. While plNegociados is true,
     * the query methods keep Lista_articulo instead of clearing it, so the results of several
     * negotiation rows add up.
     */
    private boolean plCata,plSiFiltro,plExiAviso,plNegociados;
    private  General oGeneral;
    private  Agente oAgente;
    /**
     * Snapshot of the rows returned while plPrimera is true. The text watcher filters this list in
     * memory, so it must hold the full unfiltered result of the first load, not the result of a
     * later narrower search.
     */
    private ArrayList<Articulo> Lista_articuloPrime = new ArrayList<Articulo>();
    /**
     * Rows of the most recent database query. Each query method rebuilds it and shows it through a
     * new ArtListAdapter.
     */
    private ArrayList<Articulo> Lista_articulo = new ArrayList<Articulo>();
    /**
     * Output of the in-memory filter. It is emptied and refilled from Lista_articuloPrime on every
     * text change, then sorted and shown by listviewnew.
     */
    private ArrayList<Articulo> Lista_articulo2 = new ArrayList<Articulo>();
    private  GestorGeneral gestorGEN;
    private  GestorAgente gestorAGE;
    /**
     * Request code passed to startActivityForResult when FrmCatalogo is opened from the filter
     * button.
     */
    private  int icodResp=1;
    private   Cursor crART;
    /**
     * When true, the query methods leave the search bar open instead of calling Oculta(true).
     * Every handler sets it to false before searching, so each search collapses the bar and gives
     * the list the room.
     */
    private Boolean plEdittext=false;
    private String cQuery;
    private boolean plExi;
    private int piTabNego,piTipoPrE,piFabricante,piDeciCan;
    private boolean plLinOfe=false;
    /**
     * Assigned this instance in onCreate. Being public and static, it can be read from any class
     * while it holds the reference.
     */
    public static Activity Consulta;
    /**
     * Order choices for spBusArt. These exact strings are compared with equals in every query
     * method and in the text watcher, and looked up with getPosition by the sort buttons, so a
     * renamed entry makes those branches and lookups stop matching.
     */
    private String[] Orden = new String[]{
            "Descripcion",
            "Codigo",
            "Familia"
    };
    private ArrayList<String> ArrOrden = new ArrayList<>();
    private ArrayAdapter<String> OrdenAdapter;

    /**
     * State filter choices for spEstadoCli. "Activos" maps to fiArtSituacion = '1' and "Inactivos"
     * to '0'. "Activos" sits at position 1, which the offer-line branch selects by index, so the
     * order of this array matters.
     */
    private String[] Estado = new String[]{
            "Todos",
            "Activos",
            "Inactivos"
    };
    private ArrayList<String> ArrEstado = new ArrayList<>();
    private ArrayAdapter<String> EstadoAdapter;
    /**
     * Length of the raw search text, trailing spaces included. The text watcher uses it as the
     * number of leading characters compared in starts-with mode.
     */
    int textlength=0;
    /**
     * plPrimera asks the next query to also copy its rows into the snapshot, and each query clears
     * it when done. plModificado records that the state spinner has already been forced to Activos
     * for an offer line, so that happens only once.
     */
    private boolean plPrimera=true,plModificado=false;


    @Override
    //Metodo para controlar cuando se gira el dispositivo
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the base handling runs here. The framework calls this only for configuration
        // changes the activity declares it handles; for any other change the activity is recreated
        // and onCreate reads the same Intent again.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * New instance.
     *
     * @return una instancia de la forma
     */
    public static FrmConArtVenta newInstance() {
        return new FrmConArtVenta(); }

    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller must supply extras: with none, getExtras() returns null and the next line
        // throws. String keys that are absent give null, and pcProvNE and pcArtiPress are trimmed
        // on every plain or stock load, so they need at least an empty string. pcAgeVAR and
        // pcDocDoc are needed when no manufacturer is passed, and pcFiltroOFe when LinOfe is set.
        // Absent integer keys give 0.
        Bundle bundle = getIntent().getExtras();
        pcProvNE=bundle.getString("proveedor");
        pcAgeVAR=bundle.getString("agevar");
        pcDocDoc=bundle.getString("tipo");
        piDeciCan=bundle.getInt("decican");
        pcArtiPress=bundle.getString("presentaciones");
        piTabNego=bundle.getInt("Tabnego");
        plLinOfe=bundle.getBoolean("LinOfe");
        piTipoPrE=bundle.getInt("prETipo");
        pcClave=bundle.getString("clave");
        pcFiltroOFe=bundle.getString("filtroOFE");
        // A missing "fabricante" key yields -1, which the rest of the class reads as no
        // manufacturer. Any other value routes the searches that run without stock to the Fab
        // query variants.
        piFabricante = bundle.getInt("fabricante",-1);

        // Stock mode starts on only when there is no manufacturer, the agent string has "1" at
        // index 12 and the document type is "Pedido". pcAgeVAR therefore needs at least 13
        // characters here. The flag can be forced on later for offer lines and switched off by
        // TestExistencias.
        if(piFabricante==-1) {
            if (pcAgeVAR.substring(12, 13).trim().equals("1")) {
                if (pcDocDoc.trim().equals("Pedido")) //Si es un pedido y solo quiere ver stock
                    plExi = true;
            }
        }

        setContentView(R.layout.pantalla_consultart);
        setTitle("Buscar Articulo");
        //Recojo las preferencias de la pantalla
        plShDesArt=FrmStart.lshDescripcion;
        Consulta = this;

        plShCodArt=FrmStart.lshCodigo;
        plShFam=FrmStart.lshFamilia;
        plShResum=FrmStart.lshResumida;
        plShRecordar=FrmStart.lshRecordar;
        lyBus=(LinearLayout)findViewById(R.id.lyBus);
        etbusqueda = (EditText) this.findViewById(R.id.etbusqueda);
        lvArt = (ListView) this.findViewById(R.id.lvart);
        rbcontiene=(RadioButton)findViewById(R.id.rbContiene);
        rbempieza=(RadioButton)findViewById(R.id.rbEmpieza);
        btnbuscar=(Button)findViewById(R.id.btnBuscarArt);
        btnCancelar=(Button)findViewById(R.id.btnCancelarLP);
        btnVer=(Button)findViewById(R.id.btnVer);
        // btnVer starts hidden. Oculta(true) shows it once a query collapses the search bar, and
        // tapping it brings the bar back. Cancelar also reads its visibility to decide whether to
        // close.
        btnVer.setVisibility(View.GONE);
        btnFiltros=(Button)findViewById(R.id.button1);
        // The catalogue filter button is removed in offer-line mode, so there the only article
        // filters are the ones taken from pcClave in the query methods.
        if(plLinOfe) {
            btnFiltros.setVisibility(View.GONE);
        }
        spBusArt =(Spinner) this.findViewById(R.id.spBusArt);
        spEstadoCli =(Spinner) this.findViewById(R.id.spEstado);
        btDes=(Button)findViewById(R.id.btDes);
        btCod=(Button)findViewById(R.id.btCod);
        btFam=(Button)findViewById(R.id.btFam);
        RG=(RadioGroup)findViewById(R.id.radioGroup1);
        rbnegociados=(RadioButton)findViewById(R.id.RbNegociados);
        // The negotiated-articles radio is shown and pre-checked only when a negotiation table
        // number was passed. From then on, the contains and starts-with paths of the dispatch call
        // Negociados instead of a plain query.
        if(piTabNego!=0) {
            rbnegociados.setVisibility(View.VISIBLE);
            rbnegociados.setChecked(true);
        } else {
            rbnegociados.setVisibility(View.GONE);
        }

        // Both spinners use item_spventa for the closed view and the platform dropdown layout for
        // the open list. Because getPosition and equals later work on these same strings, the
        // adapters are filled straight from the two arrays.
        ArrOrden.addAll( Arrays.asList(Orden));
        OrdenAdapter = new ArrayAdapter<>(this, R.layout.item_spventa, ArrOrden);
        OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBusArt.setAdapter(OrdenAdapter);
        ArrEstado.addAll( Arrays.asList(Estado));
        EstadoAdapter = new ArrayAdapter<>(this, R.layout.item_spventa, ArrEstado);
        EstadoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spEstadoCli.setAdapter(EstadoAdapter);

        // Outside offer lines the key filters start off. In offer-line mode they start on only
        // when filtroOFE is "2", so pcFiltroOFe must not be null there. The toggle button is set
        // GONE in both branches, and its listener below is what flips plSiFiltro.
        btnFiltroOFE=(Button)findViewById(R.id.btnfiltro);

        if(!plLinOfe) {	//Si no es una linea de oferta entonces inicializo los valores de los filtros
            plSiFiltro=false;
            btnFiltroOFE.setVisibility(View.GONE);
        } else {

            btnFiltroOFE.setVisibility(View.GONE);

            if(pcFiltroOFe.trim().equals("2")) {
                plSiFiltro=true;
            } else {
                plSiFiltro=false;
            }
        }

        // Flips plSiFiltro and swaps the padlock drawable to match: open means off, closed means
        // on. It then reruns the current search, so the key filters in the query methods are
        // applied or dropped at once.
        btnFiltroOFE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(plSiFiltro) {
                    btnFiltroOFE.setBackgroundResource(R.drawable.candado_abierto);
                    plSiFiltro=false;
                } else {
                    btnFiltroOFE.setBackgroundResource(R.drawable.candado_cerrado);
                    plSiFiltro=true;
                }
                // plEdittext is cleared so that the query collapses the search bar. When
                // plShRecordar is on, the text is saved first, so it is kept even if the query
                // fails and the screen closes.
                plEdittext=false;
                //Si la opcion recuerdame busqueda esta activa, guarda el ultimo que busco
                if(plShRecordar)
                    guardarRecordar(etbusqueda.getText().toString());
                //Si pulso el boton y esta activa contiene
                if(rbcontiene.isChecked()){
                    //Consulta en artidat
                    if(plExi) {

                        // With stock enabled the manufacturer is not looked at: only Negociados or
                        // the stock query can run. The stock query reads quantities from ArtiDAT,
                        // or from TmpSelAs for offer lines.
                        if(piTabNego!=0) {
                            Negociados(plExi,true,false);//Consulta los articulos que estan en babla de negociados
                        }else {
                            consultaPContiene(etbusqueda.getText().toString(),cbusqueda,"");
                            //Consulta los articulos que contienen el texto con stock
                        }
                    }
                    else {
                        if(piTabNego!=0) {
                            Negociados(plExi,true,false);//Consulta los articulos que estan en babla de negociados
                        }else {

                            // Without stock, a manufacturer taken from the Intent selects the Fab
                            // variant, which queries ARTICULOS on its own and ignores the
                            // negotiation join.
                            if(piFabricante==-1)
                                consultaContiene(etbusqueda.getText().toString(),cbusqueda,"");
                                //Consulta sin stock
                            else
                                consultaContieneFab(etbusqueda.getText().toString(),cbusqueda,"");
                                //Consulta fabricante sin stock
                        }
                    }
                }
                //Si pulso el boton y esta activa empieza
                else if(rbempieza.isChecked()){
                    //Consulta en artidat
                    if(plExi) {
                        // Same choice for starts-with mode. Negociados receives the mode flags and
                        // forwards them to each query it runs.
                        if(piTabNego!=0) {
                            Negociados(plExi,false,true);//Consulta los articulos que estan en babla de negociados
                        }else {
                            consultaPEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
                            //Consulta los articulos que inicien el texto con stock
                        }
                    }
                    else {
                        if(piTabNego!=0) {
                            Negociados(plExi,false,true);//Consulta los articulos que estan en babla de negociados
                        }else {

                            // The Fab starts-with variant adds the manufacturer condition only
                            // when piFabricante is not -1, which is always the case on this
                            // branch.
                            if(piFabricante==-1)
                                consultaEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
                            //Consulta sin stock
                            else
                                consultaEmpiezaFab(etbusqueda.getText().toString(),cbusqueda,"");
                            //Consulta fabricante sin stock
                        }
                    }
                } InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden after the list has been rebuilt, so the results are not
                // covered.
                imm.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);


            }
        });


        //Leo los shared preferences
        leerShared();
        //Activo segun las preferencias la opcion buscar por comienzo
        if(plShComienza)
            rbempieza.setChecked(true);
        else
            rbcontiene.setChecked(true);
        //Las resumidas se buscan por FcArtres, las normales por fcartdes
        if(plShResum)
            cbusqueda="fcArtRes";
        else
            cbusqueda="fcArtDes";
        //Leo si recuerdame busqueda esta activa y cargo el ultimo producto buscado
        if(plShRecordar) {
            // The saved text (key "ultinom") is restored before the text watcher is attached
            // further down, so it does not start in-memory filtering. It does become the search
            // text of the first load.
            leerRecordar();
            etbusqueda.setText(pcRecordar);
        }

        //Establece las opciones de ordenacion y las asigno al spinner
        if(plShDesArt) {
            // The initial sort follows the first true flag in the order description, code, family.
            // With none set, the spinner stays at position 0, "Descripcion".
            int  spinnerPosition = OrdenAdapter.getPosition("Descripcion");
            spBusArt.setSelection(spinnerPosition);
        } else if(plShCodArt) {
            int  spinnerPosition = OrdenAdapter.getPosition("Codigo");
            spBusArt.setSelection(spinnerPosition);
        } else if (plShFam) {
            int  spinnerPosition = OrdenAdapter.getPosition("Familia");
            spBusArt.setSelection(spinnerPosition);
        }
        // In offer-line mode Cancelar's two-step behaviour is skipped, and the screen returns
        // RESULT_CANCELED immediately.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(plLinOfe) {

                    v.clearFocus();
                    //Ocultamos el teclado
                    if(v!=null){
                        InputMethodManager imm = (InputMethodManager)getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }


                    // setResult without an Intent sends no data, so the caller's result callback
                    // receives a null Intent along with RESULT_CANCELED.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                } else
                    Cancelar();
            }
        });
        // Brings back the search bar hidden by Oculta(true) and focuses the text field. The
        // field's focus listener then posts a request to show the keyboard.
        btnVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { Oculta(false);
                etbusqueda.requestFocus();
            }
        });
        //Busqueda de articulos al clicar el boton buscar
        btnbuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dispatch below is copied into the Enter key, the radio group, both spinners,
                // the filter toggle and PrimeraCarga. Contains or starts-with comes from the
                // radios. plExi selects the stock queries, and a non-zero piTabNego sends the
                // search through Negociados. Otherwise a manufacturer of -1 uses the plain query
                // and any other value the Fab query. Example: starts-with checked, plExi false,
                // piTabNego 0 and piFabricante 7 lead to consultaEmpiezaFab.
                plEdittext=false;
                //Si la opcion recuerdame busqueda esta activa, guarda el ultimo que busco
                if(plShRecordar)
                    guardarRecordar(etbusqueda.getText().toString());
                //Si pulso el boton y esta activa contiene
                if(rbcontiene.isChecked()){
                    //Consulta en artidat
                    if(plExi) {

                        // In stock mode with a negotiation table, Negociados runs
                        // consultaPContiene once per qualifying row, passing that row's join.
                        if(piTabNego!=0) {
                            Negociados(plExi,true,false);//Consulta los articulos que estan en babla de negociados
                        }else {
                            consultaPContiene(etbusqueda.getText().toString(),cbusqueda,"");
                            //Consulta los articulos que contienen el texto con stock
                        }
                    }
                    else {
                        if(piTabNego!=0) {
                            Negociados(plExi,true,false);//Consulta los articulos que estan en babla de negociados
                        }else {

                            // The plain contains query also applies the offer-line key, the
                            // supplier join and the presentation filter; the Fab variant applies
                            // none of these.
                            if(piFabricante==-1)
                                consultaContiene(etbusqueda.getText().toString(),cbusqueda,"");
                                //Consulta sin stock
                            else
                                consultaContieneFab(etbusqueda.getText().toString(),cbusqueda,"");
                                //Consulta fabricante sin stock
                        }
                    }
                }
                //Si pulso el boton y esta activa empieza
                else if(rbempieza.isChecked()){
                    //Consulta en artidat
                    if(plExi) {
                        // Starts-with in stock mode: the LIKE pattern becomes 'text%' and the
                        // quantity column is joined as in the contains case.
                        if(piTabNego!=0) {
                            Negociados(plExi,false,true);//Consulta los articulos que estan en babla de negociados
                        }else {
                            consultaPEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
                            //Consulta los articulos que inicien el texto con stock
                        }
                    }
                    else {
                        if(piTabNego!=0) {
                            Negociados(plExi,false,true);//Consulta los articulos que estan en babla de negociados
                        }else {

                            // Starts-with without stock follows the same manufacturer rule as
                            // contains.
                            if(piFabricante==-1)
                                consultaEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
                            //Consulta sin stock
                            else
                                consultaEmpiezaFab(etbusqueda.getText().toString(),cbusqueda,"");
                            //Consulta fabricante sin stock
                        }
                    }
                }
                //Quita el teclado de la pantalla
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // getSystemService can return null, hence the check before hiding the keyboard.
                if(imm!=null){
                    imm.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
                }

            }
        });
        //Ordena por descripcion
        btDes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Asignamos el texto del boton al spinner
                // Choosing a different position fires the order spinner's listener, which reruns
                // the search. Choosing the current position gives no callback.
                int  spinnerPosition = OrdenAdapter.getPosition("Descripcion");
                spBusArt.setSelection(spinnerPosition);
            }
        });
        //Ordena por codigo
        btCod.setOnClickListener(new View.OnClickListener() {
            // Selects "Codigo" in the order spinner. Once lspinner is armed, the spinner's
            // listener reruns the search sorted by fcArtCodigo.
            @Override
            public void onClick(View v) {
                //Asignamos el texto del boton al spinner
                int  spinnerPosition = OrdenAdapter.getPosition("Codigo");
                spBusArt.setSelection(spinnerPosition);
            }
        });
        //Ordena por familia
        btFam.setOnClickListener(new View.OnClickListener() {
            // Family order sorts by fiArtFam and then fiArtSubf when text is entered, and by
            // fcArtRes when the field is empty, as built in the query methods.
            @Override
            public void onClick(View v) {
                //Asignamos el texto del boton al spinner
                int  spinnerPosition = OrdenAdapter.getPosition("Familia");
                spBusArt.setSelection(spinnerPosition);
            }
        });
		/*
		 * Consulta rapida en X o Y letras
		 */
        etbusqueda.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Filtering here never touches the database. It rescans the whole first-load
                // snapshot on every change, so deleting characters widens the list again, and a
                // row missing from the snapshot can only appear after a new query.
                textlength = etbusqueda.getText().length();

                // Lista_articulo2 is rebuilt from scratch each time, then sorted by Articulo's
                // natural ordering and shown through listviewnew, so the list always matches the
                // current text.
                Lista_articulo2.clear();
                // setAdapter with a non-empty adapter selects position 0, so getSelectedItem is
                // not null here and the state can be compared by its text.
                String cEstadCli=spEstadoCli.getSelectedItem().toString().trim();
                //Segun la seleccion del spinner se marca el orden de cada articulo
                String cOrden = spBusArt.getSelectedItem().toString();
                // pcGuion reproduces the pcOrden values the queries use. For "Codigo" the first
                // test gives "Codigo" and the second replaces it with "codigo"; "Descripcion" and
                // "Familia" pass through unchanged.
                String pcGuion="Descripcion";
                if (!cOrden.equals("Descripcion")) {
                    pcGuion="Codigo";
                }
                if (cOrden.equals("Codigo")) {
                    pcGuion="codigo";
                }
                if (cOrden.equals("Familia")) {
                    pcGuion="Familia";
                }
                //Selecciono la opcion contiene o empieza y si pulso onTextChanged se produce este evento
                if (rbcontiene.isChecked()){
                    for (int i = 0; i < Lista_articuloPrime.size(); i++) {
                        String textoBusq = Lista_articuloPrime.get(i).getDes();
                        // Rows whose description is shorter than the raw text are skipped. The
                        // typed text is lower-cased and trimmed, the description only lower-cased.
                        // Example: "pan" keeps "Empanada". With an empty field every row passes,
                        // so clearing the text shows the whole snapshot.
                        if (textlength <= textoBusq.length()) {
                            //Buscamos cada texto de la lista y buscamos si contiene el texto que estamos seleccionando
                            if (Lista_articuloPrime.get(i)
                                    .getDes()
                                    .toLowerCase()
                                    .contains(
                                            etbusqueda.getText().toString().toLowerCase()
                                                    .trim())) {
                                // setOr changes the Articulo objects held in the snapshot, which
                                // are the same objects placed in Lista_articulo, so their sort tag
                                // follows the current spinner choice.
                                Lista_articuloPrime.get(i).setOr(pcGuion);
                                //Seleccionamos en cliente si ves todos, activos o inactivos
                                if (cEstadCli.trim().equals("Todos")) {
                                    Lista_articulo2.add(Lista_articuloPrime.get(i));
                                } else if (cEstadCli.trim().equals("Activos")) {
                                    if (Lista_articuloPrime.get(i).getSituacion() == 1) {
                                        Lista_articulo2.add(Lista_articuloPrime.get(i));
                                    }
                                } else if (cEstadCli.trim().equals("Inactivos")) {
                                    if (Lista_articuloPrime.get(i).getSituacion() == 0) {
                                        Lista_articulo2.add(Lista_articuloPrime.get(i));
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    for (int i = 0; i < Lista_articuloPrime.size(); i++) {
                        // Starts-with compares the first textlength characters of the trimmed
                        // description, where textlength counts the raw text including spaces.
                        // Example: typed "ma " (length 3) against "MANTA" compares "man", which
                        // contains the trimmed "ma", so the row is kept. A description shorter
                        // than 3 is skipped before substring could run past its end.
                        String textoBusq = Lista_articuloPrime.get(i).getDes().trim();
                        if (textlength <= textoBusq.length()) {
                            //Buscamos cada texto de la lista y buscamos si comienza con el texto que estamos seleccionando
                            if (Lista_articuloPrime.get(i)
                                    .getDes()
                                    .trim()
                                    .substring(0,textlength)
                                    .toLowerCase()
                                    .contains(
                                            etbusqueda.getText().toString().toLowerCase()
                                                    .trim())) {
                                // The sort tag is set only on matching rows; rows left out keep
                                // whatever tag they had from earlier.
                                Lista_articuloPrime.get(i).setOr(pcGuion);
                                //Seleccionamos en cliente si ves todos, activos o inactivos
                                if (cEstadCli.trim().equals("Todos")) {
                                    Lista_articulo2.add(Lista_articuloPrime.get(i));
                                } else if (cEstadCli.trim().equals("Activos")) {
                                    if (Lista_articuloPrime.get(i).getSituacion() == 1) {
                                        Lista_articulo2.add(Lista_articuloPrime.get(i));
                                    }
                                } else if (cEstadCli.trim().equals("Inactivos")) {
                                    if (Lista_articuloPrime.get(i).getSituacion() == 0) {
                                        Lista_articulo2.add(Lista_articuloPrime.get(i));
                                    }
                                }


                            }
                        }
                    }
                }
//			Ordenar cada vez que seleccionemos

                Collections.sort(Lista_articulo2);

                //Cargamos los valores en la lista.
                listviewnew();
            }
        });
        //Buscar por diferentes opciones
        lspinner = false;
        // Both flags start false, so the first onItemSelected call, which the framework makes
        // after layout for the initial selection, only arms them. The setSelection calls above
        // have already chosen the starting order without a query.
        lspinnerEs = false;

        // The radio, text and spinner values were all set above, before these listeners exist, so
        // none of those assignments starts a search while the database is still closed.
        eventosEDIT();

        // The database must be open before CargaGestores builds the gestores on db and before any
        // query runs. If opening fails, AbrirBD shows the error in a toast, and later queries end
        // in their catch blocks with Aviso and finish.
        AbrirBD();
        CargaGestores();

        // plExiAviso becomes true only if both loads succeed and the agent string holds "1" at
        // index 31, so that string must be at least 32 characters long for the substring.
        if (CargaGenerales())
            if (CargaAgente()) {
                if(oAgente.getVAR().substring(31, 32).trim().equals("1"))
                    plExiAviso=true;
            }

        // Type 12 is treated as an offer line. It forces plLinOfe and stock mode, which makes the
        // stock queries inner-join TmpSelAs, and performClick runs the search button's listener
        // right away.
        if(piTipoPrE==12) {	//Si es linia oferta solo vemos las existencias
            plLinOfe=true;
            plExi=true;
            btnbuscar.performClick();
        }
        // TestExistencias can only switch stock mode off here. If ArtiDAT has no rows or cannot be
        // read, plExi becomes false and searches use the queries without stock.
        if(plExi&&piTipoPrE!=12) {//Si el agevar es 12 = 1 y no es linea de oferta a verificamos en artidat
            //Verifica si la tabla artidat esta vacia a la hora de consultar
            TestExistencias();
        }

        //Si piFabricante es distitno a -1 buscamos por fabricante
        if (piFabricante!=-1) {
            //Consulta por fabricante
            consultaContieneFab(etbusqueda.getText().toString(),cbusqueda,"");
        } else	{
        //Si piFabricante es -1, continuamos con el flujo normal
            if(!pcArtiPress.trim().equals("")){
                plEdittext=false;
                if(piFabricante==-1)
                    consultaContiene(etbusqueda.getText().toString(),cbusqueda,"");
                    //Consulta sin stock
                else
                    consultaContieneFab(etbusqueda.getText().toString(),cbusqueda,"");
                //Consulta fabricante sin stock
            }
        }

        // PrimeraCarga runs last. It empties the snapshot, sets plPrimera and repeats the
        // dispatch, so Lista_articuloPrime ends up holding the rows of this final query rather
        // than those of the earlier calls.
        PrimeraCarga();

        // Giving the field focus can fire the focus listener registered in eventosEDIT, which
        // posts a request to show the keyboard.
        etbusqueda.requestFocus();

    }

    /**
     * Listviewnew.
     */
    private void listviewnew()
    {
        // A new adapter is built over Lista_articulo2 on each keystroke. The click listener
        // installed by the last query stays on lvArt and reads the row through
        // parent.getAdapter(), so taps pick from this filtered list.
        adapter = new ArtListAdapter(this, Lista_articulo2,plExiAviso);
        lvArt.setAdapter(adapter);
    }

    /**
     * Test existencias.
     */
    private void TestExistencias() {
        // Only the presence of a row is tested: moveToFirst is true when the query returns at
        // least one row. Any exception, such as a missing ArtiDAT table, counts as no stock data.
        boolean plOk = false;
        try {
            String cQueryArtiDat = "SELECT fdDATCan, fdDATPreU, fdDATPreC FROM ArtiDAT ";
            Cursor cursor = db.rawQuery(cQueryArtiDat, null);
            plOk = cursor.moveToFirst();
            cursor.close();
        }
        catch(Exception e) {
            plOk = false;
        }
        // The result replaces plExi outright, so a true value set earlier survives only when
        // ArtiDAT has data.
        plExi = plOk;
    }

    /**
     * Salida.
     */
    private void Salida(){
        // Hides the keyboard, closes the database handle and its helper, then finishes. If any
        // step throws, the catch still finishes the activity, so the user always leaves the
        // screen.
        try{
            View v = this.getCurrentFocus();
            //Ocultamos el teclado
            if(v!=null){
                v.clearFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            // db is null when AbrirBD failed to open the connection, so it is closed only when it
            // exists.
            if(db!=null){
                db.close();
            }
            myBDAdapter.close();
            finish();
        }catch(Exception e){
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        // Picking an article or cancelling an offer line finishes without Salida, so the helper
        // is closed here too.
        super.onDestroy();
        myBDAdapter.close();
    }
    public void eventosEDIT( )
    {
        etbusqueda.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The request is posted to the field's queue, so it runs after the focus change
                // has been handled instead of during the callback.
                etbusqueda.post(new Runnable() {

                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etbusqueda, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        etbusqueda.setOnKeyListener(new View.OnKeyListener()
        {
            /**
             * On key.
             *
             */
            @Override
            public boolean onKey(View v, int KeyCode, KeyEvent event) {
                // plEdittext is reset on every key event, press and release alike. Only the
                // release of Enter runs a search, so a held Enter key produces one search, not one
                // per repeat.
                plEdittext=false;
                if(event.getAction()==KeyEvent.ACTION_UP)
                {
                    // Enter runs the same dispatch as the search button but does not save the text
                    // for plShRecordar; the saving happens later, when a row is tapped.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        //Si pulso el boton y esta activa contiene
                        if(rbcontiene.isChecked()){
                            //Consulta en artidat
                            if(plExi) {

                                if(piTabNego!=0) {
                                    Negociados(plExi,true,false);//Consulta los articulos que estan en babla de negociados
                                }else {
                                    consultaPContiene(etbusqueda.getText().toString(),cbusqueda,"");
                                    //Consulta los articulos que contienen el texto con stock
                                }
                            }
                            else {
                                if(piTabNego!=0) {
                                    Negociados(plExi,true,false);//Consulta los articulos que estan en babla de negociados
                                }else {

                                    if(piFabricante==-1)
                                        consultaContiene(etbusqueda.getText().toString(),cbusqueda,"");
                                        //Consulta sin stock
                                    else
                                        consultaContieneFab(etbusqueda.getText().toString(),cbusqueda,"");
                                    //Consulta fabricante sin stock
                                }
                            }
                        }
                        //Si pulso el boton y esta activa empieza
                        else if(rbempieza.isChecked()){
                            //Consulta en artidat
                            if(plExi) { 	if(piTabNego!=0) {
                                Negociados(plExi,false,true);//Consulta los articulos que estan en babla de negociados
                            }else {
                                consultaPEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
                                //Consulta los articulos que inicien el texto con stock
                            }
                            }
                            else {
                                if(piTabNego!=0) {
                                    Negociados(plExi,false,true);//Consulta los articulos que estan en babla de negociados
                                }else {

                                    if(piFabricante==-1)
                                        consultaEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
                                    //Consulta sin stock
                                    else
                                        consultaEmpiezaFab(etbusqueda.getText().toString(),cbusqueda,"");
                                    //Consulta fabricante sin stock
                                }
                            }
                        }
                        InputMethodManager imm = (InputMethodManager)getSystemService(
                                Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
                    }
                }
                // Returning false leaves the event to the EditText's own handling, so the field
                // still processes Enter after the search.
                return false;
            }});



        // An order change reruns the current search so the new ORDER BY applies. The first call,
        // which comes from layout, only arms lspinner.
        spBusArt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                plEdittext=false;
                //Si se pulso en el spinner y detecto el cambio se resetea la busqueda
                if(lspinner){

                    if(rbcontiene.isChecked()){
                        //Consulta en artidat
                        if(plExi) {

                            if(piTabNego!=0) {
                                Negociados(plExi,true,false);//Consulta los articulos que estan en babla de negociados
                            }else {
                                consultaPContiene(etbusqueda.getText().toString(),cbusqueda,"");
                                //Consulta los articulos que contienen el texto con stock
                            }
                        }
                        else {
                            if(piTabNego!=0) {
                                Negociados(plExi,true,false);//Consulta los articulos que estan en babla de negociados
                            }else {

                                if(piFabricante==-1)
                                    consultaContiene(etbusqueda.getText().toString(),cbusqueda,"");
                                    //Consulta sin stock
                                else
                                    consultaContieneFab(etbusqueda.getText().toString(),cbusqueda,"");
                                //Consulta fabricante sin stock
                            }
                        }
                    }
                    //Si pulso el boton y esta activa empieza
                    else if(rbempieza.isChecked()){
                        //Consulta en artidat
                        if(plExi) {
                            if(piTabNego!=0) {
                                Negociados(plExi,false,true);//Consulta los articulos que estan en babla de negociados
                            }else {
                                consultaPEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
                                //Consulta los articulos que inicien el texto con stock
                            }
                        }
                        else {
                            if(piTabNego!=0) {
                                Negociados(plExi,false,true);//Consulta los articulos que estan en babla de negociados
                            }else {

                                if(piFabricante==-1)
                                    consultaEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
                                //Consulta sin stock
                                else
                                    consultaEmpiezaFab(etbusqueda.getText().toString(),cbusqueda,"");
                                //Consulta fabricante sin stock
                            }
                        }
                    }

                }
                // Armed only after the first call, so every later selection, including those made
                // by the sort buttons, reruns the search.
                lspinner = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        //Si se pulso en el spinner y detecto el cambio se resetea la busqueda
        spEstadoCli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                plEdittext=false;
                //Si se pulso en el spinner y detecto el cambio se resetea la busqueda
                if(lspinnerEs){

                    if(rbcontiene.isChecked()){
                        //Consulta en artidat
                        if(plExi) {

                            if(piTabNego!=0) {
                                Negociados(plExi,true,false);//Consulta los articulos que estan en babla de negociados
                            }else {
                                consultaPContiene(etbusqueda.getText().toString(),cbusqueda,"");
                                //Consulta los articulos que contienen el texto con stock
                            }
                        }
                        else {
                            if(piTabNego!=0) {
                                Negociados(plExi,true,false);//Consulta los articulos que estan en babla de negociados
                            }else {

                                if(piFabricante==-1)
                                    consultaContiene(etbusqueda.getText().toString(),cbusqueda,"");
                                    //Consulta sin stock
                                else
                                    consultaContieneFab(etbusqueda.getText().toString(),cbusqueda,"");
                                //Consulta fabricante sin stock
                            }
                        }
                    }
                    //Si pulso el boton y esta activa empieza
                    else if(rbempieza.isChecked()){
                        //Consulta en artidat
                        if(plExi) {
                            if(piTabNego!=0) {
                                Negociados(plExi,false,true);//Consulta los articulos que estan en babla de negociados
                            }else {
                                consultaPEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
                                //Consulta los articulos que inicien el texto con stock
                            }
                        }
                        else {
                            if(piTabNego!=0) {
                                Negociados(plExi,false,true);//Consulta los articulos que estan en babla de negociados
                            }else {

                                if(piFabricante==-1)
                                    consultaEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
                                //Consulta sin stock
                                else
                                    consultaEmpiezaFab(etbusqueda.getText().toString(),cbusqueda,"");
                                //Consulta fabricante sin stock
                            }
                        }
                    }

                }
                // Forcing Activos for offer lines with setSelection reaches this listener as well,
                // so once lspinnerEs is armed it reruns the search.
                lspinnerEs = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Switching between contains and starts-with reruns the search at once with the current
        // text. If neither of those two radios is checked, no query runs.
        RG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

            @Override

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                plEdittext=false;
                //Si pulso el boton y esta activa contiene
                if(rbcontiene.isChecked()){
                    //Consulta en artidat
                    if(plExi) {

                        if(piTabNego!=0) {
                            Negociados(plExi,true,false);//Consulta los articulos que estan en babla de negociados
                        }else {
                            consultaPContiene(etbusqueda.getText().toString(),cbusqueda,"");
                            //Consulta los articulos que contienen el texto con stock
                        }
                    }
                    else {
                        if(piTabNego!=0) {
                            Negociados(plExi,true,false);//Consulta los articulos que estan en babla de negociados
                        }else {

                            if(piFabricante==-1)
                                consultaContiene(etbusqueda.getText().toString(),cbusqueda,"");
                                //Consulta sin stock
                            else
                                consultaContieneFab(etbusqueda.getText().toString(),cbusqueda,"");
                            //Consulta fabricante sin stock
                        }
                    }
                }
                //Si pulso el boton y esta activa empieza
                else if(rbempieza.isChecked()){
                    //Consulta en artidat
                    if(plExi) {
                        if(piTabNego!=0) {
                            Negociados(plExi,false,true);//Consulta los articulos que estan en babla de negociados
                        }else {
                            consultaPEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
                            //Consulta los articulos que inicien el texto con stock
                        }
                    }
                    else {
                        if(piTabNego!=0) {
                            Negociados(plExi,false,true);//Consulta los articulos que estan en babla de negociados
                        }else {

                            if(piFabricante==-1)
                                consultaEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
                            //Consulta sin stock
                            else
                                consultaEmpiezaFab(etbusqueda.getText().toString(),cbusqueda,"");
                            //Consulta fabricante sin stock
                        }
                    }
                }

            }});


        // Opens the catalogue screen; this button is hidden in offer-line mode.
        btnFiltros.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                consultaCatalogo();
            }});
    }

    /**
     * Consulta catalogo.
     */
    public void consultaCatalogo(){
        // The flags are written with commit, which is synchronous, so they are stored before
        // FrmCatalogo starts and reads siCata false and filtros true. The Bundle passes CODIGO 1
        // and filtro 1, and a failure to launch shows the exception text in a toast.
        try{
            plCata=true;
            //Pasamos el home a true
            SharedPreferences preferences = getSharedPreferences("parametros", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("siCata",false);
            editor.putBoolean("filtros", true);
            editor.commit();

            Intent i=new Intent(this,FrmCatalogo.class);
            Bundle b = new Bundle();
            b.putInt("CODIGO", 1);
            b.putInt("filtro",1);
            i.putExtras(b);
            startActivityForResult(i,icodResp);
        }catch(Exception e){
            Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Abrir bd.
     *
     * @return true, if successful
     */
    public boolean AbrirBD()
    {

        // Builds the helper and opens a writable connection. When opening fails, it shows the
        // error text, returns false and leaves db null.
        try
        {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        }
        catch(Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

    }
    /**
     * Consulta contiene por fabricante.
     *
     * @param textoBusqueda texto por el que busca el producto
     * @param cbusqueda columna por la que se busca
     * @param cNegocios join de articulos negociados
     */
    public void consultaContieneFab(String textoBusqueda,String cbusqueda,String cNegocios){
        // Manufacturer search with a contains match. It queries ARTICULOS alone, with no image,
        // supplier, class, negotiation or stock join, so cNegocios is not used, photo and stock
        // are blank, and pcArtiPress is not applied. The spinners are read before the try, so they
        // need a selection.
        String cEstadCli=spEstadoCli.getSelectedItem().toString().trim();
        String cOrden = spBusArt.getSelectedItem().toString();

        try{
            // Single quotes are doubled because the text goes inside a quoted LIKE pattern.
            // Example: O'BRIEN becomes O''BRIEN, and the pattern becomes '%o''brien%'.
            textoBusqueda=textoBusqueda.replace("'","''");
            String cWhere="";
            // The state condition starts with Where when the text is empty, since no WHERE exists
            // yet, and with And otherwise, since it follows the LIKE group. An unknown state adds
            // nothing.
            if(textoBusqueda.equals(""))
            {
                if(cEstadCli.trim().equals("Todos")){cWhere="";}
                else if(cEstadCli.trim().equals("Activos")){cWhere=" Where ARTICULOS.fiArtSituacion = '1'";}
                else if(cEstadCli.trim().equals("Inactivos")){cWhere=" Where ARTICULOS.fiArtSituacion = '0'";}
                else{
                    cWhere="";
                }
            }
            else {
                if(cEstadCli.trim().equals("Todos")){cWhere="";}
                else if(cEstadCli.trim().equals("Activos")){cWhere=" And ARTICULOS.fiArtSituacion = '1'";}
                else if(cEstadCli.trim().equals("Inactivos")){cWhere=" And ARTICULOS.fiArtSituacion = '0'";}
                else{
                    cWhere="";
                }
            }
            //Filtro el fabricante
            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
            {
                cWhere +=" where ARTICULOS.fiArtFab = "+piFabricante;
            }
            else
            {
                cWhere +=" AND ARTICULOS.fiArtFab = "+piFabricante;
            }

            // The LIKE runs on lower- and upper-cased copies of both the column and the text, so
            // the match ignores case either way. GROUP BY code and presentation keeps one row per
            // presentation.
            if(cOrden.equals("Descripcion")) {
                pcOrden="Descripcion";
                if(textoBusqueda.equals("")) {
                    cQuery ="select * from Articulos "+cWhere+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtDes ASC";
                    crART = db.rawQuery(cQuery, null);
                } else {
                    cQuery="select * from Articulos  where (" +
                            " (LOWER(ARTICULOS."+cbusqueda+") like '%"+textoBusqueda.toLowerCase()+"%')" +
                            " or (UPPER(ARTICULOS."+cbusqueda+") like '%"+textoBusqueda.toUpperCase()+"%') )" +cWhere+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtDes ASC";
                    crART = db.rawQuery(cQuery, null);
                }
            }
            else if(cOrden.equals("Codigo")) {
                // pcOrden takes the lower-case "codigo" for code order; the text watcher
                // reproduces the same value when it tags rows.
                pcOrden="codigo";
                if(textoBusqueda.equals(""))
                {
                    cQuery="select * from Articulos " +cWhere+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtCodigo ASC";
                    crART = db.rawQuery(cQuery, null);
                }
                else
                {
                    cQuery="select * from Articulos  where" +
                            " ( (LOWER(ARTICULOS."+cbusqueda+") like '%"+textoBusqueda.toLowerCase()+"%')" +
                            " or (UPPER(ARTICULOS."+cbusqueda+") like '%"+textoBusqueda.toUpperCase()+"%') )" +cWhere+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtCodigo ASC";
                    crART = db.rawQuery(cQuery, null);
                }
            }
            else if(cOrden.equals("Familia")) {
                pcOrden="Familia";
                if(textoBusqueda.equals(""))
                {
                    // With family order and an empty field this branch sorts by fcArtRes; with
                    // text it sorts by fiArtFam and then fiArtSubf.
                    cQuery="select * from Articulos " +cWhere+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtRes ASC";
                    crART = db.rawQuery(cQuery, null);
                }
                else
                {
                    cQuery="select * from Articulos  where" +
                            " ( (LOWER(ARTICULOS."+cbusqueda+") like '%"+textoBusqueda.toLowerCase()+"%')" +
                            " or (UPPER(ARTICULOS."+cbusqueda+") like '%"+textoBusqueda.toUpperCase()+"%') ) " +cWhere+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
                    crART = db.rawQuery(cQuery, null);
                }
            }
            // Lista_articulo is kept while plNegociados is true, so rows from several negotiation
            // rows add up; otherwise each search starts from an empty list.
            if (!plNegociados)Lista_articulo.clear();
            if (crART.moveToFirst())
            {
                do {
                    String cCodigo  	= crART.getString(crART.getColumnIndex("fcArtCodigo"));
                    int iPrese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
                    String cDes   		= crART.getString(crART.getColumnIndex("fcArtDes"));
                    String cRes   			= crART.getString(crART.getColumnIndex("fcArtRes"));
                    String cTipoArti        = crART.getString(crART.getColumnIndex("fcArtTipArt"));
                    // Obtenemos la situacion del articulo
                    int iSituacion = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
                    // This query has no image or stock columns, so both are passed as empty
                    // strings. When plPrimera is set, the same object is also added to the
                    // snapshot.
                    oArticulo = new Articulo(cCodigo,iPrese,cDes,cRes,"",cTipoArti,"",plSimple,pcOrden,iSituacion);
                    Lista_articulo.add(oArticulo);
                    //Guardamos los datos en una variable para poder limpiar la lista

                    if (plPrimera)
                        Lista_articuloPrime.add(oArticulo);
                } while (crART.moveToNext());
            }

            // The cursor is closed once every row has been copied into Articulo objects, before
            // the adapter is built.
            crART.close();
            // Sorting is applied only when a negotiation table is set, where several queries
            // append to one list. Otherwise the SQL ORDER BY already gives the order.
            if (piTabNego!=0)Collections.sort(Lista_articulo);

            adapter = new ArtListAdapter(this, Lista_articulo,plExiAviso);
            lvArt.setAdapter(adapter);

            // The click listener is replaced on every query. It reads the code, presentation,
            // description and abbreviation of the tapped row from the adapter attached to the list
            // at that moment.
            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {

                    ArtListAdapter adapter = (ArtListAdapter) parent.getAdapter();
                    String codigo = adapter.getCodigo(position);
                    String descripcion = adapter.getDescripcion(position);
                    int prese = adapter.getPress(position);
                    String resumida = adapter.getRes(position);

                    //Si la opcion recuerdame busqueda esta activa, guarda el ultimo que busco
                    if(plShRecordar)
                        guardarRecordar(etbusqueda.getText().toString());
                    v.clearFocus();
                    //Ocultamos el teclado
                    if(v!=null){
                        InputMethodManager imm = (InputMethodManager)getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    // Offer lines get the code under NewCod and no abbreviation. Other callers get
                    // codigo plus res. Both close the screen at once with RESULT_OK.
                    if(plLinOfe) {
                        Intent returnIntent = new Intent();

                        returnIntent.putExtra("NewCod",codigo);
                        returnIntent.putExtra("prese",prese);
                        returnIntent.putExtra("descripcion",descripcion);

                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    } else {
                        Intent returnIntent = new Intent();

                        returnIntent.putExtra("codigo",codigo);
                        returnIntent.putExtra("prese",prese);
                        returnIntent.putExtra("descripcion",descripcion);
                        returnIntent.putExtra("res",resumida);
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    }
                }
            });
            // plPrimera is cleared on success and on failure alike, so later searches leave the
            // first-load snapshot untouched.
            plPrimera=false;
        }
        catch(Exception e)
        {
            // Any exception inside the try, for example from the SQL text or from the cursor,
            // shows the warning and closes the screen without setting a result, so the caller gets
            // RESULT_CANCELED.
            Aviso("Error al cargar articulos");
            finish();
            plPrimera=false;
        }
    }

    /**
     * Consulta contiene.
     *
     * @param textoBusqueda texto por el que busca el producto
     * @param cbusqueda columna por la que se busca
     * @param Negocios join de articulos negociados
     */
    //Contiene la palabra introducida en la base de datos
    public void consultaContiene(String textoBusqueda,String cbusqueda,String Negocios) {

        // General contains search. It can join VINCLASES when the offer-line key names a class,
        // ARTIMG for the default image (a left join, so articles without an image stay),
        // NEArticulos when a supplier was passed, and the negotiation join handed in by
        // Negociados. It reads no stock.
        String cEstadCli=spEstadoCli.getSelectedItem().toString().trim();
        String cOrden = spBusArt.getSelectedItem().toString();
        try{
            textoBusqueda=textoBusqueda.replace("'","''");
            // The search bar collapses to leave room for the results unless plEdittext is set.
            if(!plEdittext)Oculta(true);
            String cWhere="";
            if(textoBusqueda.equals(""))
            {
                //En linea de oferta con filtro se muestran solo los activos
                if(plLinOfe && !pcClave.trim().equals("") && plSiFiltro && !plModificado) {
                    // For an offer line with a key and the filter on, an empty search forces the
                    // state spinner to "Activos", at position 1, and reads the new value back.
                    // plModificado stops this from happening again, so a later user choice stands.
                    spEstadoCli.setSelection(1);
                    cEstadCli=spEstadoCli.getSelectedItem().toString().trim();
                    plModificado=true;
                }
                if(cEstadCli.trim().equals("Todos")){cWhere="";}
                else if(cEstadCli.trim().equals("Activos")){cWhere=" Where ARTICULOS.fiArtSituacion = '1'";}
                else if(cEstadCli.trim().equals("Inactivos")){cWhere=" Where ARTICULOS.fiArtSituacion = '0'";}
                else{
                    cWhere="";
                }
            }
            else {
                if(cEstadCli.trim().equals("Todos")){cWhere="";}
                else if(cEstadCli.trim().equals("Activos")){cWhere=" And ARTICULOS.fiArtSituacion = '1'";}
                else if(cEstadCli.trim().equals("Inactivos")){cWhere=" And ARTICULOS.fiArtSituacion = '0'";}
                else{
                    cWhere="";
                }
            }
            // fromCla carries an extra join and WhereCla an extra condition, both taken from the
            // offer-line key. They stay empty outside offer lines, without a key, or with the
            // filter off.
            String fromCla="";
            String WhereCla="";
            //Filtros de la linea de oferta
            if(plLinOfe){
                String cClave=pcClave;

                if(!cClave.trim().equals("")){

                    //Si esta marcada la opcion de filtro de la barra superior
                    if(plSiFiltro) {
                        //Cargo la division
                        int piDivision = StringToInteger(cClave.substring(19, 22));
                        // The key is read as fixed-width fields: division 19-22, family 22-26,
                        // subfamily 26-29, group 29-32, section 32-35, manufacturer 35-38, brand
                        // 38-41 and class 85-90. StringToInteger turns blanks or non-digits into
                        // 0, which leaves that field out. A key shorter than 90 characters throws
                        // from substring and ends in the catch.
                        if(piDivision!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" Where ARTICULOS.fiArtDiv = "+piDivision;
                            }
                            else
                            {
                                WhereCla=" AND ARTICULOS.fiArtDiv = "+piDivision;
                            }
                        }
                        //Cargo la familia
                        int piFamilia = StringToInteger(cClave.substring(22, 26));
                        // A non-zero subfamily is added only together with its family, as fiArtFam
                        // plus fiArtSubf. Example: family 12 and subfamily 3 give "fiArtFam = 12
                        // AND ARTICULOS.fiArtSubf = 3".
                        if(piFamilia!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" WHERE ARTICULOS.fiArtFam = "+piFamilia;
                                //Cargo la subfamilia
                                int piSubfamilia = StringToInteger(cClave.substring(26, 29));
                                if(piSubfamilia!=0){
                                    WhereCla=" WHERE ARTICULOS.fiArtFam = "+piFamilia+" AND ARTICULOS.fiArtSubf = "+piSubfamilia;
                                }
                            }
                            else
                            {	WhereCla=" AND ARTICULOS.fiArtFam = "+piFamilia;
                                //Cargo la subfamilia
                                int piSubfamilia = StringToInteger(cClave.substring(26, 29));
                                if(piSubfamilia!=0){
                                    WhereCla=" AND ARTICULOS.fiArtFam = "+piFamilia+ " AND ARTICULOS.fiArtSubf = "+piSubfamilia;
                                }
                            }
                        }
                        //Cargo el grupo
                        int piGrupo= StringToInteger(cClave.substring(29, 32));
                        // The group field is the three characters after the subfamily and follows
                        // the same Where or AND choice.
                        if(piGrupo!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" Where ARTICULOS.fiArtGru = "+piGrupo;
                            }
                            else
                            {
                                WhereCla=" AND ARTICULOS.fiArtGru = "+piGrupo;
                            }
                        }
                        //Cargo la seccion
                        int piSeccion= StringToInteger(cClave.substring(32, 35));
                        // Section condition, built the same way from its own three characters of
                        // the key.
                        if (piSeccion!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" where ARTICULOS.fiArtSecc = "+piSeccion;
                            }
                            else
                            {
                                WhereCla=" AND ARTICULOS.fiArtSecc = "+piSeccion;
                            }
                        }
                        //Cargo el fabricante
                        int piFabri= StringToInteger(cClave.substring(35, 38));
                        // Manufacturer taken from the key, separate from piFabricante from the
                        // Intent, which is used only by the Fab variants.
                        if (piFabri!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" where ARTICULOS.fiArtFab = "+piFabri;
                            }
                            else
                            {
                                WhereCla=" AND ARTICULOS.fiArtFab = "+piFabri;
                            }
                        }
                        //Cargo la marca
                        int piMarca= StringToInteger(cClave.substring(38, 41));
                        // Brand condition, the last of the numeric key fields.
                        if (piMarca!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" where ARTICULOS.fiArtMar = "+piMarca;
                            }
                            else
                            {
                                WhereCla=" AND ARTICULOS.fiArtMar = "+piMarca;
                            }
                        }

                        //Cargo la clase
                        String pcClase=cClave.substring(85, 90);
                        // The class is matched as a prefix on VINCLASES rows of type 'ART', and a
                        // row whose fiVClaMas is 1000 applies to every presentation of the code.
                        // sqlEscapeString wraps the pattern in quotes and doubles any quote inside
                        // it. Example: class "AB123" gives LIKE 'ab123%' or LIKE 'AB123%'.
                        if (!pcClase.trim().equals("")){
                            fromCla=" INNER JOIN VINCLASES ON ARTICULOS.fcArtCodigo=VINCLASES.fcVClaCodigo " +
                                    " and (ARTICULOS.fiArtPrese=VINCLASES.fiVClaMas or VINCLASES.fiVClaMas=1000) " +
                                    " and (VINCLASES.fcVClaTipo = 'ART') " +
                                    " and ( (LOWER(VINCLASES.fcVClaClase) like "+DatabaseUtils.sqlEscapeString(pcClase.toLowerCase(Locale.getDefault())+"%")+") or" +
                                    " (UPPER(VINCLASES.fcVClaClase) like "+DatabaseUtils.sqlEscapeString(pcClase.toUpperCase(Locale.getDefault())+"%")+") )";
                        }
                    }
                }
            }
            //************************FINAL LINEA DE OFERTA
            String fromProv="";
            // With a supplier code, only articles that have an NEArticulos row for that supplier,
            // code and presentation are listed. The supplier value is quoted through
            // sqlEscapeString.
            if (!pcProvNE.trim().equals("")){
                fromProv="INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = "+DatabaseUtils.sqlEscapeString(pcProvNE)+")) ";

            }
            String cNegocio=Negocios;
            // The negotiation join is dropped when no table number was passed, whatever string the
            // caller supplied.
            if(piTabNego==0)cNegocio="";

            // The joins are placed in the order VINCLASES, ARTIMG, NEArticulos, negotiation join,
            // and only then the conditions. The empty-text form relies on cWhere or WhereCla to
            // supply the opening Where.
            if(cOrden.equals("Descripcion")) {
                this.pcOrden="Descripcion";
                if(textoBusqueda.equals(""))
                {
                    // DISTINCT together with GROUP BY code and presentation keeps one row per
                    // article presentation, even when a join such as several VINCLASES rows
                    // repeats it.
                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  FROM ARTICULOS "+ fromCla+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromProv+
                            cNegocio+cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtDes ASC";
                    crART = db.rawQuery(cQuery, null);
                }
                else
                {
                    // Text search writes its own where first, so every later condition must start
                    // with And. Example: text "tor" on fcArtDes gives (LOWER(ARTICULOS.fcArtDes)
                    // like '%tor%') or (UPPER(ARTICULOS.fcArtDes) like '%TOR%').
                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  FROM ARTICULOS "+ fromCla+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromProv+
                            cNegocio+ " where ( " +
                            "(LOWER(ARTICULOS."+cbusqueda+") like '%"+textoBusqueda.toLowerCase()+"%') " +
                            "or (UPPER(ARTICULOS."+cbusqueda+") like '%"+textoBusqueda.toUpperCase()+"%') )" +cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtDes ASC";
                    crART = db.rawQuery(cQuery, null);
                }
            } else

            if(cOrden.equals("Codigo")) {
                this.pcOrden="codigo";
                if(textoBusqueda.equals(""))
                {
                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  FROM ARTICULOS "+fromCla+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromProv+ cNegocio+ cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtCodigo ASC";
                    crART = db.rawQuery(cQuery, null);
                }

                else
                {
                    // Code order with text is built the same way and sorted by fcArtCodigo.
                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  FROM ARTICULOS "+fromCla+
                            "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromProv+ cNegocio+ " where ( " +
                            "(LOWER(ARTICULOS."+cbusqueda+") like '%"+textoBusqueda.toLowerCase()+"%') " +
                            "or (UPPER(ARTICULOS."+cbusqueda+") like '%"+textoBusqueda.toUpperCase()+"%') )" +cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtCodigo ASC";
                    crART = db.rawQuery(cQuery, null);
                }
            }

            else if(cOrden.equals("Familia")) {
                this.pcOrden="Familia";
                if(textoBusqueda.equals(""))
                {
                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion FROM ARTICULOS "+fromCla+
                            "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromProv+ cNegocio+cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtRes ASC";
                    crART = db.rawQuery(cQuery, null);
                }
                else
                {
                    // Family order with text sorts by family and then subfamily; the empty-text
                    // branch above sorts by fcArtRes.
                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion FROM ARTICULOS "+fromCla+
                            "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromProv+ cNegocio+ " where ( " +
                            "(LOWER(ARTICULOS."+cbusqueda+") like '%"+textoBusqueda.toLowerCase()+"%') " +
                            "or (UPPER(ARTICULOS."+cbusqueda+") like '%"+textoBusqueda.toUpperCase()+"%') ) " +
                            cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
                    crART = db.rawQuery(cQuery, null);
                }
            }

            // During Negociados, rows from each negotiation row are appended here, and Negociados
            // itself empties the list once before its loop.
            if (!plNegociados)Lista_articulo.clear();
            if (crART.moveToFirst()){
                do {
                    boolean presOk=true;
                    //Si hay presentaciones indicadas solo se muestra ese articulo
                    if(!pcArtiPress.trim().equals("")){
                        // When the caller passed a code in "presentaciones", rows with any other
                        // code are skipped after the query, so every presentation of that code
                        // remains. Example: "A100" keeps A100 and drops A1000. Both sides are
                        // trimmed before comparing.
                        if(!crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim())){
                            presOk=false;
                        }
                    }
                    if(presOk==true){
                        String cCodigo  	= crART.getString(crART.getColumnIndex("fcArtCodigo"));
                        int iPrese        = crART.getInt(crART.getColumnIndex("fiArtPrese"));
                        String cDes   		= crART.getString(crART.getColumnIndex("fcArtDes"));
                        String cRes   			= crART.getString(crART.getColumnIndex("fcArtRes"));
                        // cDircFoto comes back null when the left join finds no default image for
                        // the row.
                        String cDircFoto
                                = crART.getString(crART.getColumnIndex("fcArtImgFich"));
                        String cTipoArti        = crART.getString(crART.getColumnIndex("fcArtTipArt"));
                        // Obtenemos la situacion del articulo
                        int iSituacion = crART.getInt(crART.getColumnIndex("fiArtSituacion"));

                        //Creamos la instancia de la clase Articulo con todos los valores obtenidos y comprobados
                        oArticulo = new Articulo(cCodigo,iPrese,cDes,
                                cRes,cDircFoto,cTipoArti,"",plSimple,pcOrden,iSituacion);
                        //Agregamos los valores en la lista para imprimirlos posteriormente
                        Lista_articulo.add(oArticulo);
                        //Guardamos los datos en una variable para poder limpiar la lista
                        if (FrmConArtVenta.this.plPrimera)
                        {
                            // The same Articulo object goes into both lists, so a change made
                            // through one, such as setOr in the text watcher, shows in the other.
                            Lista_articuloPrime.add(oArticulo);
                        }
                    }
                } while (crART.moveToNext());
            }

            crART.close();
            // Articulo's natural ordering decides the final order when negotiation rows were
            // merged.
            if(piTabNego!=0)Collections.sort(Lista_articulo);

            adapter = new ArtListAdapter(this, Lista_articulo,plExiAviso);
            lvArt.setAdapter(adapter);


            // Each query installs its own listener; the ones from the stock queries also read the
            // stock text.
            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {


                    ArtListAdapter adapter = (ArtListAdapter) parent.getAdapter();
                    String codigo = adapter.getCodigo(position);
                    String descripcion = adapter.getDescripcion(position);
                    int prese = adapter.getPress(position);
                    String resumida = adapter.getRes(position);

                    //Si la opcion recuerdame busqueda esta activa, guarda el ultimo que busco
                    if(plShRecordar)
                        guardarRecordar(etbusqueda.getText().toString());
                    v.clearFocus();
                    //Ocultamos el teclado
                    if(v!=null){
                        InputMethodManager imm = (InputMethodManager)getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    // The abbreviation is sent only to callers outside offer-line mode.
                    if(plLinOfe) {

                        Intent returnIntent = new Intent();

                        returnIntent.putExtra("NewCod",codigo);
                        returnIntent.putExtra("prese",prese);
                        returnIntent.putExtra("descripcion",descripcion);
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    } else {
                        Intent returnIntent = new Intent();

                        returnIntent.putExtra("codigo",codigo);
                        returnIntent.putExtra("prese",prese);
                        returnIntent.putExtra("descripcion",descripcion);
                        returnIntent.putExtra("res",resumida);
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    }
                }
            });
            // Cleared once the load has finished, so later queries do not add to the snapshot.
            plPrimera=false;
        }
        catch(Exception e)
        {
            // A failure closes the screen after showing the warning; the caller sees
            // RESULT_CANCELED.
            Aviso("Error al cargar articulos");
            finish();
            plPrimera=false;
        }
    }
    /**
     * Consulta empieza por fabricante.
     *
     * @param textoBusqueda texto por el que busca el producto
     * @param cbusqueda columna por la que se busca
     * @param Negocios join de articulos negociados
     */
    //Consulta para saber que articulos empiezan por la letra o palabra que introduzcamos en el Enit Text
    public void consultaEmpiezaFab(String textoBusqueda,String cbusqueda,String Negocios){
        // Starts-with counterpart of consultaContieneFab: the same ARTICULOS-only query with
        // 'text%' patterns. It does not call Oculta, so the search bar keeps its current state,
        // and Negocios is not used.
        String cOrden = spBusArt.getSelectedItem().toString();
        String cEstadCli=spEstadoCli.getSelectedItem().toString().trim();

        try{
            // Quotes are doubled for the quoted LIKE literal. Example: D'OR becomes D''OR.
            textoBusqueda=textoBusqueda.replace("'","''");
            String cWhere="";
            if(textoBusqueda.equals(""))
            {
                if(cEstadCli.trim().equals("Todos")){cWhere="";}
                else if(cEstadCli.trim().equals("Activos")){cWhere=" Where ARTICULOS.fiArtSituacion = '1'";}
                else if(cEstadCli.trim().equals("Inactivos")){cWhere=" Where ARTICULOS.fiArtSituacion = '0'";}
                else{
                    cWhere="";
                }
            }
            else {
                if(cEstadCli.trim().equals("Todos")){cWhere="";}
                else if(cEstadCli.trim().equals("Activos")){cWhere=" And ARTICULOS.fiArtSituacion = '1'";}
                else if(cEstadCli.trim().equals("Inactivos")){cWhere=" And ARTICULOS.fiArtSituacion = '0'";}
                else{
                    cWhere="";
                }
            }

            //Filtro el fabricante si es distinto de -1
            if(piFabricante!=-1)
            {
                if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                {
                    cWhere +=" where ARTICULOS.fiArtFab = "+piFabricante;
                }
                else
                {
                    cWhere +=" AND ARTICULOS.fiArtFab = "+piFabricante;
                }
            }

            // Here the query text is built per order and run once after the branch, instead of
            // inside each case.
            if(cOrden.equals("Descripcion")) {
                pcOrden="Descripcion";
                if(textoBusqueda.equals("")) {
                    cQuery="select * from Articulos " +cWhere+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtDes";
                } else {
                    // A prefix match: 'ma%' keeps descriptions starting with "ma" and drops those
                    // that only contain it.
                    cQuery="select * from Articulos  where (" +
                            " (LOWER(ARTICULOS."+cbusqueda+") like '"+textoBusqueda.toLowerCase()+"%')" +
                            " or (UPPER(ARTICULOS."+cbusqueda+") like '"+textoBusqueda.toUpperCase()+"%') )" +cWhere+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtDes ASC";
                }
                // If the order spinner held a value outside the three known strings, no query
                // would be built for it.
                crART = db.rawQuery(cQuery, null);
            }
            else if(cOrden.equals("Codigo")) {
                pcOrden="codigo";
                if(textoBusqueda.equals(""))
                {
                    cQuery="select * from Articulos " +cWhere+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtCodigo ASC";
                }
                else
                {

                    cQuery="select * from Articulos  where ( " +
                            "(LOWER(ARTICULOS."+cbusqueda+") like '"+textoBusqueda.toLowerCase()+"%') " +
                            "or (UPPER(ARTICULOS."+cbusqueda+") like '"+textoBusqueda.toUpperCase()+"%') )" +cWhere+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtCodigo ASC";
                }
                crART = db.rawQuery(cQuery, null);
            }
            else if(cOrden.equals("Familia")) {
                pcOrden="Familia";
                if(textoBusqueda.equals(""))
                {
                    cQuery="select * from Articulos " +cWhere+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtRes ASC";
                }
                else
                {
                    cQuery="select * from Articulos  where ( " +
                            "(LOWER(ARTICULOS."+cbusqueda+") like '"+textoBusqueda.toLowerCase()+"%') " +
                            "or (UPPER(ARTICULOS."+cbusqueda+") like '"+textoBusqueda.toUpperCase()+"%') )" +cWhere+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
                }
                crART = db.rawQuery(cQuery, null);
            }
            // Lista_articulo is kept only while negotiation rows are being merged.
            if (!plNegociados)Lista_articulo.clear();
            if (crART.moveToFirst())
            {
                do {
                    String cCodigo   	= crART.getString(crART.getColumnIndex("fcArtCodigo"));
                    int iPrese        = crART.getInt(crART.getColumnIndex("fiArtPrese"));
                    String cDes			= crART.getString(crART.getColumnIndex("fcArtDes"));
                    String cRes 		= crART.getString(crART.getColumnIndex("fcArtRes"));
                    String cTipoArti    = crART.getString(crART.getColumnIndex("fcArtTipArt"));
                    // Obtenemos la situacion del articulo
                    int iSituacion      = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
                    // Photo and stock are empty because this query has no image or stock join.
                    oArticulo = new Articulo(cCodigo,iPrese,cDes,cRes,"",cTipoArti,"",plSimple,pcOrden,iSituacion);
                    Lista_articulo.add(oArticulo);
                    //Guardamos los datos en una variable para poder limpiar la lista
                    if (FrmConArtVenta.this.plPrimera)
                        Lista_articuloPrime.add(oArticulo);
                } while (crART.moveToNext());
            }
            // The cursor is closed before the new adapter replaces the old one.
            crART.close();
            if (piTabNego!=0)Collections.sort(Lista_articulo);

            adapter = new ArtListAdapter(this, Lista_articulo,plExiAviso);
            lvArt.setAdapter(adapter);

            // The tap handler matches the other query methods: it saves the text when plShRecordar
            // is on, hides the keyboard and returns the row.
            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                    ArtListAdapter adapter = (ArtListAdapter) parent.getAdapter();
                    String codigo = adapter.getCodigo(position);
                    String descripcion = adapter.getDescripcion(position);
                    int prese = adapter.getPress(position);
                    String resumida = adapter.getRes(position);


                    //Si la opcion recuerdame busqueda esta activa, guarda el ultimo que busco
                    if(plShRecordar)
                        guardarRecordar(etbusqueda.getText().toString());
                    v.clearFocus();
                    //Ocultamos el teclado
                    if(v!=null){
                        InputMethodManager imm = (InputMethodManager)getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }	if(plLinOfe) {

                        Intent returnIntent = new Intent();

                        returnIntent.putExtra("NewCod",codigo);
                        returnIntent.putExtra("prese",prese);
                        returnIntent.putExtra("descripcion",descripcion);
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    } else {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("codigo",codigo);
                        returnIntent.putExtra("prese",prese);
                        returnIntent.putExtra("descripcion",descripcion);
                        returnIntent.putExtra("res",resumida);
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    }
                }
            });
            // The snapshot is filled only on the first query after plPrimera was set.
            plPrimera=false;
        }
        catch(Exception e)
        {
            // Any exception shows the warning and finishes without a result.
            Aviso("Error al cargar articulos");
            finish();
            plPrimera=false;
        }
    }
    /**
     * Consulta empieza.
     *
     * @param textoBusqueda texto por el que busca el producto
     * @param cbusqueda columna por la que se busca
     * @param Negocios join de articulos negociados
     */
    //Consulta para saber que articulos empiezan por la letra o palabra que introduzcamos en el Enit Text
    public void consultaEmpieza(String textoBusqueda,String cbusqueda,String Negocios){

        // Starts-with version of consultaContiene. It has the same joins, offer-line key filters,
        // supplier join and presentation filter; only the LIKE patterns differ, 'text%' instead of
        // '%text%'.
        String cOrden = spBusArt.getSelectedItem().toString();
        String cEstadCli=spEstadoCli.getSelectedItem().toString().trim();
        try{
            textoBusqueda=textoBusqueda.replace("'","''");
            // The bar collapses here, just as in the contains query.
            if(!plEdittext)Oculta(true);
            String cWhere="";
            if(textoBusqueda.equals(""))
            {
                //En linea de oferta con filtro se muestran solo los activos
                if(plLinOfe && !pcClave.trim().equals("") && plSiFiltro && !plModificado) {
                    // Forces "Activos" once for filtered offer lines with an empty search, then
                    // reads the spinner again so this query uses it.
                    spEstadoCli.setSelection(1);
                    cEstadCli=spEstadoCli.getSelectedItem().toString().trim();
                    plModificado=true;
                }
                if(cEstadCli.trim().equals("Todos")){cWhere="";}
                else if(cEstadCli.trim().equals("Activos")){cWhere=" Where ARTICULOS.fiArtSituacion = '1'";}
                else if(cEstadCli.trim().equals("Inactivos")){cWhere=" Where ARTICULOS.fiArtSituacion = '0'";}
                else{
                    cWhere="";
                }
            }
            else {
                if(cEstadCli.trim().equals("Todos")){cWhere="";}
                else if(cEstadCli.trim().equals("Activos")){cWhere=" And ARTICULOS.fiArtSituacion = '1'";}
                else if(cEstadCli.trim().equals("Inactivos")){cWhere=" And ARTICULOS.fiArtSituacion = '0'";}
                else{
                    cWhere="";
                }
            }
            // The offer-line key filters below use the same fixed positions and the same Where or
            // AND rule as in consultaContiene.
            String fromCla="";
            String WhereCla="";
            if(plLinOfe){//Control de linea de ofertas
                String cClave=pcClave;
                if(!cClave.trim().equals("")){

                    //Si esta marcada la opcion de filtro de la barra superior
                    if(plSiFiltro) {
                        //Cargo la division
                        int piDivision = StringToInteger(cClave.substring(19, 22));
                        // The division occupies three characters of the key and is left out when
                        // it converts to 0.
                        if(piDivision!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" Where ARTICULOS.fiArtDiv = "+piDivision;
                            }
                            else
                            {
                                WhereCla=" AND ARTICULOS.fiArtDiv = "+piDivision;
                            }
                        }
                        //Cargo la familia
                        int piFamilia = StringToInteger(cClave.substring(22, 26));
                        // The family uses four characters, and a non-zero subfamily from the next
                        // three is added alongside it.
                        if(piFamilia!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" WHERE ARTICULOS.fiArtFam = "+piFamilia;
                                //Cargo la subfamilia
                                int piSubfamilia = StringToInteger(cClave.substring(26, 29));
                                if(piSubfamilia!=0){
                                    WhereCla=" WHERE ARTICULOS.fiArtFam = "+piFamilia+" AND ARTICULOS.fiArtSubf = "+piSubfamilia;
                                }
                            }
                            else
                            {	WhereCla=" AND ARTICULOS.fiArtFam = "+piFamilia;
                                //Cargo la subfamilia
                                int piSubfamilia = StringToInteger(cClave.substring(26, 29));
                                if(piSubfamilia!=0){
                                    WhereCla=" AND ARTICULOS.fiArtFam = "+piFamilia+ " AND ARTICULOS.fiArtSubf = "+piSubfamilia;
                                }
                            }
                        }
                        //Cargo el grupo
                        int piGrupo= StringToInteger(cClave.substring(29, 32));
                        // The group condition follows the same rule.
                        if(piGrupo!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" Where ARTICULOS.fiArtGru = "+piGrupo;
                            }
                            else
                            {
                                WhereCla=" AND ARTICULOS.fiArtGru = "+piGrupo;
                            }
                        }
                        //Cargo la seccion
                        int piSeccion= StringToInteger(cClave.substring(32, 35));
                        // The section condition follows the same rule.
                        if (piSeccion!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" where ARTICULOS.fiArtSecc = "+piSeccion;
                            }
                            else
                            {
                                WhereCla=" AND ARTICULOS.fiArtSecc = "+piSeccion;
                            }
                        }
                        //Cargo el fabricante
                        int piFabri= StringToInteger(cClave.substring(35, 38));
                        // The manufacturer from the key follows the same rule.
                        if (piFabri!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" where ARTICULOS.fiArtFab = "+piFabri;
                            }
                            else
                            {
                                WhereCla=" AND ARTICULOS.fiArtFab = "+piFabri;
                            }
                        }
                        //Cargo la marca
                        int piMarca= StringToInteger(cClave.substring(38, 41));
                        // The brand condition follows the same rule.
                        if (piMarca!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" where ARTICULOS.fiArtMar = "+piMarca;
                            }
                            else
                            {
                                WhereCla=" AND ARTICULOS.fiArtMar = "+piMarca;
                            }
                        }
                        //Cargo la clase
                        String pcClase=cClave.substring(85, 90);
                        // Class prefix join on VINCLASES, identical to the contains query.
                        if (!pcClase.trim().equals("")){
                            fromCla=" INNER JOIN VINCLASES ON ARTICULOS.fcArtCodigo=VINCLASES.fcVClaCodigo " +
                                    " and (ARTICULOS.fiArtPrese=VINCLASES.fiVClaMas or VINCLASES.fiVClaMas=1000) " +
                                    " and (VINCLASES.fcVClaTipo = 'ART') " +
                                    " and ( (LOWER(VINCLASES.fcVClaClase) like "+DatabaseUtils.sqlEscapeString(pcClase.toLowerCase(Locale.getDefault())+"%")+") or" +
                                    " (UPPER(VINCLASES.fcVClaClase) like "+DatabaseUtils.sqlEscapeString(pcClase.toUpperCase(Locale.getDefault())+"%")+") )";
                        }
                    }
                }
            }
//************************FINAL LINEA DE OFERTA
            String fromProv="";

            if (!pcProvNE.trim().equals("")){
                // Supplier join: only articles with an NEArticulos row for this supplier remain.
                fromProv="INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = "+DatabaseUtils.sqlEscapeString(pcProvNE)+")) ";}

            String cNegocio=Negocios;
            // A negotiation join is used only when a table number was passed.
            if(piTabNego==0)cNegocio="";

            // An empty search with description order lists every article that passes the joins,
            // sorted by description.
            if(cOrden.equals("Descripcion")) {
                pcOrden="Descripcion";
                if(textoBusqueda.equals("")) {

                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  from ARTICULOS " +fromCla+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromProv+ cNegocio+cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtDes";
                } else {
                    // Prefix search on the chosen column, matched in both lower and upper case.
                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  from ARTICULOS " +fromCla+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromProv+
                            cNegocio+ " where ( " +
                            "(LOWER(ARTICULOS."+cbusqueda+") like '"+textoBusqueda.toLowerCase()+"%') " +
                            "or (UPPER(ARTICULOS."+cbusqueda+") like '"+textoBusqueda.toUpperCase()+"%') )" +cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtDes ASC";
                }
                crART = db.rawQuery(cQuery, null);
            }
            else if(cOrden.equals("Codigo")) {
                pcOrden="codigo";
                if(textoBusqueda.equals("")) {
                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  from ARTICULOS " +fromCla+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromProv+
                            cNegocio+cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtCodigo ASC";
                } else {
                    // This code-order query with text has no DISTINCT, but GROUP BY code and
                    // presentation still leaves one row per presentation.
                    cQuery="select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  from ARTICULOS " +fromCla+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromProv+
                            cNegocio+" where ( " +
                            "(LOWER(ARTICULOS."+cbusqueda+") like '"+textoBusqueda.toLowerCase()+"%') " +
                            "or (UPPER(ARTICULOS."+cbusqueda+") like '"+textoBusqueda.toUpperCase()+"%') )" +cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtCodigo ASC";
                }
                crART = db.rawQuery(cQuery, null);
            }
            else if(cOrden.equals("Familia")) {
                pcOrden="Familia";
                if(textoBusqueda.equals("")) {
                    // Family order with an empty field sorts by fcArtRes.
                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  from ARTICULOS " +fromCla+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromProv+
                            cNegocio+cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtRes ASC";
                } else {
                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  from ARTICULOS " +fromCla+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromProv+
                            cNegocio+ " where ( " +
                            "(LOWER(ARTICULOS."+cbusqueda+") like '"+textoBusqueda.toLowerCase()+"%') " +
                            "or (UPPER(ARTICULOS."+cbusqueda+") like '"+textoBusqueda.toUpperCase()+"%') )" +cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
                }
                crART = db.rawQuery(cQuery, null);
            }

            // The list is reused across negotiation rows and emptied otherwise.
            if (!plNegociados)Lista_articulo.clear();
            if (crART.moveToFirst())
            {
                do {

                    boolean presOk=true;
                    //Si hay presentaciones indicadas solo se muestra ese articulo
                    if(!pcArtiPress.trim().equals("")){
                        // Only the code named in "presentaciones" is kept when one was passed.
                        if(!crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim())){
                            presOk=false;
                        }
                    }
                    if(presOk==true){
                        String cCodigo  	= crART.getString(crART.getColumnIndex("fcArtCodigo"));
                        int iPrese        = crART.getInt(crART.getColumnIndex("fiArtPrese"));
                        String cDes   		= crART.getString(crART.getColumnIndex("fcArtDes"));
                        String cRes   			= crART.getString(crART.getColumnIndex("fcArtRes"));
                        String cDircFoto    = crART.getString(crART.getColumnIndex("fcArtImgFich"));
                        String cTipoArti            = crART.getString(crART.getColumnIndex("fcArtTipArt"));
                        // Obtenemos la situacion del articulo
                        int iSituacion      = crART.getInt(crART.getColumnIndex("fiArtSituacion"));

                        // The photo path is passed through, and stock is blank because this query
                        // reads none.
                        oArticulo = new Articulo(cCodigo,iPrese,cDes,cRes,cDircFoto,cTipoArti,"",plSimple,pcOrden,iSituacion);

                        Lista_articulo.add(oArticulo);
                        //Guardamos los datos en una variable para poder limpiar la lista
                        if (FrmConArtVenta.this.plPrimera)
                            Lista_articuloPrime.add(oArticulo);
                    }
                } while (crART.moveToNext());
            }
            crART.close();
            // Merged negotiation results are sorted once again after each append.
            if (piTabNego!=0)		Collections.sort(Lista_articulo);
            adapter = new ArtListAdapter(this, Lista_articulo,plExiAviso);
            lvArt.setAdapter(adapter);

            // A new tap handler is set for the new adapter.
            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                    ArtListAdapter adapter = (ArtListAdapter) parent.getAdapter();
                    String codigo = adapter.getCodigo(position);
                    String descripcion = adapter.getDescripcion(position);
                    int prese = adapter.getPress(position);
                    String resumida = adapter.getRes(position);

                    //Si la opcion recuerdame busqueda esta activa, guarda el ultimo que busco
                    if(plShRecordar)
                        guardarRecordar(etbusqueda.getText().toString());
                    v.clearFocus();
                    //Ocultamos el teclado
                    if(v!=null){
                        InputMethodManager imm = (InputMethodManager)getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }	if(plLinOfe) {

                        Intent returnIntent = new Intent();

                        returnIntent.putExtra("NewCod",codigo);
                        returnIntent.putExtra("prese",prese);
                        returnIntent.putExtra("descripcion",descripcion);
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    } else {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("codigo",codigo);
                        returnIntent.putExtra("prese",prese);
                        returnIntent.putExtra("descripcion",descripcion);
                        returnIntent.putExtra("res",resumida);
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    }
                }
            });
            // The snapshot stops growing after this query.
            plPrimera=false;
        }
        catch(Exception e)
        {
            // Any failure shows the warning and closes the screen.
            Aviso("Error al cargar articulos");
            finish();
            plPrimera=false;
        }
    }
    /**
     * Consulta P contiene.
     *
     * @param textoBusqueda texto por el que busca el producto
     * @param cbusqueda columna por la que se busca
     * @param Negocios join de articulos negociados
     */
    //Consulta que muestra tambien las existencias de los articulos
    public void consultaPContiene(String textoBusqueda,String cbusqueda,String Negocios){
        // Contains search that also reads stock. For offer lines (type 12) the quantity comes from
        // TmpSelAs through an inner join, so only articles present there are listed. Otherwise
        // ArtiDAT is left-joined, and articles without a stock row stay.
        String cEstadCli=spEstadoCli.getSelectedItem().toString().trim();
        String cOrden = spBusArt.getSelectedItem().toString();

        try{
            textoBusqueda=textoBusqueda.replace("'","''");
            if(!plEdittext)Oculta(true);
            //Campo y union para las existencias
            String cCampoExi="";
            String fromExi="";
            // cCampoExi adds the quantity column to the select list and fromExi adds the matching
            // join. Both stay empty when plExi is false, and the row loop then reads no quantity.
            if(plExi){
                // The TmpSelAs join matches on both code and presentation.
                if(piTipoPrE==12){
                    cCampoExi=",TmpSelAs.fdSelCan ";
                    fromExi="INNER JOIN TmpSelAs ON ((ARTICULOS.fcArtCodigo = TmpSelAs.fcSelArt " +
                            "AND ARTICULOS.fiArtPrese = TmpSelAs.fiSelPres)) ";
                }
                else{
                    // The ArtiDAT join matches on code and presentation.
                    cCampoExi=",ARTIDAT.fdDATCan ";
                    fromExi="LEFT OUTER JOIN ARTIDAT ON ARTICULOS.fcArtCodigo= ARTIDAT.fcDATCod " +
                            "AND ARTICULOS.fiArtPrese = ARTIDAT.fiDATPres ";
                }
            }
            String cWhere="";
            if(textoBusqueda.equals(""))
            {
                //En linea de oferta con filtro se muestran solo los activos
                if(plLinOfe && !pcClave.trim().equals("") && plSiFiltro && !plModificado) {
                    // The same one-time switch to "Activos" as in the queries without stock.
                    spEstadoCli.setSelection(1);
                    cEstadCli=spEstadoCli.getSelectedItem().toString().trim();
                    plModificado=true;
                }
                if(cEstadCli.trim().equals("Todos")){cWhere="";}
                else if(cEstadCli.trim().equals("Activos")){cWhere=" Where ARTICULOS.fiArtSituacion = '1'";}
                else if(cEstadCli.trim().equals("Inactivos")){cWhere=" Where ARTICULOS.fiArtSituacion = '0'";}
                else{
                    cWhere="";
                }
            }
            else {
                if(cEstadCli.trim().equals("Todos")){cWhere="";}
                else if(cEstadCli.trim().equals("Activos")){cWhere=" And ARTICULOS.fiArtSituacion = '1'";}
                else if(cEstadCli.trim().equals("Inactivos")){cWhere=" And ARTICULOS.fiArtSituacion = '0'";}
                else{
                    cWhere="";
                }
            }

            // The offer-line key filters are built exactly as in consultaContiene.
            String fromCla="";
            String WhereCla="";
            //linea de ofertas
            if(plLinOfe){
                String cClave=pcClave;
                if(!cClave.trim().equals("")){
                    //Si esta marcada la opcion de filtro de la barra superior
                    if(plSiFiltro) {
                        //Cargo la division
                        int piDivision = StringToInteger(cClave.substring(19, 22));
                        // The division condition is left out when it is 0.
                        if(piDivision!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" Where ARTICULOS.fiArtDiv = "+piDivision;
                            }
                            else
                            {
                                WhereCla=" AND ARTICULOS.fiArtDiv = "+piDivision;
                            }
                        }
                        //Cargo la familia
                        int piFamilia = StringToInteger(cClave.substring(22, 26));
                        // Family, optionally with subfamily.
                        if(piFamilia!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" WHERE ARTICULOS.fiArtFam = "+piFamilia;
                                //Cargo la subfamilia
                                int piSubfamilia = StringToInteger(cClave.substring(26, 29));
                                if(piSubfamilia!=0){
                                    WhereCla=" WHERE ARTICULOS.fiArtFam = "+piFamilia+" AND ARTICULOS.fiArtSubf = "+piSubfamilia;
                                }
                            }
                            else
                            {	WhereCla=" AND ARTICULOS.fiArtFam = "+piFamilia;
                                //Cargo la subfamilia
                                int piSubfamilia = StringToInteger(cClave.substring(26, 29));
                                if(piSubfamilia!=0){
                                    WhereCla=" AND ARTICULOS.fiArtFam = "+piFamilia+ " AND ARTICULOS.fiArtSubf = "+piSubfamilia;
                                }
                            }
                        }
                        //Cargo el grupo
                        int piGrupo= StringToInteger(cClave.substring(29, 32));
                        // Group condition.
                        if(piGrupo!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" Where ARTICULOS.fiArtGru = "+piGrupo;
                            }
                            else
                            {
                                WhereCla=" AND ARTICULOS.fiArtGru = "+piGrupo;
                            }
                        }
                        //Cargo la seccion
                        int piSeccion= StringToInteger(cClave.substring(32, 35));
                        // Section condition.
                        if (piSeccion!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" where ARTICULOS.fiArtSecc = "+piSeccion;
                            }
                            else
                            {
                                WhereCla=" AND ARTICULOS.fiArtSecc = "+piSeccion;
                            }
                        }
                        //Cargo el fabricante
                        int piFabri= StringToInteger(cClave.substring(35, 38));
                        // Manufacturer taken from the key.
                        if (piFabri!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" where ARTICULOS.fiArtFab = "+piFabri;
                            }
                            else
                            {
                                WhereCla=" AND ARTICULOS.fiArtFab = "+piFabri;
                            }
                        }
                        //Cargo la marca
                        int piMarca= StringToInteger(cClave.substring(38, 41));
                        // Brand condition.
                        if (piMarca!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" where ARTICULOS.fiArtMar = "+piMarca;
                            }
                            else
                            {
                                WhereCla=" AND ARTICULOS.fiArtMar = "+piMarca;
                            }
                        }
                        //Cargo la clase
                        String pcClase=cClave.substring(85, 90);
                        // Class prefix join; fiVClaMas 1000 covers every presentation.
                        if (!pcClase.trim().equals("")){
                            fromCla=" INNER JOIN VINCLASES ON ARTICULOS.fcArtCodigo=VINCLASES.fcVClaCodigo " +
                                    " and (ARTICULOS.fiArtPrese=VINCLASES.fiVClaMas or VINCLASES.fiVClaMas=1000) " +
                                    " and (VINCLASES.fcVClaTipo = 'ART') " +
                                    " and ( (LOWER(VINCLASES.fcVClaClase) like "+DatabaseUtils.sqlEscapeString(pcClase.toLowerCase(Locale.getDefault())+"%")+") or" +
                                    " (UPPER(VINCLASES.fcVClaClase) like "+DatabaseUtils.sqlEscapeString(pcClase.toUpperCase(Locale.getDefault())+"%")+") )";
                        }
                    }
                }
            }
//fin Linea de ofertas
            String fromProv="";
            // Supplier restriction through NEArticulos.
            if (!pcProvNE.trim().equals("")){
                fromProv="INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = "+DatabaseUtils.sqlEscapeString(pcProvNE)+")) ";
            }
            String cNegocio=Negocios;
            // The negotiation join is used only with a table number.
            if(piTabNego==0)cNegocio="";

            // The stock join is placed after ARTIMG and before the supplier and negotiation joins;
            // the column list ends with cCampoExi.
            if(cOrden.equals("Descripcion")) {

                pcOrden="Descripcion";
                if(textoBusqueda.equals(""))
                {
                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  "+cCampoExi+ "from ARTICULOS " +fromCla+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromExi+fromProv+
                            cNegocio+cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtDes ASC";
                    crART = db.rawQuery(cQuery, null);
                }
                else
                {
                    // Contains match on the chosen column, plus the state and key conditions.
                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  "+cCampoExi+"from ARTICULOS " +fromCla+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromExi+fromProv+
                            cNegocio+ " where ( " +
                            "(LOWER(ARTICULOS."+cbusqueda+") like '%"+textoBusqueda.toLowerCase()+"%') " +
                            "or (UPPER(ARTICULOS."+cbusqueda+") like '%"+textoBusqueda.toUpperCase()+"%') )" +cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtDes ASC";
                    crART = db.rawQuery(cQuery, null);
                }
            }
            else if(cOrden.equals("Codigo")) {
                pcOrden="codigo";
                if(textoBusqueda.equals(""))
                {
                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  "+cCampoExi+"from ARTICULOS " +fromCla+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromExi+fromProv+
                            cNegocio+cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtCodigo ASC";
                    crART = db.rawQuery(cQuery, null);
                }
                else
                {
                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  "+cCampoExi+"from ARTICULOS " +fromCla+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromExi+fromProv+
                            cNegocio+ " where ( " +
                            "(LOWER(ARTICULOS."+cbusqueda+") like '%"+textoBusqueda.toLowerCase()+"%') " +
                            "or (UPPER(ARTICULOS."+cbusqueda+") like '%"+textoBusqueda.toUpperCase()+"%') )" +cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtCodigo ASC";
                    crART = db.rawQuery(cQuery, null);
                }
            }
            else if(cOrden.equals("Familia")) {
                pcOrden="Familia";

                if(textoBusqueda.equals(""))
                {
                    // Family order with an empty field sorts by fcArtRes.
                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  "+cCampoExi+"from ARTICULOS " +fromCla+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromExi+fromProv+
                            cNegocio+cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtRes ASC";
                    crART = db.rawQuery(cQuery, null);
                }
                else
                {
                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  "+cCampoExi+"from ARTICULOS " +fromCla+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromExi+fromProv+
                            cNegocio+" where ( " +
                            "(LOWER(ARTICULOS."+cbusqueda+") like '%"+textoBusqueda.toLowerCase()+"%') " +
                            "or (UPPER(ARTICULOS."+cbusqueda+") like '%"+textoBusqueda.toUpperCase()+"%') ) " +cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
                    crART = db.rawQuery(cQuery, null);
                }
            }
            // Kept while negotiation rows are being merged.
            if (!plNegociados)Lista_articulo.clear();
            if (crART.moveToFirst())
            {
                do {
                    boolean presOk=true;
                    //Si hay presentaciones indicadas solo se muestra ese articulo
                    if(!pcArtiPress.trim().equals("")){
                        // Rows whose code differs from pcArtiPress are dropped when it is set.
                        if(!crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim())){
                            presOk=false;
                        }
                    }

                    if(presOk==true){
                        String cCodigo = crART.getString(crART.getColumnIndex("fcArtCodigo"));
                        int iPrese        = crART.getInt(crART.getColumnIndex("fiArtPrese"));
                        String cExistencias="";
                        float fCanEx=0;
                        // A quantity of 0 is shown as blank. Any other value is formatted by
                        // MdShared.fFormataVer using the piDeciCan passed by the caller.
                        if(plExi)
                            // En la linea de ofertas la cantidad sale de la tabla temporal
                            if (piTipoPrE==12){
                                // Offer lines read fdSelCan, the column this method selected from
                                // TmpSelAs.
                                fCanEx	= crART.getFloat(crART.getColumnIndex("fdSelCan"));
                                if(fCanEx==0)
                                    cExistencias="";
                                else
                                    cExistencias=MdShared.fFormataVer(fCanEx,piDeciCan);
                            }else {
                                // Otherwise fdDATCan is read from the ArtiDAT join.
                                fCanEx	= crART.getFloat(crART.getColumnIndex("fdDATCan"));
                                if(fCanEx==0)
                                    cExistencias="";
                                else
                                    cExistencias=MdShared.fFormataVer(fCanEx,piDeciCan);
                            }
                        // The remaining fields are read by name, so their position in the select
                        // list does not matter.
                        String cDes          = crART.getString(crART.getColumnIndex("fcArtDes"));
                        String cRes		   = crART.getString(crART.getColumnIndex("fcArtRes"));
                        String cDircFoto     = crART.getString(crART.getColumnIndex("fcArtImgFich"));
                        String cTipoArti     = crART.getString(crART.getColumnIndex("fcArtTipArt"));
                        // Obtenemos la situacion del articulo
                        int iSituacion  = crART.getInt(crART.getColumnIndex("fiArtSituacion"));

                        // The formatted stock goes into the Articulo, and ArtListAdapter displays
                        // it.
                        oArticulo = new Articulo(cCodigo,iPrese,cDes,
                                cRes,cDircFoto,cTipoArti,cExistencias,plSimple,pcOrden,iSituacion);

                        Lista_articulo.add(oArticulo);
                        //Guardamos los datos en una variable para poder limpiar la lista
                        if (plPrimera)
                            Lista_articuloPrime.add(oArticulo);
                    }
                } while (crART.moveToNext());
            }

            crART.close();
            // Merged negotiation results are sorted.
            if (piTabNego!=0)Collections.sort(Lista_articulo);
            //ponemos el apadtador
            adapter = new ArtListAdapter(this, Lista_articulo,plExiAviso);
            lvArt.setAdapter(adapter);

            // The tap handler for the stock list also passes the stock text back to offer lines.
            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {

                    ArtListAdapter adapter = (ArtListAdapter) parent.getAdapter();
                    String codigo = adapter.getCodigo(position);
                    String descripcion = adapter.getDescripcion(position);
                    int prese = adapter.getPress(position);
                    String resumida = adapter.getRes(position);
                    // stock is the adapter's getExiAlm value for the row, so an offer line
                    // receives "cantidad" as that text.
                    String stock = adapter.getExiAlm(position);


                    //Si la opcion recuerdame busqueda esta activa, guarda el ultimo que busco
                    if(plShRecordar)
                        guardarRecordar(etbusqueda.getText().toString());
                    v.clearFocus();
                    //Ocultamos el teclado
                    if(v!=null){
                        InputMethodManager imm = (InputMethodManager)getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }	if(plLinOfe) {

                        Intent returnIntent = new Intent();

                        returnIntent.putExtra("NewCod",codigo);
                        returnIntent.putExtra("prese",prese);
                        returnIntent.putExtra("descripcion",descripcion);
                        // The quantity is sent only in offer-line mode.
                        returnIntent.putExtra("cantidad",stock);
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    } else {
                        Intent returnIntent = new Intent();

                        returnIntent.putExtra("codigo",codigo);
                        returnIntent.putExtra("prese",prese);
                        returnIntent.putExtra("descripcion",descripcion);
                        returnIntent.putExtra("res",resumida);
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    }

                }

            });
            // The snapshot stops growing after this query.
            plPrimera=false;
        }
        catch(Exception e)
        {
            // Any failure shows the warning and closes without a result.
            Aviso("Error al cargar articulos");
            finish();
            plPrimera=false;
        }

    }

    /**
     *  Consulta P empieza.
     *
     * @param textoBusqueda texto por el que busca el producto
     * @param cbusqueda columna por la que se busca
     * @param Negocios join de articulos negociados
     */
    //Consulta para saber que articulos empiezan por la letra o palabra que introduzcamos en el Enit Text,ademas con sus existencias
    public void consultaPEmpieza(String textoBusqueda,String cbusqueda,String Negocios){

        // Starts-with counterpart of consultaPContiene: the same stock, class, supplier and
        // negotiation joins, with 'text%' patterns.
        String cOrden = spBusArt.getSelectedItem().toString();
        String cEstadCli=spEstadoCli.getSelectedItem().toString().trim();

        try{
            // Quotes in the text are doubled for the LIKE literal.
            textoBusqueda=textoBusqueda.replace("'","''");
            if(!plEdittext)Oculta(true);
            //Si el agevar es 12 = 1 entonces consultamos la aplicacion con existencias
            String cCampoExi="";
            String fromExi="";
            // The stock column and join depend on whether this is an offer line.
            if(plExi){
                if(piTipoPrE==12){
                    // TmpSelAs is inner-joined, so only articles listed there appear.
                    cCampoExi=",TmpSelAs.fdSelCan ";
                    fromExi="INNER JOIN TmpSelAs ON ((ARTICULOS.fcArtCodigo = TmpSelAs.fcSelArt " +
                            "AND ARTICULOS.fiArtPrese = TmpSelAs.fiSelPres)) ";
                }
                else{
                    cCampoExi=",ARTIDAT.fdDATCan ";
                    fromExi="LEFT OUTER JOIN ARTIDAT ON ARTICULOS.fcArtCodigo= ARTIDAT.fcDATCod " +
                            "AND ARTICULOS.fiArtPrese = ARTIDAT.fiDATPres ";
                }
            }
            String  cWhere="";
            if(textoBusqueda.equals(""))
            {
                //En linea de oferta con filtro se muestran solo los activos
                if(plLinOfe && !pcClave.trim().equals("") && plSiFiltro && !plModificado) {
                    // Forces "Activos" once for filtered offer lines with an empty search.
                    spEstadoCli.setSelection(1);
                    cEstadCli=spEstadoCli.getSelectedItem().toString().trim();
                    plModificado=true;
                }
                if(cEstadCli.trim().equals("Todos")){cWhere="";}
                else if(cEstadCli.trim().equals("Activos")){cWhere=" Where ARTICULOS.fiArtSituacion = '1'";}
                else if(cEstadCli.trim().equals("Inactivos")){cWhere=" Where ARTICULOS.fiArtSituacion = '0'";}
                else{
                    cWhere="";
                }
            }
            else {
                if(cEstadCli.trim().equals("Todos")){cWhere="";}
                else if(cEstadCli.trim().equals("Activos")){cWhere=" And ARTICULOS.fiArtSituacion = '1'";}
                else if(cEstadCli.trim().equals("Inactivos")){cWhere=" And ARTICULOS.fiArtSituacion = '0'";}
                else{
                    cWhere="";
                }
            }

            // The offer-line key filters follow the same layout as in the other methods.
            String fromCla="";
            String WhereCla="";
            //linea de ofertas
            if(plLinOfe){
                String cClave=pcClave;
                if(!cClave.trim().equals("")){
                    //Si esta marcada la opcion de filtro de la barra superior
                    if(plSiFiltro) {
                        //Cargo la division
                        int piDivision = StringToInteger(cClave.substring(19, 22));
                        // Division from the key.
                        if(piDivision!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" Where ARTICULOS.fiArtDiv = "+piDivision;
                            }
                            else
                            {
                                WhereCla=" AND ARTICULOS.fiArtDiv = "+piDivision;
                            }
                        }
                        //Cargo la familia
                        int piFamilia = StringToInteger(cClave.substring(22, 26));
                        // Family and optional subfamily.
                        if(piFamilia!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" WHERE ARTICULOS.fiArtFam = "+piFamilia;
                                //Cargo la subfamilia
                                int piSubfamilia = StringToInteger(cClave.substring(26, 29));
                                if(piSubfamilia!=0){
                                    WhereCla=" WHERE ARTICULOS.fiArtFam = "+piFamilia+" AND ARTICULOS.fiArtSubf = "+piSubfamilia;
                                }
                            }
                            else
                            {	WhereCla=" AND ARTICULOS.fiArtFam = "+piFamilia;
                                //Cargo la subfamilia
                                int piSubfamilia = StringToInteger(cClave.substring(26, 29));
                                if(piSubfamilia!=0){
                                    WhereCla=" AND ARTICULOS.fiArtFam = "+piFamilia+ " AND ARTICULOS.fiArtSubf = "+piSubfamilia;
                                }
                            }
                        }
                        //Cargo el grupo
                        int piGrupo= StringToInteger(cClave.substring(29, 32));
                        // Group from the key.
                        if(piGrupo!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" Where ARTICULOS.fiArtGru = "+piGrupo;
                            }
                            else
                            {
                                WhereCla=" AND ARTICULOS.fiArtGru = "+piGrupo;
                            }
                        }
                        //Cargo la seccion
                        int piSeccion= StringToInteger(cClave.substring(32, 35));
                        // Section from the key.
                        if (piSeccion!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" where ARTICULOS.fiArtSecc = "+piSeccion;
                            }
                            else
                            {
                                WhereCla=" AND ARTICULOS.fiArtSecc = "+piSeccion;
                            }
                        }
                        //Cargo el fabricante
                        int piFabri= StringToInteger(cClave.substring(35, 38));
                        // Manufacturer from the key.
                        if (piFabri!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" where ARTICULOS.fiArtFab = "+piFabri;
                            }
                            else
                            {
                                WhereCla=" AND ARTICULOS.fiArtFab = "+piFabri;
                            }
                        }
                        //Cargo la marca
                        int piMarca= StringToInteger(cClave.substring(38, 41));
                        // Brand from the key.
                        if (piMarca!=0){
                            if(textoBusqueda.equals("")&&cWhere.trim().equals(""))
                            {
                                WhereCla=" where ARTICULOS.fiArtMar = "+piMarca;
                            }
                            else
                            {
                                WhereCla=" AND ARTICULOS.fiArtMar = "+piMarca;
                            }
                        }
                        //Cargo la clase
                        String pcClase=cClave.substring(85, 90);
                        // Class prefix join.
                        if (!pcClase.trim().equals("")){
                            fromCla=" INNER JOIN VINCLASES ON ARTICULOS.fcArtCodigo=VINCLASES.fcVClaCodigo " +
                                    " and (ARTICULOS.fiArtPrese=VINCLASES.fiVClaMas or VINCLASES.fiVClaMas=1000) " +
                                    " and (VINCLASES.fcVClaTipo = 'ART') " +
                                    " and ( (LOWER(VINCLASES.fcVClaClase) like "+DatabaseUtils.sqlEscapeString(pcClase.toLowerCase(Locale.getDefault())+"%")+") or" +
                                    " (UPPER(VINCLASES.fcVClaClase) like "+DatabaseUtils.sqlEscapeString(pcClase.toUpperCase(Locale.getDefault())+"%")+") )";
                        }
                    }
                }
            }
//************************FINAL LINEA DE OFERTA


            String fromProv="";
            // Supplier restriction.
            if (!pcProvNE.trim().equals("")){
                fromProv="INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = "+DatabaseUtils.sqlEscapeString(pcProvNE)+")) ";
            }
            String cNegocio=Negocios;
            // No table number means no negotiation join.
            if(piTabNego==0)cNegocio="";

            //Buscamos por descripcion
            if(cOrden.equals("Descripcion")) {
                // Description order: the query is built per case and run after the branch.
                pcOrden="Descripcion";
                if(textoBusqueda.equals("")) {

                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  "+cCampoExi+ "from ARTICULOS " +fromCla+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromExi+fromProv+ cNegocio+ cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtDes";

                } else {
                    // Prefix match with the quantity column and the stock join.
                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich , ARTICULOS.fiArtSituacion "+cCampoExi+ "from ARTICULOS " +fromCla+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromExi+fromProv+
                            cNegocio+ " where ( " +
                            "(LOWER(ARTICULOS."+cbusqueda+") like '"+textoBusqueda.toLowerCase()+"%') " +
                            "or (UPPER(ARTICULOS."+cbusqueda+") like '"+textoBusqueda.toUpperCase()+"%') )" +cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtDes ASC";
                }
                crART = db.rawQuery(cQuery, null);
            }
            //Busqueda por codigo
            else if(cOrden.equals("Codigo")) {
                // Code order.
                pcOrden="codigo";
                if(textoBusqueda.equals("")) {
                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  "+cCampoExi+ "from ARTICULOS " +fromCla+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromExi+fromProv+
                            cNegocio+cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtCodigo ASC";
                } else {
                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  "+cCampoExi+"from ARTICULOS " +fromCla+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromExi+fromProv+
                            cNegocio+" where ( " +
                            "(LOWER(ARTICULOS."+cbusqueda+") like '"+textoBusqueda.toLowerCase()+"%') " +
                            "or (UPPER(ARTICULOS."+cbusqueda+") like '"+textoBusqueda.toUpperCase()+"%') )" +cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtCodigo ASC";
                }
                crART = db.rawQuery(cQuery, null);
            }
            //Busqueda por familia
            else if(cOrden.equals("Familia")) {
                // Family order: fcArtRes when the field is empty, family and then subfamily with
                // text.
                pcOrden="Familia";
                if(textoBusqueda.equals("")) {
                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  "+cCampoExi+"from ARTICULOS " +fromCla+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromExi+fromProv+
                            cNegocio+cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fcArtRes ASC";
                } else {
                    cQuery="select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  "+cCampoExi+"from ARTICULOS " +fromCla+
                            " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese" +
                            " AND ARTIMG.fcArtImgPredet=1 "+
                            fromExi+fromProv+
                            cNegocio+ " where ( " +
                            "(LOWER(ARTICULOS."+cbusqueda+") like '"+textoBusqueda.toLowerCase()+"%') " +
                            "or (UPPER(ARTICULOS."+cbusqueda+") like '"+textoBusqueda.toUpperCase()+"%') )" +cWhere+WhereCla+
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese"+
                            " order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
                }
                crART = db.rawQuery(cQuery, null);
            }
            // The list is reused across negotiation rows.
            if (!plNegociados)Lista_articulo.clear();
            if (crART.moveToFirst())
            {
                do {
                    boolean presOk=true;
                    //Si hay presentaciones indicadas solo se muestra ese articulo
                    if(!pcArtiPress.trim().equals("")){
                        // Presentation filter on the article code.
                        if(!crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim())){
                            presOk=false;
                        }
                    }

                    if(presOk==true){
                        String cCodigo = crART.getString(crART.getColumnIndex("fcArtCodigo"));
                        String cExistencias="";
                        float fCanEx=0;
                        // The quantity is read only in stock mode; the column name depends on the
                        // offer-line type.
                        if(plExi)
                            // En la linea de ofertas la cantidad sale de la tabla temporal
                            if (piTipoPrE==12){
                                // fdSelCan from TmpSelAs, where 0 shows as blank.
                                fCanEx	= crART.getFloat(crART.getColumnIndex("fdSelCan"));
                                if(fCanEx==0)
                                    cExistencias="";
                                else
                                    cExistencias=MdShared.fFormataVer(fCanEx,piDeciCan);
                            }else {
                                fCanEx	= crART.getFloat(crART.getColumnIndex("fdDATCan"));
                                if(fCanEx==0)
                                    cExistencias="";
                                else
                                    cExistencias=MdShared.fFormataVer(fCanEx,piDeciCan);
                            }
                        // The presentation is read after the stock here; columns are fetched by
                        // name, so the order does not matter.
                        int iPrese        = crART.getInt(crART.getColumnIndex("fiArtPrese"));
                        String cDes         = crART.getString(crART.getColumnIndex("fcArtDes"));
                        String cRes  		 = crART.getString(crART.getColumnIndex("fcArtRes"));
                        String cDircFoto     = crART.getString(crART.getColumnIndex("fcArtImgFich"));
                        String cTipoArti     = crART.getString(crART.getColumnIndex("fcArtTipArt"));
                        // Obtenemos la situacion del articulo
                        int iSituacion  = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
                        // The stock text is passed to the Articulo for display.
                        oArticulo = new Articulo(cCodigo,iPrese,cDes,
                                cRes,cDircFoto,cTipoArti,cExistencias,plSimple,pcOrden,iSituacion);

                        Lista_articulo.add(oArticulo);
                        //Guardamos los datos en una variable para poder limpiar la lista

                        if (FrmConArtVenta.this.plPrimera)
                            Lista_articuloPrime.add(oArticulo);
                    }
                } while (crART.moveToNext());
            }
            crART.close();

            // Merged negotiation results are sorted.
            if (piTabNego!=0)	Collections.sort(Lista_articulo);
            //ponemos el apadtador
            adapter = new ArtListAdapter(this, Lista_articulo,plExiAviso);
            lvArt.setAdapter(adapter);

            // The tap handler returns the stock text to offer lines.
            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                    ArtListAdapter adapter = (ArtListAdapter) parent.getAdapter();
                    String codigo = adapter.getCodigo(position);
                    String descripcion = adapter.getDescripcion(position);
                    int prese = adapter.getPress(position);
                    // getExiAlm returns the text the adapter holds for the row.
                    String stock = adapter.getExiAlm(position);
                    String resumida = adapter.getRes(position);

                    //Si la opcion recuerdame busqueda esta activa, guarda el ultimo que busco
                    if(plShRecordar)
                        guardarRecordar(etbusqueda.getText().toString());
                    v.clearFocus();
                    //Ocultamos el teclado
                    if(v!=null){
                        InputMethodManager imm = (InputMethodManager)getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    if(plLinOfe) {

                        Intent returnIntent = new Intent();

                        returnIntent.putExtra("NewCod",codigo);
                        returnIntent.putExtra("prese",prese);
                        returnIntent.putExtra("descripcion",descripcion);
                        // Only offer lines receive "cantidad".
                        returnIntent.putExtra("cantidad",stock);
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    } else {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("codigo",codigo);
                        returnIntent.putExtra("prese",prese);
                        returnIntent.putExtra("descripcion",descripcion);
                        returnIntent.putExtra("res",resumida);
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    }

                }

            });
            // The snapshot stops growing after this query.
            plPrimera=false;
        }
        catch(Exception e)
        {
            // Any failure shows the warning and closes without a result.
            Aviso("Error al cargar articulos");
            finish();
            plPrimera=false;
        }
    }

    /**
     * Leer recordar.
     */
    public void leerRecordar(){
        // Reads the last saved search text from the "parametros" file, with an empty string as the
        // default.
        SharedPreferences preferences = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcRecordar=preferences.getString("ultinom", "");
    }
    /**
     * Leer shared.
     */
    public void leerShared(){
        // Both flags default to false when the keys are missing. plShComienza selects the
        // starts-with radio at start-up.
        SharedPreferences preferences = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        // plSimple is passed to every Articulo the queries create.
        plSimple=preferences.getBoolean("simple", false);
        plShComienza=preferences.getBoolean("comienza", false);
    }

    /**
     * Guardar recordar.
     *
     * @param cNom texto a recordar
     */
    public void guardarRecordar(String cNom){
        // Stores the text under "ultinom", which leerRecordar reads on the next opening.
        SharedPreferences preferences = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ultinom", cNom);
        // commit writes synchronously, so the text is on disk before a tapped row finishes the
        // activity.
        editor.commit();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Cancelar.
     */
    private void Cancelar() {

        // Two-step cancel. If the field is empty, or results are showing with the bar collapsed
        // (btnVer visible), the screen closes through Salida. Otherwise the text is cleared and
        // the user stays. Clearing fires the text watcher, which with an empty filter shows the
        // whole first-load snapshot again.
        if(etbusqueda.getText().toString().trim().equals("") || btnVer.getVisibility() == View.VISIBLE) {
            Salida();
        } else {
            etbusqueda.setText("");
            // After this, what lvArt shows comes from the watcher's Lista_articulo2, not from
            // Lista_articulo.
            Lista_articulo.clear();
        }
    }

    /**
     * Oculta.
     *
     * @param lOculta the l oculta
     */
    private void Oculta(boolean lOculta) {
        // true hides the search bar and keyboard and shows btnVer to bring them back; false does
        // the reverse. Cancelar reads btnVer's visibility to decide whether to close.
        if (lOculta==true) {
            btnVer.setVisibility(View.VISIBLE);
            lyBus.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if(imm!=null){
                imm.hideSoftInputFromWindow(etbusqueda.getWindowToken(),0);
            }

        } else {
            // Reopens the bar without touching the keyboard; focusing the field is left to the
            // caller.
            lyBus.setVisibility(View.VISIBLE);
            btnVer.setVisibility(View.GONE);
        }
    }

    /**
     * Negociados.
     *
     * @param lExi the l exi
     * @param lContiene the l contiene
     * @param lEmpieza the l empieza
     */
    private void Negociados(boolean lExi,boolean lContiene,boolean lEmpieza)
    {
        // Both lists are emptied before the negotiation rows are walked, so the final list is what
        // each row's query appends.
        Lista_articulo.clear();
        Lista_articuloPrime.clear();
        try
        {
            // The snapshot is refilled by this run, because every row sets plPrimera again.
            plPrimera=true;
            // Rows of this negotiation are read in fiNegNiv order. piTabNego is an int, so the
            // concatenation yields plain digits.
            String cQuery2="Select * from NEGOliN where fiNegNum = "+piTabNego+" Order by fiNegNum ,fiNegNiv";
            String cNegocio="",cCodigo="";
            Cursor c = db.rawQuery(cQuery2, null);
            //La primera linea siempre lanza la consulta
            boolean lCogeNegocio=true;
            // iNivel holds the previous row's type and starts at 0. lCogeNegocio starts true, so
            // the first row runs a query even when its type matches none of the branches, in which
            // case no join is added.
            int iTipoNeg=0,iNivel=0, iDivision=0, iFamilia=0, iSubFamilia=0, iGrupo=0,  iSeccion=0, iFabrica=0, iPres=0, iMarca=0;
            if (c.moveToFirst())
            {
                do {
                    // Every query clears plPrimera, so it is set again for each row, and each
                    // row's results also reach the snapshot the text watcher filters.
                    plPrimera=true;
                    // Columns are read by position from SELECT *, so these indices follow the
                    // NEGOLIN column order: 1 type, 3 presentation, 4 group, 5 family, 6
                    // subfamily, 7 division, 8 section, 9 manufacturer, 10 brand, 11 code.
                    iTipoNeg    = c.getInt(1);
                    iDivision	= c.getInt(7);
                    iFamilia	= c.getInt(5);
                    iSubFamilia	= c.getInt(6);
                    iGrupo	    = c.getInt(4);
                    iSeccion	= c.getInt(8);
                    iMarca	    = c.getInt(10);
                    iFabrica	= c.getInt(9);
                    iPres	    = c.getInt(3);
                    cCodigo		= c.getString(11);
                    // Type 1 lists articles directly. The join matches any NEGOLIN row of this
                    // table that names the article, and the join is rebuilt only when the previous
                    // row was of another type. Type 1 does not set lCogeNegocio, so its query runs
                    // only while the flag still holds its initial true value, which is on the
                    // first row.
                    if (iTipoNeg==1 && iNivel!=1)
                    {
                        // The presentation must match as well, unless it is 1000.
                        if (iPres!=1000){
                            cNegocio="INNER JOIN NEGOLIN ON ((ARTICULOS.fcArtCodigo=NEGOLIN.fcNegArt " +
                                    "AND ARTICULOS.fiArtPrese=NEGOLIN.fiNegPres " +
                                    "AND NEGOLIN.fiNegNum = "+piTabNego+")) ";
                        }
                        //Localiza el articulo que no tiene presentacion
                        if (iPres==1000){
                            // A presentation of 1000 joins on the code alone, so every
                            // presentation of that article matches.
                            cNegocio="INNER JOIN NEGOLIN ON ((ARTICULOS.fcArtCodigo=NEGOLIN.fcNegArt " +
                                    "and NEGOLIN.fiNegNum = "+piTabNego+")) ";
                        } }
                    // Types 2 to 8 each match articles on one category column against the row's
                    // value: 2 division, 3 family and subfamily, 4 family, 5 group, 6 section, 7
                    // manufacturer, 8 brand. Each sets plNegociados, so the query appends, and
                    // lCogeNegocio, so it runs.
                    if (iTipoNeg==2)
                    {
                        // A code of "0" means the category join alone. Any other code also
                        // inner-joins NEGOEXC rows with that key and excludes the article codes
                        // listed under it, so at least one NEGOEXC row with that key must exist
                        // for the query to return anything.
                        plNegociados=true;
                        //Solo se localiza la division
                        if (cCodigo.equals("0"))
                            cNegocio="INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtDiv=NEGOLIN.fiNegDiv " +
                                    "AND "+" NEGOLIN.fiNegNum = "+piTabNego+" and NEGOLIN.fiNegDiv = "+iDivision+"))";
                        //Se localiza la division y la exepcion (articulos)
                        else
                            cNegocio="INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtDiv=NEGOLIN.fiNegDiv " +
                                    "AND "+" NEGOLIN.fiNegNum = "+piTabNego+" and NEGOLIN.fiNegDiv = "+iDivision+"))" +
                                    "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo NOT IN (SELECT E.fcNegExcCodigo FROM NEGOEXC AS E WHERE E.fcNegExcClave = NEGOEXC.fcNegExcClave) " +
                                    " and NEGOEXC.fcNegExcClave = '"+cCodigo+"'))";
                        lCogeNegocio=true;
                    }
                    if (iTipoNeg==3)
                    {
                        // Type 3 needs both values to match. Example: family 12 and subfamily 3
                        // join NEGOLIN rows with fiNegFam 12 and fiNegSub 3 to articles that have
                        // the same pair.
                        plNegociados=true;
                        //Solo se localiza la familia,subfamilia
                        if (cCodigo.equals("0"))
                            cNegocio="INNER JOIN NEGOLIN ON " +
                                    "((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam AND ARTICULOS.fiArtSubf=NEGOLIN.fiNegSub " +
                                    "and "+" NEGOLIN.fiNegNum = "+piTabNego+" " +
                                    "and NEGOLIN.fiNegFam = "+iFamilia+" and NEGOLIN.fiNegSub = "+iSubFamilia+" )) ";
                        //Se localiza la familia exepcion
                        else
                            cNegocio="INNER JOIN NEGOLIN ON" +
                                    " ((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam AND ARTICULOS.fiArtSubf=NEGOLIN.fiNegSub " +
                                    "and "+" NEGOLIN.fiNegNum = "+piTabNego+" " +
                                    "and NEGOLIN.fiNegFam = "+iFamilia+" and NEGOLIN.fiNegSub = "+iSubFamilia+" )) " +
                                    "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo NOT IN (SELECT E.fcNegExcCodigo FROM NEGOEXC AS E WHERE E.fcNegExcClave = NEGOEXC.fcNegExcClave) " +
                                    "and "+
                                    " NEGOEXC.fcNegExcClave = '"+cCodigo+"'))";
                        lCogeNegocio=true;
                    }
                    if (iTipoNeg==4)
                    {
                        //Se localiza la familia
                        plNegociados=true;
                        // Type 4 compares only the family, so every subfamily of that family is
                        // included.
                        if (cCodigo.equals("0"))
                            cNegocio="INNER JOIN NEGOLIN ON " +
                                    "((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam " +
                                    "and "+" NEGOLIN.fiNegNum = "+piTabNego+" " +
                                    "and NEGOLIN.fiNegFam = "+iFamilia+")) ";
                        //Se localiza la familia y la exepcion (articulos)
                        else
                            cNegocio="INNER JOIN NEGOLIN ON " +
                                    "((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam " +
                                    "and "+" NEGOLIN.fiNegNum = "+piTabNego+" " +
                                    "and NEGOLIN.fiNegFam = "+iFamilia+")) " +
                                    "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo NOT IN (SELECT E.fcNegExcCodigo FROM NEGOEXC AS E WHERE E.fcNegExcClave = NEGOEXC.fcNegExcClave) " +
                                    "and NEGOEXC.fcNegExcClave = '"+cCodigo+"'))";
                        lCogeNegocio=true;
                    }
                    if (iTipoNeg==5)
                    {
                        // Type 5 matches on the group column.
                        plNegociados=true;
                        //Se localiza el grupo
                        if (cCodigo.equals("0"))
                            cNegocio="INNER JOIN NEGOLIN ON " +
                                    "((ARTICULOS.fiArtGru=NEGOLIN.fiNegGru " +
                                    "and "+" NEGOLIN.fiNegNum = "+piTabNego+" " +
                                    "and NEGOLIN.fiNegGru = "+iGrupo+" )) ";
                        //Se localiza el grupo y la exepcion (articulos)
                        else
                            cNegocio="INNER JOIN NEGOLIN ON" +
                                    " ((ARTICULOS.fiArtGru=NEGOLIN.fiNegGru " +
                                    "and "+" NEGOLIN.fiNegNum = "+piTabNego+" " +
                                    "and NEGOLIN.fiNegGru = "+iGrupo+" )) " +
                                    "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo NOT IN (SELECT E.fcNegExcCodigo FROM NEGOEXC AS E WHERE E.fcNegExcClave = NEGOEXC.fcNegExcClave) " +
                                    "and "+
                                    " NEGOEXC.fcNegExcClave = '"+cCodigo+"'))";
                        lCogeNegocio=true;
                    }

                    if (iTipoNeg==6)
                    {
                        // Type 6 matches on the section column.
                        plNegociados=true;
                        //Se localiza la seccion
                        if (cCodigo.equals("0"))
                            cNegocio="INNER JOIN NEGOLIN ON " +
                                    "((ARTICULOS.fiArtSecc=NEGOLIN.fiNegSecc " +
                                    "and "+" NEGOLIN.fiNegNum = "+piTabNego+" " +
                                    "and NEGOLIN.fiNegSecc = "+iSeccion+" )) ";
                        //Se localiza la seccion y la exepcion (articulos)
                        else
                            cNegocio="INNER JOIN NEGOLIN ON" +
                                    " ((ARTICULOS.fiArtSecc=NEGOLIN.fiNegSecc " +
                                    "and "+" NEGOLIN.fiNegNum = "+piTabNego+" " +
                                    "and NEGOLIN.fiNegSecc = "+iSeccion+" )) " +
                                    "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo NOT IN (SELECT E.fcNegExcCodigo FROM NEGOEXC AS E WHERE E.fcNegExcClave = NEGOEXC.fcNegExcClave) " +
                                    " and NEGOEXC.fcNegExcClave = '"+cCodigo+"'))";
                        lCogeNegocio=true;
                    }

                    if (iTipoNeg==7)
                    {
                        // Type 7 matches on the manufacturer column.
                        plNegociados=true;
                        //Se localiza la fabrica
                        if (cCodigo.equals("0"))
                            cNegocio="INNER JOIN NEGOLIN ON " +
                                    "((ARTICULOS.fiArtFab=NEGOLIN.fiNegFab " +
                                    "and "+" NEGOLIN.fiNegNum = "+piTabNego+" " +
                                    "and NEGOLIN.fiNegFab = "+iFabrica+" )) ";
                        //Se localiza la fabrica y la exepcion (articulos)
                        else
                            cNegocio="INNER JOIN NEGOLIN ON" +
                                    " ((ARTICULOS.fiArtFab=NEGOLIN.fiNegFab " +
                                    "and "+" NEGOLIN.fiNegNum = "+piTabNego+" " +
                                    "and NEGOLIN.fiNegFab = "+iFabrica+" )) " +
                                    "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo NOT IN (SELECT E.fcNegExcCodigo FROM NEGOEXC AS E WHERE E.fcNegExcClave = NEGOEXC.fcNegExcClave) " +
                                    " and NEGOEXC.fcNegExcClave = '"+cCodigo+"'))";
                        lCogeNegocio=true;
                    }

                    if (iTipoNeg==8)
                    {
                        // Type 8 matches on the brand column.
                        plNegociados=true;
                        //Se localiza la marca
                        if (cCodigo.equals("0"))
                            cNegocio="INNER JOIN NEGOLIN ON " +
                                    "((ARTICULOS.fiArtMar=NEGOLIN.fiNegMar " +
                                    "and "+" NEGOLIN.fiNegNum = "+piTabNego+" " +
                                    "and NEGOLIN.fiNegMar = "+iMarca+")) ";
                        //Se localiza la Marca y la exepcion (articulos)
                        else
                            cNegocio="INNER JOIN NEGOLIN ON " +
                                    "((ARTICULOS.fiArtMar=NEGOLIN.fiNegMar " +
                                    "and "+" NEGOLIN.fiNegNum = "+piTabNego+" " +
                                    "and NEGOLIN.fiNegMar = "+iMarca+")) " +
                                    "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo NOT IN (SELECT E.fcNegExcCodigo FROM NEGOEXC AS E WHERE E.fcNegExcClave = NEGOEXC.fcNegExcClave) " +
                                    " and NEGOEXC.fcNegExcClave = '"+cCodigo+"'))";
                        lCogeNegocio=true;
                    }
                    // The row's query uses the mode and stock flag passed in. The Fab variants are
                    // given an empty join because they do not use one.
                    if(lCogeNegocio) {
                        // lContiene and lEmpieza come from the caller's radio state; if both are
                        // false, nothing runs for the row.
                        if(lContiene) {
                            if(lExi)
                                consultaPContiene(etbusqueda.getText().toString(),cbusqueda,cNegocio);
                            else {
                                if(piFabricante==-1)
                                    consultaContiene(etbusqueda.getText().toString(),cbusqueda,cNegocio);
                                    //Consulta sin stock
                                else
                                    consultaContieneFab(etbusqueda.getText().toString(),cbusqueda,"");
                                //Consulta fabricante sin stock
                            }
                        }
                        else if(lEmpieza){

                            // Starts-with follows the same stock, plain and manufacturer choice.
                            if(lExi)
                                consultaPEmpieza(etbusqueda.getText().toString(),cbusqueda,cNegocio);
                            else if(piFabricante==-1)
                                consultaEmpieza(etbusqueda.getText().toString(),cbusqueda,cNegocio);
                            else
                                consultaEmpiezaFab(etbusqueda.getText().toString(),cbusqueda,"");
                        }
                        // Cleared so that a following type-1 row does not query again; types 2 to
                        // 8 set it back.
                        lCogeNegocio=false;
                    }
                    // Remembered so that a following type-1 row knows whether the previous row was
                    // also type 1.
                    iNivel=iTipoNeg;

                } while (c.moveToNext());
            }
            // Reset after the loop, so ordinary searches clear Lista_articulo again.
            plNegociados=false;
            c.close();

        }catch(Exception e)
        {
            // Any exception while reading the negotiation table, such as a bad column index, shows
            // this warning and closes the screen.
            Aviso("Error al cargar articulos negociados");

            finish();
        }

    }

    /**
     * Aviso.
     *
     * @param cTexto the c texto
     */
    public void Aviso(String cTexto){

        // Builds a dialog that can be closed only with its single button; cancel and dismiss both
        // close it. Callers show it and then call finish().
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        // set title
        alertDialogBuilder.setTitle("Teradroid (Madinsa)");
        // set dialog message
        alertDialogBuilder
                .setMessage(cTexto)
                .setCancelable(false)
                .setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                        dialog.dismiss();

                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show() returns immediately, so the code after each call to Aviso keeps running.
        alertDialog.show();

    }

    /**
     * Carga generales.
     *
     * @return true, if successful
     */
    private boolean CargaGenerales() {
        try {
            // Reads the general record through gestorGEN. An exception is shown in a toast and
            // reported as false, which also skips the agent load.
            oGeneral = gestorGEN.leeGeneral();
            return true;
        }
        catch (Exception e) {
            Toast.makeText(this,"CargaGenerales() "+e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
    }
    private boolean CargaAgente() {
        try {
            // The agent is looked up by the code stored in the general record, so CargaGenerales
            // must succeed first.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        }
        catch (Exception e) {
            Toast.makeText(this,"CargaAgente() "+e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
        // A lookup that returns null also counts as failure, which leaves plExiAviso false.
        if(oAgente != null){
            return true;
        }
        return false;
    }

    /**
     * Carga gestores.
     */
    private void CargaGestores() {
        try {

            // Both gestores work on db, so AbrirBD must have run first. If construction throws, a
            // toast shows the error and the gestores stay null, so CargaGenerales fails in turn.
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);

        }
        catch (Exception e) {
            Toast.makeText(this,"CargaGestores()"+e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Primera carga.
     */
    private void PrimeraCarga(){
        // Runs the start-up search with plPrimera set and the snapshot emptied, so
        // Lista_articuloPrime receives exactly this result. The dispatch is the same as the search
        // button's.
        plEdittext=false;
        plPrimera=true;
        // Emptied here because earlier calls in onCreate may already have added rows while
        // plPrimera was still true.
        Lista_articuloPrime.clear();

        //Si la opcion recuerdame busqueda esta activa, guarda el ultimo que busco
        if(plShRecordar)
            guardarRecordar(etbusqueda.getText().toString());
        //Si pulso el boton y esta activa contiene
        if(rbcontiene.isChecked()){
            //Consulta en artidat
            if(plExi) {

                if(piTabNego!=0) {
                    Negociados(plExi,true,false);//Consulta los articulos que estan en babla de negociados
                }else {
                    consultaPContiene(etbusqueda.getText().toString(),cbusqueda,"");
                    //Consulta los articulos que contienen el texto con stock
                }
            }
            else {
                if(piTabNego!=0) {
                    Negociados(plExi,true,false);//Consulta los articulos que estan en babla de negociados
                }else {

                    if(piFabricante==-1)
                        consultaContiene(etbusqueda.getText().toString(),cbusqueda,"");
                        //Consulta sin stock
                    else
                        consultaContieneFab(etbusqueda.getText().toString(),cbusqueda,"");
                    //Consulta fabricante sin stock
                }
            }
        }
        //Si pulso el boton y esta activa empieza
        else if(rbempieza.isChecked()){
            //Consulta en artidat
            if(plExi) {
                if(piTabNego!=0) {
                    Negociados(plExi,false,true);//Consulta los articulos que estan en babla de negociados
                }else {
                    consultaPEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
                    //Consulta los articulos que inicien el texto con stock
                }
            }
            else {
                if(piTabNego!=0) {
                    Negociados(plExi,false,true);//Consulta los articulos que estan en babla de negociados
                }else {

                    if(piFabricante==-1)
                        consultaEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
                        //Consulta sin stock
                    else
                        consultaEmpiezaFab(etbusqueda.getText().toString(),cbusqueda,"");
                    //Consulta fabricante sin stock
                }
            }
        }
        //Quita el teclado de la pantalla
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, so the keyboard is hidden only when the manager
        // exists; Oculta(false) then undoes the collapse done by the query, leaving the bar open
        // for typing.
        if(imm!=null){
            imm.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
        }


        //Por defecto lo pasamos a false, porque no queremos que este oculto
        Oculta(false);

    }

    /**
     * String to integer.
     *
     * @param cInt the c int
     * @return the int
     */
    private int StringToInteger(String cInt) {
        // Returns 0 for anything Integer.parseInt rejects, and callers read 0 as "field not set".
        // Examples: " 012" gives 12; "   " and "A1 " give 0.
        int nNum=0;
        try {
            // The comma becomes a dot, but parseInt still rejects decimals, so "1,5" turns into
            // "1.5" and yields 0.
            cInt=cInt.trim().replace(",", ".");
            nNum= Integer.parseInt(cInt);
        } catch (NumberFormatException e) {
        }

        // nNum stays 0 whenever the parse throws NumberFormatException, which the empty catch
        // swallows.
        return nNum;}

}
