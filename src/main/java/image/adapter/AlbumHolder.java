/*
 * Caches one album cell's cover, name and count views, stored by AlbumAdapter as the cell's tag.
 */
package image.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class AlbumHolder {
    ImageView cover;
    TextView photoCount;
    TextView albumName;

    final AlbumAdapter adapter;

    public AlbumHolder(AlbumAdapter adapter) {
        this.adapter=adapter;
    }
}
