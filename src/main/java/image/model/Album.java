/*
 * Holds one album: its name, directory path, MediaStore bucket id, a photo count, and an
 * insertion-ordered map of its photos keyed by file path. The count is stored apart from the map
 * and can differ from it, since loaders set it from a query while the map may hold only a cover.
 */
package image.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Album implements Serializable
{
    /**
     * Wrapped as a synchronized map because loaders fill it off the UI thread while adapters read
     * it.
     */
    private Map<String, Photo> photos;
    private String name;
    private int photoCount;
    private String path;
    private long bucketId;

    public Album() {
        photos = Collections.synchronizedMap(new LinkedHashMap<String, Photo>());
    }


    public Map<String, Photo> getPhotos()
    {
        return photos;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    /**
     * Counts every call, even when the path is already a key and the put only replaces the entry.
     */
    public void addPhoto(Photo photo) {
        photoCount++;
        photos.put(photo.getPath(), photo);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Photo getPhoto(int position) {
        // Iterating a synchronized map's key set needs a lock on the map itself. With three
        // photos, position 2 returns the third; position 3 stops with count 3 and no next key, so
        // it returns null.
        synchronized (photos) {
            Iterator<String> photoIte=photos.keySet().iterator();
            int count=0;
            while(photoIte.hasNext() && count<position){
                photoIte.next();
                count++;
            }

            if(count==position && photoIte.hasNext()){
                return photos.get(photoIte.next());
            }
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public String getPath() {
        return path;
    }

    public long getBucketId() {
        return bucketId;
    }

    @Override
    public String toString()
    {
        return "album:"+name+"["+photoCount+"]"+bucketId+":"+path;
    }
}
