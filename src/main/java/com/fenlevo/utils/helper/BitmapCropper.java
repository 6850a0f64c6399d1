/*
 * Cuts the largest centered square from a bitmap and scales it to squareWidth pixels per side in
 * one createBitmap call.
 */
package com.fenlevo.utils.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapCropper {

	/**
	 * desc:先将 图片宽高中较小者 ，在 squareWidth 中居中裁切,然后放缩至 squareWidth.
	 */
	public static Bitmap centerCropSquare(Context context, Bitmap image , float squareWidth){
		Bitmap return_bitmap = null;
		
		float width = image.getWidth();
		float height = image.getHeight();
		
		float cropSize = 0;
		if(width <= height){
			cropSize = width;
		}else{
			cropSize = height;
		}
		
		float scale=squareWidth / cropSize;
		// Example: a 400x300 image with squareWidth 150 gives cropSize 300, scale 0.5, x 50 and y
		// 0, producing a 150x150 result. A zero side or a zero squareWidth returns null.
		if(cropSize != 0 && squareWidth !=0){
			float scaleWidth = width * scale;
			float scaleHeight = height * scale;

	        int x = 0;
	        int y = 0;

	        Matrix mScale = new Matrix();
	        mScale.postScale(scale, scale);

	        if(width >= height){
	        	x = (int) ((width - cropSize) / 2.0f );
	        }else{
	        	y = (int) ((height - cropSize) / 2.0f );
	        }

			return_bitmap = Bitmap.createBitmap(image, x, y, (int) cropSize, (int) cropSize, mScale, true);
		}
		
		return return_bitmap;
	}


}
