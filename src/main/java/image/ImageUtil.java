/*
 * Bitmap helpers for picked photos: building cached thumbnails and recompressing images into
 * smaller JPEGs. Both createThumbnail and compressImage first decode only the bounds to choose a
 * power-of-two inSampleSize. They then decode the subsampled pixels, rotate them through
 * rotateBitmap when needed, and write a JPEG. rotateBitmap recycles its input when it makes a new
 * bitmap, so callers keep only the returned one.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.fenlevo.utils.FileLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.bravilix.witness.App;
import net.bravilix.witness.util.LongComparator;

public class ImageUtil {
	
    /**
     * Returns the smallest power of two not below x; for example, 5 gives 8 and 8 gives 8, and any
     * x of 1 or less gives 1.
     */
    private static int nextPowerOfTwo(int x) {
        int ret = 1;
        while(ret < x) {
            ret *= 2;
        }
        return ret;
    }
    
    /**
     * The longer screen side clamped to 480..1280, so 1080x1920 gives 1280 and 320x480 gives 480;
     * it is computed once at class load through App.getInstance().
     */
    private static final int maxSize = Math.min(1280, Math.max(480, Math.max(App.getInstance().getResources().getDisplayMetrics().widthPixels, App.getInstance().getResources().getDisplayMetrics().heightPixels))); 
    
	public static Bitmap rotateBitmap(Bitmap bitmap,int degrees){
		
		Matrix matrix = new Matrix();                        
        matrix.postRotate(degrees); 
        
        Bitmap bitmapNew = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        
        FileLogger.logDebug("ImageUtil", "bitmapNew:" + bitmapNew.getWidth() + "X" + bitmapNew.getHeight());
        
        // The input is recycled only when a new bitmap was made, so after this call the caller
        // must use the returned bitmap, not the one passed in.
        if (bitmap != bitmapNew) {
            bitmap.recycle();
            bitmap = bitmapNew;
        }
        return bitmap;
	}
	
	public static String createThumbnail(String path, int w) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        File f = new File(path);
        String thumbPath = StorageUtils.getCacheDirectory(App.getInstance(), true)+ "/" + f.getName() + "thumb.jpg";
        
        // The cached name ignores w, so an existing thumbnail is returned whatever width it was
        // made for.
        if(new File(thumbPath).exists()){
            return thumbPath;
        }

        // 如果只需要得到原始尺寸，而不需要像素数据，那么可以将此类方法的opts.inJustDecodeBounds 参数设为true。
        BitmapFactory.decodeFile(path, opts);
        
        int originSize = Math.max(opts.outWidth, opts.outHeight);
        if (originSize == 0){
            return null;
        }

        //将指定self缩放到w的指定二次方分之一。
        opts.inSampleSize = nextPowerOfTwo(originSize/(w==0?100:w))/4;
        // inSampleSize above is about a quarter of the source-to-w ratio, with w 0 read as 100. A
        // 4000px side with w=200 gives 20, rounded up to 32, then 8. A 300px side gives 1/4 = 0,
        // which BitmapFactory treats as no subsampling.
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if(bitmap != null){
            Bitmap result;
            int degrees = LongComparator.readRotationDegrees(path);
            if (degrees != 0) {
            	result = rotateBitmap(bitmap, degrees);
            }else {
            	result = bitmap;
            }

            if (saveBitmap(result, thumbPath)) {
            	return thumbPath;
            }else {
            	return null;
            }
        }
        else{
            return null;
        }
    }

    /**
     * save bitmap as JPEG
     * @return true if success
     */
    public static boolean saveBitmap(Bitmap bitmap,String thumbPath){
		// Returns true once compress has run without an IOException; try-with-resources closes the
		// stream in both cases.
		try (FileOutputStream out = new FileOutputStream(new File(thumbPath))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
            return false;
		}
    }
    
    public static void compressImage(String srcPath, String dstPath, int degrees) {
    	
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        
        int shortSize = Math.min(opts.outWidth, opts.outHeight);
        int longSize = Math.max(opts.outWidth, opts.outHeight);
        
        float approx = 1.0f * shortSize / longSize;
        float targetApprox = 1.0f * 480 / maxSize;
        
        float scale = 1.0f; 
        
        // Downscaling applies only when the long side is at least maxSize and the short side at
        // least 480; narrow images such as 2000x400 keep scale 1.
        if (longSize >= maxSize) {
            if (shortSize < 480) {
                scale = 1.0f;
            } else {
                scale = 1.0f * maxSize / longSize;
            }
        }
        // Example with maxSize 1280 and a 4000x3000 image: scale is 0.32, so 1/0.32+0.7 is 3.825,
        // cast to 3 and rounded up to 4, giving a 1000x750 decode.
        opts.inSampleSize = (int)(1.0f / scale + 0.7f);
        opts.inSampleSize = nextPowerOfTwo(opts.inSampleSize);
        opts.inJustDecodeBounds = false;
        FileLogger.logDebug("ImageUtil", "bitmap:,scale:" + scale + ",sample:" + opts.inSampleSize + "," + opts.outWidth + "X" + opts.outHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        if (bitmap == null) return;
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        if (degrees != 0) bitmap = rotateBitmap(bitmap, degrees);
        
        int pixels = width * height;
        
        int quality;
        // Quality falls with size: above 1280x720 pixels it is 30; otherwise it is 80 minus up to
        // 50 in proportion. For example, 1000x750 is 750000 pixels, 0.81 of 921600, so 80-40 gives
        // 40.
        if (pixels > 1280 * 720) {
            quality = 30;
        } else {
            quality = 80 - (int)(pixels / (1280 * 720.0f) * 50);
        }
        
        FileLogger.logDebug("ImageUtil", "quality:" + quality + "," + height + "x" + width);

        try (FileOutputStream out = new FileOutputStream(new File(dstPath))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap.recycle();
        System.gc();
    }
}
