/*
 * Supplies square photo cells for a three-column grid and keeps a multi-choice selection of up to
 * maxSelect photos. The adapter works on its own copy of the album, made in setAlbum, and looks up
 * each cell's photo by position in that copy. Tapping a cell toggles its photo in the selected
 * list, swaps the selection mark and then notifies the SelectionListener. Images load through the
 * global ImageLoader and are cropped to the first cell width that getView records.
 */
package image.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.fenlevo.utils.helper.BitmapCropper;

import image.model.Album;
import image.model.Photo;

import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.R;

public class PhotoAdapter extends BaseAdapter
{
    Album album;
    LayoutInflater inflater;
    Context context;
    /**
     * Holds the selected photos in tap order. The constructor replaces this list, and getSelected
     * hands out the same object, so outside changes affect what cells show as selected.
     */
    List<Photo> selected=new ArrayList<Photo>();
    /**
     * Upper bound on the selection size; with 0, no photo can be selected.
     */
    int maxSelect;
    int itemWidth=0;
    SelectionListener listener;
    /**
     * Crops each decoded image to a square of itemWidth, which stays 0 until the first cell with a
     * photo has been bound.
     */
    BitmapProcessor thumbnailProcessor=new BitmapProcessor()
    {
        @Override
        public Bitmap process(Bitmap bitmap) {
            return BitmapCropper.centerCropSquare(context,bitmap,itemWidth);
        }
    };
    DisplayImageOptions displayOptions;
    {

        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.cover_loading).showImageOnFail(R.drawable.cover_loading).resetViewBeforeLoading(true).cacheOnDisk(
                true).cacheInMemory(true)
                .postProcessor(thumbnailProcessor)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
    }


    /**
     * setAlbum runs with notification off because no view shows this adapter yet; it does not use
     * the context.
     */
    public PhotoAdapter(Context context, Album album,int maxSelect,SelectionListener listener){
        this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setAlbum(album,false);
        this.context=context;
        this.selected=new ArrayList<Photo>(maxSelect);
        this.maxSelect=maxSelect;
        this.listener=listener;
    }

    public List<Photo> getSelected()
    {
        return selected;
    }

    /**
     * Copies the album's fields and its current photo entries into a new Album, so the adapter
     * does not see later additions to the caller's map until setAlbum is called again; the Photo
     * objects themselves are shared.
     */
    public void setAlbum(Album album,boolean notifyChanged){
        this.album=new Album();
        this.album.setBucketId(album.getBucketId());
        this.album.setPath(album.getPath());
        this.album.setName(album.getName());
        this.album.setPhotoCount(album.getPhotoCount());
        this.album.getPhotos().putAll(album.getPhotos());
        if(notifyChanged)
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Counts the copied photo map; a null album or null map gives 0.
        return album ==null||album.getPhotos()==null?0: album.getPhotos().size();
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
    public View getView(final int position, View view, final ViewGroup viewGroup)
    {
        final PhotoHolder holder;
        if(view==null){
            view=inflater.inflate(R.layout.item_photo,null);
            holder=new PhotoHolder(this);
            holder.image=(ImageView)view.findViewById(R.id.iv);
            holder.selectedMark=(ImageView)view.findViewById(R.id.selected);
            view.setTag(holder);
        }else{
            holder=(PhotoHolder)view.getTag();
        }
        // getPhoto walks the map to the position and returns null past the end; in that case the
        // cell is returned without being bound.
        final Photo photo= album.getPhoto(position);
        if(photo!=null){
            int spacing=context.getResources().getDimensionPixelSize(R.dimen.album_item_spacing);
            // Three columns with four gaps: for 1080 pixels and 12-pixel spacing, (1080 - 48) / 3
            // = 344 pixels per side.
            int itemWidth=(context.getResources().getDisplayMetrics().widthPixels-spacing*4)/3;
            holder.image.getLayoutParams().height=itemWidth;
            holder.image.getLayoutParams().width=itemWidth;
            if(this.itemWidth==0
            )
                this.itemWidth=itemWidth;
            // Applies the changed layout params to a view that may already have been laid out.
            holder.image.requestLayout();
            String imgSrc;
            String imgLargeSrc;
            if(photo.hasThumbnail()){
                imgSrc=ImageDownloader.Scheme.FILE.wrap(photo.getThumbnailPath());
                imgLargeSrc=ImageDownloader.Scheme.FILE.wrap(photo.getPath());
                ImageLoader.getInstance().displayImage(imgSrc,holder.image,displayOptions);
            }else{
                imgSrc=ImageDownloader.Scheme.FILE.wrap(photo.getPath());
                ImageLoader.getInstance().displayImage(imgSrc,holder.image,displayOptions);
            }

            // The mark is set on every bind because a recycled cell may still show the state of
            // another photo.
            int markResource= selected.contains(photo)? R.drawable.circlet_selected:R.drawable.circlet;
            holder.selectedMark.setImageResource(markResource);
            // A new listener on each bind captures this cell's photo and holder, replacing the one
            // left over from the cell's previous photo.
            holder.image.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(selected.contains(photo)){
                        selected.remove(photo);
                        holder.selectedMark.setImageResource(R.drawable.circlet);
                    }else{

                        // At the limit, the tap leaves the selection and the mark unchanged, but
                        // the listener below is still called.
                        if(selected.size()<maxSelect){
                            selected.add(photo);
                            if(listener!=null){

                            }
                            holder.selectedMark.setImageResource(R.drawable.circlet_selected);
                        }else{
                            if(listener!=null){

                            }
                        }
                    }
                    // Fires after every tap and passes the live selection list rather than a copy.
                    if(listener!=null)
                        listener.onSelectionChanged(selected);
                }
            });
        }

        return view;
    }
}
