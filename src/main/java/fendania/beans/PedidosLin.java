/*
 * Carries one document line for LinPedListAdapter, which reads its line numbers, amounts, per-line
 * decimal counts, trace and incidence texts and unit name. The constructor copies its arguments in
 * order and folds the five unit-group names into one array. There are no setters, so a line never
 * changes after construction. getNomUnd picks one of those names by the line's unit index.
 */
package fendania.beans;

/**
 * A line of a document, with the article's units, the decimals to show it with, its incidence
 * name and its trace text ("0" not looked up, "1" no lot, "LOTE(x)" one lot, "MAS" several).
 */
public class PedidosLin {
    private String fcPed, fcSer, fcArticulo, fcDesc, fcTipArt, fcRecu, fcTDto, cImg;
    private int fiEje, fiCen, fiTer, fiLinea, fiSubLinea, fiPress, fiUnd;
    /**
     * Held as float, so a price such as 0.1 is stored approximately; the text shown rounds it to
     * the line's decimals.
     */
    private float fdNum, fdCanLog, fdCan, fdPrecio, fdDto;
    /**
     * Decimal counts passed to MdShared.fFormataVer; with deciCan 3, a quantity of 1.5 shows as
     * "1.500".
     */
    private int deciCan, deciPre, deciDto, deciPV;
    private String fcTeleventa, fcClaveLP;
    private int fiProm, fiOfeTip, fiCoETip, fiPrETipo;
    private String cInclusion, cTrazabilidad;
    private float fdArtMult, fdArtUndCsm, fdArtUndCom, fdArtUndLog, fdArtUndAlm;
    // Unit-group names in the order Alm, Bas, Log, Com, Csm.
    private String[] cNomUnd;
    private boolean tActivo;
    private String fcDesc1, fcOfeCla, fcPrECla, fcClasesART, fcClaveAP, fcPrERefeEsta;
    private float fdPrEExterna;
    private int fiReserva;

    public PedidosLin(String fcPed, int fiEje, String fcSer, int fiCen, int fiTer, float fdNum,
                      int fiLinea, int fiSubLinea, String fcArticulo, int fiPress, String fcDesc,
                      String fcTipArt, String fcRecu, float fdCanLog, float fdCan, int fiUnd,
                      float fdPrecio, float fdDto, String fcTDto, String cImg, int deciCan,
                      int deciPre, int deciDto, int deciPV, String fcTeleventa, String fcClaveLP,
                      int fiProm, int fiOfeTip, int fiCoETip, int fiPrETipo, String cInclusion,
                      String cTrazabilidad, float fdArtMult, float fdArtUndCsm, float fdArtUndCom,
                      float fdArtUndLog, float fdArtUndAlm, String cAgrisA, String cAgrisB,
                      String cAgrisL, String cAgrisC, String cAgrisM, boolean tActivo,
                      String fcDesc1, String fcOfeCla, String fcPrECla, String fcClasesART,
                      String fcClaveAP, float fdPrEExterna, String fcPrERefeEsta, int fiReserva) {
        this.fcPed = fcPed;
        this.fiEje = fiEje;
        this.fcSer = fcSer;
        this.fiCen = fiCen;
        this.fiTer = fiTer;
        this.fdNum = fdNum;
        this.fiLinea = fiLinea;
        this.fiSubLinea = fiSubLinea;
        this.fcArticulo = fcArticulo;
        this.fiPress = fiPress;
        this.fcDesc = fcDesc;
        this.fcTipArt = fcTipArt;
        this.fcRecu = fcRecu;
        this.fdCanLog = fdCanLog;
        this.fdCan = fdCan;
        this.fiUnd = fiUnd;
        this.fdPrecio = fdPrecio;
        this.fdDto = fdDto;
        this.fcTDto = fcTDto;
        this.cImg = cImg;
        this.deciCan = deciCan;
        this.deciPre = deciPre;
        this.deciDto = deciDto;
        this.deciPV = deciPV;
        this.fcTeleventa = fcTeleventa;
        this.fcClaveLP = fcClaveLP;
        this.fiProm = fiProm;
        this.fiOfeTip = fiOfeTip;
        this.fiCoETip = fiCoETip;
        this.fiPrETipo = fiPrETipo;
        this.cInclusion = cInclusion;
        this.cTrazabilidad = cTrazabilidad;
        this.fdArtMult = fdArtMult;
        this.fdArtUndCsm = fdArtUndCsm;
        this.fdArtUndCom = fdArtUndCom;
        this.fdArtUndLog = fdArtUndLog;
        this.fdArtUndAlm = fdArtUndAlm;
        // Arguments A, B, L, C and M land at indexes 0 to 4 as Alm, Bas, Log, Com and Csm, the
        // order getNomUnd indexes; swapping two of them would show the wrong unit name.
        this.cNomUnd = new String[]{cAgrisA, cAgrisB, cAgrisL, cAgrisC, cAgrisM};
        this.tActivo = tActivo;
        this.fcDesc1 = fcDesc1;
        this.fcOfeCla = fcOfeCla;
        this.fcPrECla = fcPrECla;
        this.fcClasesART = fcClasesART;
        this.fcClaveAP = fcClaveAP;
        this.fdPrEExterna = fdPrEExterna;
        this.fcPrERefeEsta = fcPrERefeEsta;
        this.fiReserva = fiReserva;
    }

    public int getLinea() { return fiLinea; }
    public int getSubLinea() { return fiSubLinea; }
    public String getArticulo() { return fcArticulo; }
    public String getDesc() { return fcDesc; }
    public float getCan() { return fdCan; }
    public float getPrecio() { return fdPrecio; }
    public float getDto() { return fdDto; }
    public String getImg() { return cImg; }
    public int getDeciCan() { return deciCan; }
    public int getDeciPre() { return deciPre; }
    public int getDeciDto() { return deciDto; }
    public String getInclusion() { return cInclusion; }
    /**
     * LinPedListAdapter shows this only when it starts with "LOTE" or equals "MAS", so "0" and "1"
     * leave the lot column empty.
     */
    public String getTrazabilidad() { return cTrazabilidad; }

    // The name of the line's unit: fiUnd 1 to 5 in the order Alm, Bas, Log, Com, Csm.
    public String getNomUnd() {
        // fiUnd 3 reads cNomUnd[2], the Log name. A value of 0, 6 or below zero returns "" instead
        // of indexing outside the array.
        return (fiUnd >= 1 && fiUnd <= 5) ? cNomUnd[fiUnd - 1] : "";
    }
}
