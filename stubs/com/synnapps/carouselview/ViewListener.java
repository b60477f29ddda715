// Stand-in for the carousel library's page factory (the library is not served).
package com.synnapps.carouselview;

import android.view.View;

public interface ViewListener {
    View setViewForPosition(int position);
}
