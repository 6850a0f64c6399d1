/*
 * Caches one photo cell's image and selection-mark views for PhotoAdapter.
 */
package image.adapter;

import android.widget.ImageView;

class PhotoHolder {
    ImageView image;
    ImageView selectedMark;
    final PhotoAdapter adapter;

    PhotoHolder(PhotoAdapter adapter) {
        this.adapter = adapter;
    }
}
