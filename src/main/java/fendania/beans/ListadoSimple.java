package fendania.beans;

/**
 * One numbered row of text for the simple listing.
 */
public class ListadoSimple {
    private int numero;
    private String texto;

    public ListadoSimple(int numero, String texto) {
        this.numero = numero;
        this.texto = texto;
    }

    public int getNumero() {
        return numero;
    }

    public String getTexto() {
        return texto;
    }
}
