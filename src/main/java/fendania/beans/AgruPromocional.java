/*
 * Holds a promotional grouping as values set once by the constructor and read back unchanged by
 * the getters. It has no setters, so an instance keeps what it was built with.
 */
package fendania.beans;

/**
 * A promotional grouping. lFecha "0" means no date range; the dates are yyyyMMdd.
 */
public class AgruPromocional {
    private int iInd;
    private String cAgrupacion;
    private String cNombre;
    /**
     * Stored as text, so the no-range value is the string "0", not a number.
     */
    private String lFecha;
    /**
     * Both dates are fixed-length yyyyMMdd text, so comparing them as strings orders them the same
     * as comparing them as dates.
     */
    private String cDFecha;
    private String cHFecha;
    private float dPExterna;

    public AgruPromocional(int iInd, String cAgrupacion, String cNombre, String lFecha,
                           String cDFecha, String cHFecha, float dPExterna) {
        this.iInd = iInd;
        this.cAgrupacion = cAgrupacion;
        this.cNombre = cNombre;
        this.lFecha = lFecha;
        this.cDFecha = cDFecha;
        this.cHFecha = cHFecha;
        this.dPExterna = dPExterna;
    }

    public int getiInd() { return iInd; }
    public String getcAgrupacion() { return cAgrupacion; }
    public String getcNombre() { return cNombre; }
    public String getlFecha() { return lFecha; }
    public String getcDFecha() { return cDFecha; }
    public String getcHFecha() { return cHFecha; }
    public float getdPExterna() { return dPExterna; }
}
