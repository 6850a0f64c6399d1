/*
 * Builds the list of image albums on a background thread, one per MediaStore bucket, from the
 * external image store and then the internal one. Each bucket row yields an Album that holds one
 * cover photo, with its thumbnail path looked up, plus the bucket's total photo count. Albums are
 * merged by directory path. If nothing is found and external storage is mounted, it walks the
 * storage directory for JPEG files instead. The result is reordered by name priority, and
 * subclasses receive progress and completion through reportProgress and finishLoad.
 */
package image.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.fenlevo.utils.FileLogger;

import image.model.Album;
import image.model.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlbumListLoader extends AsyncTask<Void,Void,Boolean>
{
    /**
     * Albums keyed by directory path; the map keeps insertion order, which sortAlbums rewrites.
     */
    private LinkedHashMap<String,Album> albums=new LinkedHashMap<String,Album>();
    private ContentResolver resolver;
    /**
     * Earlier keywords rank higher in priorityOf; matching ignores case.
     */
    private static final String[] priorityKeywords={"DCIM","CAMERA","weixin","qq","images","pic","screen"};

    public AlbumListLoader(Context context){
        resolver=context.getContentResolver();
    }

    @Override

    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids)
    {
        return queryAlbums(voids);
    }

    /**
     * Empty albums are dropped. If an album's path is already present, its photos are added to the
     * existing entry, which keeps the first album's name and count.
     */
    private void addAlbum(Album album){
        if(!album.getPhotos().isEmpty()){
            Album existing=albums.get(album.getPath());
            if(existing!=null){
                existing.getPhotos().putAll(album.getPhotos());
            }else{
                albums.put(album.getPath(), album);
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean)
    {
        finishLoad(aBoolean);
    }

    /**
     * off UI thread
     * @param voids
     */
    protected Boolean queryAlbums(Void... voids)
    {

        Cursor c=null;
        // COUNT(*) sits at column index 2 and is read by position, since it has no MediaStore
        // column name.
        String cols[] = {
                MediaStore.Images.Media._ID,MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "COUNT(*)",
                MediaStore.Images.Media.BUCKET_ID,MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MINI_THUMB_MAGIC,MediaStore.Images.Media.ORIENTATION
        };
        Uri[] imgUris=new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI,MediaStore.Images.Media.INTERNAL_CONTENT_URI};
        // The same cursor variable serves both passes, and the finally block closes it after each
        // pass. There is no catch, so an exception in either pass leaves this method.
        for(Uri imgUri : imgUris)
        try
        {
            // The selection text closes the provider's WHERE parentheses and opens a GROUP BY on
            // bucket_id, so each row stands for one bucket and COUNT(*) is the number of images in
            // it.
            c=MediaStore.Images.Media.query(resolver, imgUri, cols,MediaStore.Images.Media.BUCKET_DISPLAY_NAME+" is not null " +
                ") GROUP BY (bucket_id ",null);
            if(c!=null && c.moveToFirst()) {
                while(true){
                    Album album=new Album();
                    album.setPhotoCount(c.getInt(2));
                    album.setBucketId(c.getLong(c.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)));
                    album.setName(c.getString(c.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));

                    Photo cover=new Photo();
                    cover.setPath(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
                    cover.setOrientation(c.getInt(c.getColumnIndex(MediaStore.Images.Media.ORIENTATION)));
                    album.getPhotos().put(cover.getPath(), cover);

                    int imageId = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                    // Compares by reference with the constant that the array holds, so this is
                    // true exactly during the first pass.
                    boolean isEx=(imgUri==MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    cover.loadThumbnail(resolver, imageId, isEx);


                    FileLogger.logError("AlbumListLoader", "thumbnail:" + c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
                    // The album's path is the directory that holds the cover file, which addAlbum
                    // uses as the merge key.
                    album.setPath(new File(cover.getPath()).getParent());
                    // A bucket is kept only when its count is positive and its cover file is
                    // longer than 20 bytes.
                    if (album.getPhotoCount() > 0 && cover.hasFile()) {
                        addAlbum(album);
                    }

                    FileLogger.logDebug("AlbumListLoader", "" + album);
                    publishProgress();
                    if(!c.moveToNext()){
                        break;
                    }
                }
            }
        }
        finally
        {
            if (c != null){
                try{
                    c.close();
                }catch (Exception e){
                    //nothing
                }
            }
        }



        // The file-system scan runs only when both queries produced no album.
        if(albums.size()==0 && TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)){
            scanDirectory(Environment.getExternalStorageDirectory().getPath());
        }

        sortAlbums();

        return false;

    }
    /**
     * Takes the text after the last dot in upper case, so photo.Jpeg and a.b.JPG are added, while
     * png files and names without a dot are not.
     */
    private  void addIfJpeg(Album album,File file){
        String name=file.getName();
        if(name.contains(".")){
            String ext=name.substring(name.lastIndexOf(".")+1,name.length()).toUpperCase();
            if(ext.equals("JPG") ||ext.equals("JPEG")){
                Photo photo=new Photo();
                photo.setPath(file.getAbsolutePath());
                album.addPhoto(photo);
            }
        }
    }
    /**
     * Recurses depth first and builds one album per directory from the JPEG files directly inside
     * it. Subdirectories whose full path contains a dot are skipped, and addAlbum drops
     * directories without JPEGs.
     */
    private void scanDirectory(String path){
        File dir=new File(path);
        File[] files = dir.listFiles();
        Album album=new Album();
        album.setPath(path);

        if (files != null) {
            for (File file : files){
                if (file.isDirectory())  // 是文件夹
                {
                    if(!file.getPath().contains("."))
                    scanDirectory(file.getPath());
                }
                else
                {
                    addIfJpeg(album, file);
                }
            }
        }
        addAlbum(album);
        publishProgress();
    }
    /**
     * Returns a new list in the current map order, which is sorted once queryAlbums has finished.
     */
    public List<Album> getAlbums(){
        return new ArrayList<Album>(albums.values());
    }

    /**
     * on UI thread
     * @param aBoolean
     */
    protected void finishLoad(Boolean aBoolean)
    {
        super.onPostExecute(aBoolean);
    }

    /**
     * on UI thread
     * @param values
     */
    protected void reportProgress(Void... values)
    {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onProgressUpdate(Void... values)
    {
        reportProgress(values);
    }

    /**
     * lower value when a priority keyword occurs in the name, earlier keywords and positions first
     */
    int priorityOf(String name){
        if(!TextUtils.isEmpty(name)){
            int priority=0;
            for(String kw : priorityKeywords){
                int index= TextUtils.indexOf(name.toUpperCase(), kw.toUpperCase());
                // For Camera, DCIM is absent and CAMERA is found at 0, giving 1 + 0 = 1;
                // Screenshots matches screen at 0, giving 6.
                if(index!=-1){
                    return priority+index;
                }
                priority++;
            }
            // A name with no keyword, such as Music, gets |5 - 6| + 7 = 8, so names nearer six
            // letters rank higher.
            return Math.abs(name.length()-6)+priorityKeywords.length;
        }

        // Null or empty names sort last.
        return Integer.MAX_VALUE;
    }

    /**
     * sorts albums by the priority of their names
     */
    private void sortAlbums(){

        if(albums.size()<1){
            return;
        }

        List<Map.Entry<String,Album>> entries=new ArrayList<Map.Entry<String,Album>>();
        entries.addAll(albums.entrySet());
        // Subtraction cannot overflow here because every priority is zero or more; the sort is
        // stable, so equal priorities keep query order.
        Collections.sort(entries,new Comparator<Map.Entry<String, Album>>()
        {
            @Override
            public int compare(Map.Entry<String, Album> left, Map.Entry<String, Album> right)
            {
                return priorityOf(left.getValue().getName())-priorityOf(right.getValue().getName());
            }
        });

        // Rebuilding the map makes its insertion order match the sorted entries.
        albums.clear();
        for(Map.Entry<String,Album> entry : entries){
            albums.put(entry.getKey(),entry.getValue());
        }
    }
}
