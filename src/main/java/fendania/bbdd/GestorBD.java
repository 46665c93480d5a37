package fendania.bbdd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.Scanner;

import fendania.app.R;

/**
 * The app's one database, fendania.db. A new database gets the schema of res/raw/schema.sql.
 */
public class GestorBD extends SQLiteOpenHelper {
    private final Context context;

    public GestorBD(Context context) {
        super(context, "fendania.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Scanner sc = new Scanner(context.getResources().openRawResource(R.raw.schema), "UTF-8").useDelimiter(";");
        while (sc.hasNext()) {
            String cSQL = sc.next().trim();
            if (!cSQL.equals("")) db.execSQL(cSQL);
        }
        sc.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Makes sure the database exists, creating it with the schema when it does not.
    public void createDataBase() throws IOException {
        getWritableDatabase();
    }
}
