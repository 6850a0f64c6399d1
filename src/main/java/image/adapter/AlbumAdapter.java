/*
 * Supplies one grid cell per album: each cell shows the album's first photo as a square cover,
 * with the album's name and a formatted photo count. getView sizes the cover to half the screen
 * width minus spacing and records that width once. The shared post-processor later crops every
 * decoded bitmap to a square of that width. Covers load through the global ImageLoader, which must
 * be initialised before the first getView. When a thumbnail file exists it is used instead of the
 * full photo.
 */
package image.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.fenlevo.utils.helper.BitmapCropper;

import image.model.Album;
import image.model.Photo;

import java.util.List;
import java.util.Map;

import net.bravilix.witness.R;

public class AlbumAdapter extends BaseAdapter
{
    LayoutInflater inflater;
    Context context;
    List<Album> albums;
    int itemWidth=0;

    /**
     * Runs on each decoded cover and reads itemWidth when the bitmap arrives, so it depends on
     * getView having set that field; before the first cell is bound the field is still 0.
     */
    BitmapProcessor thumbnailProcessor=new BitmapProcessor()
    {
        @Override
        public Bitmap process(Bitmap bitmap) {
            return BitmapCropper.centerCropSquare(context,bitmap,itemWidth);
        }
    };
    /**
     * Options shared by every cover: a placeholder while loading and on failure, memory and disk
     * caching, and RGB_565 decoding, which uses half the memory per pixel of ARGB_8888. EXIF
     * rotation is applied, then the square crop above.
     */
    DisplayImageOptions displayOptions;
    {

        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.cover_loading).showImageOnFail(R.drawable.cover_loading).resetViewBeforeLoading(true).cacheOnDisk(
                true).cacheInMemory(true).postProcessor(thumbnailProcessor)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
    }


    /**
     * The list is kept by reference, so the caller's changes to it appear after
     * notifyDataSetChanged.
     */
    public AlbumAdapter(Context context,List<Album> albums){
        this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.albums=albums;
        this.context=context;
    }

    @Override
    public int getCount()
    {
        return albums.size();
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        AlbumHolder holder;
        // Rows are recycled: a row is inflated, and its views are cached in a holder, only when no
        // old view is offered.
        if(view==null){
            view=inflater.inflate(R.layout.item_album,null);
            holder=new AlbumHolder(this);
            holder.cover=(ImageView)view.findViewById(R.id.iv);
            holder.photoCount=(TextView)view.findViewById(R.id.photo_count);
            holder.albumName=(TextView)view.findViewById(R.id.album_name);
            view.setTag(holder);
        }else{
            holder=(AlbumHolder)view.getTag();
        }
        Album album=albums.get(i);
        holder.cover.measure(0,0);
        int spacing= context.getResources().getDimensionPixelSize(R.dimen.album_item_spacing);
        // Two columns with three gaps: for a 1080-pixel screen and 12-pixel spacing, (1080 - 36) /
        // 2 = 522, and the height equals the width, giving a square.
        int itemWidth=(context.getResources().getDisplayMetrics().widthPixels-spacing*3)/2;
        int itemHeight=itemWidth*4/4;
        holder.cover.getLayoutParams().width=itemWidth;
        holder.cover.getLayoutParams().height=itemHeight;
        // Only the first computed width is kept for the crop processor; a later change in screen
        // width does not update it.
        if(this.itemWidth==0)
        this.itemWidth=itemWidth;


        // The cover is the first entry of the album's insertion-ordered photo map; an album with
        // no photos gets no cover.
        Photo cover=null;
        for(Map.Entry<String,Photo> e : album.getPhotos().entrySet()){
            cover=e.getValue();
            break;
        }
        String coverUri;
        if(cover!=null){
            String photoSrc;
            // With a thumbnail, the thumbnail file is the source.
            if(cover.hasThumbnail()){
                photoSrc=ImageDownloader.Scheme.FILE.wrap(cover.getThumbnailPath());
                coverUri=ImageDownloader.Scheme.FILE.wrap(cover.getPath());
                ImageLoader.getInstance().displayImage(photoSrc,holder.cover,displayOptions);
            }else{
                photoSrc=ImageDownloader.Scheme.FILE.wrap(cover.getPath());
                ImageLoader.getInstance().displayImage(photoSrc,holder.cover,displayOptions);
            }


        }else{
            // With no cover, the loader is still called with a null URI for this recycled view.
            ImageLoader.getInstance().displayImage(null,holder.cover,displayOptions);
        }
        holder.albumName.setText(album.getName());
        // The count comes from the album's stored photo count, not from the size of its photo map,
        // which may hold only the cover.
        holder.photoCount.setText(context.getResources().getString(R.string.photo_count,album.getPhotoCount()));
        return view;
    }
}
