// Stand-in for the carousel library's ViewListener, which Maven Central does not serve.
package com.synnapps.carouselview;

import android.view.View;

public interface ViewListener {
    View setViewForPosition(int position);
}
