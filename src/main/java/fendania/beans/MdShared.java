package fendania.beans;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Shared helpers: the image folders under the app's files folder and number formatting.
 */
public class MdShared {

    public static String FormaPathIMG(Context context) {
        return context.getFilesDir() + File.separator + "IMG" + File.separator;
    }

    public static String FormaPathIMGAGR(Context context) {
        return context.getFilesDir() + File.separator + "IMGAGR" + File.separator;
    }

    public static String FormaPathIMGLOT(Context context) {
        return context.getFilesDir() + File.separator + "IMGLOT" + File.separator;
    }

    // The value with exactly that many decimals.
    public static String fFormataVer(float valor, int decimales) {
        return String.format(Locale.getDefault(), "%." + decimales + "f", valor);
    }
}
