/*
 * Stands in for the TouchGallery library's GalleryUrlActivity, which no registry serves: a small
 * replacement that shows, full screen and one page each, the images it is given. Extras: "urls"
 * (image URLs) or "files" (local paths), and "index" (the page to open). A tap closes it. No
 * pinch zoom.
 */
package ru.truba.touchgallery;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class GalleryUrlActivity extends Activity {

	ViewPager pager;
	final List<String> urls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras.getStringArrayList("urls") != null) {
			urls.addAll(extras.getStringArrayList("urls"));
		} else if (extras.getStringArrayList("files") != null) {
			for (String file : extras.getStringArrayList("files")) {
				urls.add("file://" + file);
			}
		}
		pager = new ViewPager(this);
		pager.setBackgroundColor(0xff000000);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(GalleryUrlActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(image);
				ImageLoader.getInstance().displayImage(urls.get(position), image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(extras.getInt("index", 0));
		setContentView(pager);
	}
}
