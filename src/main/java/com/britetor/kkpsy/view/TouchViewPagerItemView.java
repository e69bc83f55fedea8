/*
 * Pager page that fills itself with an inflated layout holding one image view and loads an image
 * URL into it through ImageViewLoader; recycle swaps in a placeholder drawable and reLoad fetches
 * the stored URL again.
 */
package com.britetor.kkpsy.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.britetor.kkpsy.R;
import com.liu.mframe.net.ImageViewLoader;

public class TouchViewPagerItemView extends FrameLayout {
	private ImageView imageView;
	private String imageUrl;
	private Context context;

	public TouchViewPagerItemView(Context context) {
		super(context);
		this.context = context;
		setViews();
		// Registering a listener makes this page clickable, so taps are consumed here.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	private void setViews() {
		View view = inflate(getContext(), R.layout.touch_viewpageritem, null);
		imageView = (ImageView) view.findViewById(R.id.touchViewPager_image);
		addView(view);
	}

	public void setImageData(String ImageUrl) {
		String imageUriTemp = "" + ImageUrl;
		if (imageUriTemp.toLowerCase().startsWith("http"))
			imageUrl = ImageUrl;
		else
			imageUrl = ImageUrl;
		loadBitmap();
	}

	public void recycle() {
		// The URL is kept, so reLoad can restore the image after this placeholder.
		imageView.setImageResource(R.drawable.nodata_defult);
	}

	public void reLoad() {
		loadBitmap();
	}

	private void loadBitmap() {
		ImageViewLoader.loadImage(context, imageView, imageUrl);
	}
}
