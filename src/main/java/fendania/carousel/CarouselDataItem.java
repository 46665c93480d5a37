/*
 * Value holder for one carousel cell. The constructor stores all seven values, and only the image
 * path, the document text and its code are read back, through the three getters. Nothing changes a
 * field after construction.
 */
package fendania.carousel;

/**
 * A carousel cell: the image's file name, the document's text (the lot's name) and its code.
 */
public class CarouselDataItem {
    private String imgPath;
    private long timestamp;
    private String docText;
    private String docCodyPres;
    private String extra1, extra2, extra3;

    public CarouselDataItem(String imgPath, long timestamp, String docText, String docCodyPres,
                            String extra1, String extra2, String extra3) {
        this.imgPath = imgPath;
        this.timestamp = timestamp;
        this.docText = docText;
        this.docCodyPres = docCodyPres;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
    }

    public String getImgPath() { return imgPath; }
    public String getDocText() { return docText; }
    public String getDocCodyPres() { return docCodyPres; }
}
