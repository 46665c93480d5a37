package fendania.carousel;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Holds the screen's size, recorded from the display metrics of the screen that starts the
 * carousel.
 */
public class Singleton {
    private static final Singleton instance = new Singleton();
    private int width, height;

    public static Singleton getInstance() {
        return instance;
    }

    public void InitGUIFrame(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }
}
