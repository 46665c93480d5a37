/*
 * Pairs a code with its name; both are set once in the constructor and only read afterwards.
 */
package fendania.beans;

/**
 * Code and name pair.
 */
public class Combo {
    private String cod;
    private String nom;

    public Combo(String cod, String nom) {
        this.cod = cod;
        this.nom = nom;
    }

    public String getCod() {
        return cod;
    }

    public String getNom() {
        return nom;
    }
}
