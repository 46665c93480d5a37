package fendania.beans;

/**
 * An article of the search list. The order key ("Descripcion", "codigo" or "Familia") decides
 * how Collections.sort orders the list.
 */
public class Articulo implements Comparable<Articulo> {
    private String codigo;
    private int prese;
    private String des;
    private String res;
    private String img;
    private String tipo;
    private String existencias;
    private boolean simple;
    private String orden;
    private int situacion;

    public Articulo(String codigo, int prese, String des, String res, String img, String tipo,
                    String existencias, boolean simple, String orden, int situacion) {
        this.codigo = codigo;
        this.prese = prese;
        this.des = des;
        this.res = res;
        this.img = img;
        this.tipo = tipo;
        this.existencias = existencias;
        this.simple = simple;
        this.orden = orden;
        this.situacion = situacion;
    }

    public String getCodigo() { return codigo; }
    public int getPrese() { return prese; }
    public String getDes() { return des; }
    public String getRes() { return res; }
    public String getImg() { return img; }
    public String getExistencias() { return existencias; }
    public boolean isSimple() { return simple; }
    public int getSituacion() { return situacion; }

    public void setOr(String orden) {
        this.orden = orden;
    }

    // "codigo" orders by code, "Familia" by the short description, as the SQL does for that
    // order, and anything else by description; case is ignored.
    private String clave() {
        String c = des;
        if ("codigo".equals(orden)) c = codigo;
        if ("Familia".equals(orden)) c = res;
        return c == null ? "" : c;
    }

    @Override
    public int compareTo(Articulo otro) {
        return clave().compareToIgnoreCase(otro.clave());
    }
}
