/*
 * Holds one line of a promotional grouping as fields set once by the constructor. dCantidad is the
 * only field with a setter, so it is the one value that can change after loading, while dCantObli
 * and the rest stay as loaded.
 */
package fendania.beans;

/**
 * A line of a promotional grouping. iMas is the presentation and cTipoLinea "O" an obligatory
 * line.
 */
public class AgruPromLin {
    private int iID;
    private String cAgrupacion;
    private int iLinea;
    private int iSubLin;
    private int iMas;
    private String cCodigo;
    private String cDescripcion;
    private String cTipoCant;
    private String cTipoLinea;
    private String cTipoCod;
    private String cImg;
    /**
     * Stored as float, so a quantity keeps only about seven significant digits.
     */
    private float dCantidad;
    private float dCantObli;

    /**
     * Values are stored as given, with no trimming or null checks, so padded or null text reaches
     * the getters unchanged.
     */
    public AgruPromLin(int iID, String cAgrupacion, int iLinea, int iSubLin, int iMas,
                       String cCodigo, String cDescripcion, String cTipoCant, String cTipoLinea,
                       String cTipoCod, String cImg, float dCantidad, float dCantObli) {
        this.iID = iID;
        this.cAgrupacion = cAgrupacion;
        this.iLinea = iLinea;
        this.iSubLin = iSubLin;
        this.iMas = iMas;
        this.cCodigo = cCodigo;
        this.cDescripcion = cDescripcion;
        this.cTipoCant = cTipoCant;
        this.cTipoLinea = cTipoLinea;
        this.cTipoCod = cTipoCod;
        this.cImg = cImg;
        this.dCantidad = dCantidad;
        this.dCantObli = dCantObli;
    }

    public int getiID() { return iID; }
    public String getcAgrupacion() { return cAgrupacion; }
    public int getiLinea() { return iLinea; }
    public int getiSubLin() { return iSubLin; }
    public int getiMas() { return iMas; }
    public String getcCodigo() { return cCodigo; }
    public String getcDescripcion() { return cDescripcion; }
    public String getcTipoCant() { return cTipoCant; }
    public String getcTipoLinea() { return cTipoLinea; }
    public String getcTipoCod() { return cTipoCod; }
    public String getcImg() { return cImg; }
    public float getdCantidad() { return dCantidad; }
    /**
     * The only mutator, so the line's quantity can be edited in place while every other field
     * keeps its loaded value.
     */
    public void setdCantidad(float dCantidad) { this.dCantidad = dCantidad; }
    public float getdCantObli() { return dCantObli; }
}
