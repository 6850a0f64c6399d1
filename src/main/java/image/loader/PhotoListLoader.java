/*
 * Fills one album's photo map on a background thread with every image in its MediaStore bucket,
 * from the external store and then the internal one, and looks up each photo's thumbnail path. The
 * Album passed in is changed in place and returned by getAlbum. Progress is published once per
 * photo, and the true or false result reaches subclasses through finishLoad.
 */
package image.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.fenlevo.utils.FileLogger;

import image.model.Album;
import image.model.Photo;

public class PhotoListLoader extends AsyncTask<Void,Void,Boolean>
{
    private Album album;

    public Album getAlbum()
    {
        return album;
    }

    private ContentResolver resolver;

    public PhotoListLoader(Context context,Album album){
        resolver=context.getContentResolver();
        this.album=album;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids)
    {
        return loadPhotos(voids);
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
    protected Boolean loadPhotos(Void... voids)
    {
        // An album whose map already holds as many photos as its count is taken as loaded; for
        // example, an album from AlbumListLoader with a count of 1, holding only its cover, skips
        // the query.
        if(album.getPhotoCount()==album.getPhotos().size()){
            return true;
        }

        // stays true unless a query completes without an exception
        boolean queryFailed=true;
        Cursor c=null;
        String cols[] = {MediaStore.Images.Media._ID,MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                         MediaStore.Images.Media.DATA,MediaStore.Images.Media.ORIENTATION};
        // Restricts rows to the album's bucket; the id is a number, so it is joined into the text
        // directly.
        String where=MediaStore.Images.Media.BUCKET_ID+"="+album.getBucketId();
        Uri[] imgUris=new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI,MediaStore.Images.Media.INTERNAL_CONTENT_URI};
        for(Uri imgUri : imgUris)
            try{
                c = MediaStore.Images.Media.query(resolver, imgUri, cols, where, null);
                Photo photo;
                FileLogger.logDebug("AlbumListLoader",""+album+",cursor.getCount:"+(c==null?null:c.getCount()));
                if(c!=null && c.moveToFirst()) {
                    while(true){


                        photo=new Photo();
                        photo.setPath(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
                        photo.setOrientation(c.getInt(c.getColumnIndex(MediaStore.Images.Media.ORIENTATION)));
                        // Photos are keyed by file path, so the cover already in the map is
                        // replaced rather than added twice.
                        album.getPhotos().put(photo.getPath(), photo);

                        int imageId = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                        boolean isEx=(imgUri==MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Runs one extra thumbnail query per photo on this background thread.
                        photo.loadThumbnail(resolver, imageId, isEx);
                        publishProgress();
                        if (!c.moveToNext())
                        {
                            break;
                        }
                    }
                }
                // Reached only when this pass threw nothing, so one good pass out of two makes the
                // result true.
                queryFailed=false;
            }catch(Exception e){
                // A failing pass is logged, and the loop goes on to the next store.
                FileLogger.logException("AlbumListLoader", " query uri "+imgUri, e);
            }
            finally{
                if(c!=null){
                    try{
                        c.close();
                    }catch (Exception e){
                        //nothing
                    }
                }
            }



        return !queryFailed;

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


}
