package fendania.beans;

import android.graphics.Bitmap;

/**
 * An image with its title and the file it was read from ("" for a placeholder).
 */
public class ImageItemCarousel {
    private Bitmap image;
    private String title;
    private String fichero;

    public ImageItemCarousel(Bitmap image, String title, String fichero) {
        this.image = image;
        this.title = title;
        this.fichero = fichero;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getFichero() {
        return fichero;
    }
}
