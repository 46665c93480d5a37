/*
 * Turns the GENERAL table into a General object through a cursor on a database owned by the
 * caller, which opens and closes it.
 */
package fendania.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fendania.beans.General;

/**
 * Reads the GENERAL table.
 */
public class GestorGeneral {
    private SQLiteDatabase db;

    public GestorGeneral(SQLiteDatabase db) {
        this.db = db;
    }

    // The one row of GENERAL, or null when there is none.
    public General leeGeneral() {
        General oGeneral = null;
        Cursor c = db.rawQuery("SELECT fiGenAge, fcGenFun, fiGenAgAlm, fiGenAgBas, fiGenAgLog, fiGenAgCom, fiGenAgCsm, " +
                "fiGenDeciCan, fiGenDeciPre, fiGenDeciDto, fiGenDeciPV FROM GENERAL", null);
        // Only the first row is read and any others are ignored. Values are taken by index 0 to
        // 10, so the SELECT's column order must match the General constructor's parameter order.
        if (c.moveToFirst()) {
            oGeneral = new General(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5),
                    c.getInt(6), c.getInt(7), c.getInt(8), c.getInt(9), c.getInt(10));
        }
        c.close();
        return oGeneral;
    }
}
