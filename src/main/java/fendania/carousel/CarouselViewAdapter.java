package fendania.carousel;

import java.util.ArrayList;

/**
 * The carousel's items, read by position.
 */
public class CarouselViewAdapter {
    private ArrayList<CarouselDataItem> items = new ArrayList<CarouselDataItem>();

    public Object getItem(int position) {
        return items.get(position);
    }
}
