/*
 * Describes one image file by its path, its EXIF orientation value and an optional MediaStore
 * thumbnail path. loadThumbnail fills the thumbnail path from the thumbnails table, and the
 * has-methods check that the named files exist and hold some content before they are used.
 */
package image.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

public class Photo implements Serializable{
    private int orientation;
    private String path;
    private String thumbnailPath;

    public String getPath() {
        return path;
    }

    public void setOrientation(int orientation)
    {
        this.orientation=orientation;
    }

    /**
     * Takes the first thumbnail row for the image id from the external or internal thumbnails
     * table. With no row or a null cursor, the stored path becomes null, clearing any earlier one.
     */
    public void loadThumbnail(ContentResolver cr,int imageId,boolean external)
    {
        String thumbnailPath = null;
        String[] thumbnailColumns = { MediaStore.Images.Thumbnails.DATA };
        String thumbnailWhere = MediaStore.Images.Thumbnails.IMAGE_ID + "=" + imageId;
        // use thumbnail URI
        Uri thumbnailUri = (external)?
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI : MediaStore.Images.Thumbnails.INTERNAL_CONTENT_URI;
        // This is a blocking provider query; the loaders here call it from their background
        // threads.
        Cursor thumbnailCursor = cr.query(thumbnailUri, thumbnailColumns, thumbnailWhere, null, null);
        if (thumbnailCursor != null && thumbnailCursor.moveToFirst()) {
            int thumbnailColumnIndex = thumbnailCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            thumbnailPath = thumbnailCursor.getString(thumbnailColumnIndex);
        }

        if (thumbnailCursor != null) {
            thumbnailCursor.close();
        }
        setThumbnailPath(thumbnailPath);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getOrientation()
    {
        return orientation;
    }

    public void setThumbnailPath(String thumbnailPath)
    {
        this.thumbnailPath=thumbnailPath;
    }

    public String getThumbnailPath()
    {
        return thumbnailPath;
    }

    public boolean hasThumbnail()
    {
         // File.length gives 0 for a missing file, so a thumbnail that is missing or 10 bytes or
         // smaller counts as absent.
         return !TextUtils.isEmpty(this.thumbnailPath) && new File(this.thumbnailPath).length()>10;
    }

    public boolean hasFile()
    {
        // The same check with a 20-byte minimum; AlbumListLoader uses it to skip buckets whose
        // cover file is missing or nearly empty.
        return !TextUtils.isEmpty(this.path) && new File(this.path).length()>20;
    }
}
