package fendania.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fendania.beans.Agente;

/**
 * Reads the AGENTES table.
 */
public class GestorAgente {
    private SQLiteDatabase db;

    public GestorAgente(SQLiteDatabase db) {
        this.db = db;
    }

    // The agent with that code, or null when there is none.
    public Agente leeAgente(int codigo) {
        Agente oAgente = null;
        Cursor c = db.rawQuery("SELECT fcAgeVAR FROM AGENTES WHERE fiAgeCod = ?", new String[]{String.valueOf(codigo)});
        if (c.moveToFirst()) {
            oAgente = new Agente(c.getString(0));
        }
        c.close();
        return oAgente;
    }
}
