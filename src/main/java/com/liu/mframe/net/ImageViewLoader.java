/*
 * Loads images into ImageViews with Glide, choosing a network or local-file source by the string's
 * prefix and optionally cropping to a circle or rounded corners. Placeholder and error drawables
 * come either from a resource id the caller passes or from static defaults. setDefultImage can
 * replace those defaults for all later calls. The blur loader keeps blurred bitmaps on disk, keyed
 * by the MD5 of the URL, and only downloads and blurs when no cached file exists.
 */
package com.liu.mframe.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.liu.mframe.Constants;
import com.liu.mframe.R;
import com.liu.mframe.glidehelper.GlideCircleTransform;
import com.liu.mframe.glidehelper.GlideRoundTransform;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.helps.FastBlurHelper;
import com.liu.mframe.helps.FileHelper;

import java.io.File;
import java.security.NoSuchAlgorithmException;

/**
 * 
 * <p>
 * <b>ImageViewLoader<class>
 * <p>
 * 通过Glide加载显示图片
 */
public class ImageViewLoader {
	/**
	 * Static, so a change through setDefultImage affects every later load in the process.
	 */
	private static int defultImageResId = R.drawable.nodata_defult;
	
	private static int errorImageResId = R.drawable.nodata_defult;

	private static int emptyImageResId = R.drawable.nodata_defult;
	
	/**
	 * Only the round-corner loaders use errorImageResId; the others show just a placeholder.
	 */
	public static void setDefultImage(int defultImgResId, int errorImgResId){
		defultImageResId = defultImgResId;
		errorImageResId = errorImgResId;
	}

	/**
	 * 加载图片
	 * 
	 * @param context
	 * @param imageView
	 * @param source
	 */
	public static void loadImage(Context context, ImageView imageView, String source) {
		loadImage( context, imageView, source, defultImageResId);
		
	}
	
	/**
	 * 加载图片
	 * 
	 * @param context
	 * @param imageView
	 * @param source
	 * @param defultResId 默认显示的图片资源
	 */
	public static void loadImage(Context context, ImageView imageView, String source, int defultResId) {
		if (source.startsWith("http://") || source.startsWith("https://")) {
			loadImageFromUrl(context, imageView, source, defultResId);
		} else {
			loadImageFromFile(context, imageView, source, defultResId);
		}
	}

	private static void loadImageFromUrl(Context context, ImageView imageView, String url, int defultResId) {
		// dontAnimate shows the image without Glide's default cross-fade.
		Glide.with(context).load(url).placeholder(defultResId).dontAnimate().into(imageView);
	}

	private static void loadImageFromFile(Context context, ImageView imageView, String path, int defultResId) {
		Glide.with(context).load(new File(path)).placeholder(defultResId).dontAnimate().into(imageView);
	}

	
	/**
	 * 加载圆形图片
	 * @param context
	 * @param imageView
	 * @param source
	 * @param defultResId 默认显示的图片资源
	 */
	public static void loadImageCircle(Context context, ImageView imageView, String source, int defultResId) {
		// Same source rule as loadImage, with a circular crop applied by GlideCircleTransform.
		if (source.startsWith("http://") || source.startsWith("https://")) {
			loadImageFromUrlCircle(context, imageView, source, defultResId);
		} else {
			loadImageFromFileCircle(context, imageView, source, defultResId);
		}
	}

	private static void loadImageFromUrlCircle(Context context, ImageView imageView, String url, int defultResId) {
		Glide.with(context).load(url).placeholder(defultResId).dontAnimate().transform(new GlideCircleTransform(context)).into(imageView);
	}

	private static void loadImageFromFileCircle(Context context, ImageView imageView, String path, int defultResId) {
		Glide.with(context).load(new File(path)).placeholder(defultResId).transform(new GlideCircleTransform(context)).dontAnimate().into(imageView);
	}
	
	/**
	 * 加载圆角图片
	 * 
	 * @param context
	 * @param imageView
	 * @param source
	 * @param r 圆角半径
	 */
	public static void loadImageRound(Context context, ImageView imageView, String source, int r) {
		// r goes to GlideRoundTransform. The class-level placeholder and error images are used
		// instead of a caller-supplied resource id.
		if (source.startsWith("http://") || source.startsWith("https://")) {
			loadImageFromUrlRound(context, imageView, source, r);
		} else {
			loadImageFromFileRound(context, imageView, source, r);
		}
	}

	private static void loadImageFromUrlRound(Context context, ImageView imageView, String url, int r) {
		Glide.with(context).load(url).placeholder(defultImageResId).error(errorImageResId).dontAnimate().transform(new GlideRoundTransform(context, r)).into(imageView);
	}

	private static void loadImageFromFileRound(Context context, ImageView imageView, String path, int r) {
		Glide.with(context).load(new File(path)).placeholder(defultImageResId).error(errorImageResId).transform(new GlideRoundTransform(context, r)).dontAnimate().into(imageView);
	}

	/**
	 * 加载到圆形图片
	 * @param context
	 * @param imageView
	 * @param url
	 * @param defultResId 默认显示的图片资源
	 */
	public static void loadImageCircleImage(Context context, final ImageView imageView, String url, int defultResId) {
		// No transform is applied; the loaded drawable is set on the view as delivered.
		Glide.with(context).load(url).placeholder(defultResId).into(new SimpleTarget<GlideDrawable>() {
			@Override
			public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
				imageView.setImageDrawable(resource);
			}

		});
	}
	
	/**
	 * 加载模糊背景图
	 * @param context
	 * @param imageView
	 * @param url
	 * @param radius
	 */
	public static void loadblurImage(final Context context, final ImageView imageView, final String url,final int radius) {
		try {
			// The cache file name is the MD5 of the URL alone, so the same URL maps to the same
			// blurred file whatever the radius.
			boolean bl = FileHelper.checkFileExists(Constants.BLURIMAGEPATH, CommonFuncationHelper.createMD5(url));
			if(bl){
				// Cache hit: the stored, already blurred bitmap is shown directly, with no
				// download.
				Bitmap bitmap = BitmapFactory.decodeFile(Constants.BLURIMAGEPATH + CommonFuncationHelper.createMD5(url));
				imageView.setImageBitmap(bitmap);
			}else{
				// Cache miss: Glide fetches the original file, which is decoded, blurred with
				// radius, shown, then saved under the same MD5 name for later calls.
				Glide.with(context).load(url).downloadOnly(new SimpleTarget<File>() {
					@Override
					public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
						try {
							Bitmap bitmap = BitmapFactory.decodeFile(resource.getPath());
							Bitmap blurbiBitmap =  FastBlurHelper.fastblur(bitmap, radius);
							imageView.setImageBitmap(blurbiBitmap);
							// createMD5 is called again here, after the view is set. If hashing
							// fails, the blurred image stays on screen but is not cached.
							FileHelper.saveBitmap(Constants.BLURIMAGEPATH,  CommonFuncationHelper.createMD5(url), blurbiBitmap);
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (NoSuchAlgorithmException e1) {
			// If hashing fails at the cache check, nothing is loaded at all.
			e1.printStackTrace();
		}
			
	}
	
	/**
	 * 下载图片
	 * @param url
	 */
	public static void  downImg(Context context, String url, SimpleTarget<File> taret){
		// Downloads into Glide's disk cache and hands the File to the caller's target without
		// touching any view.
		Glide.with(context).load(url).downloadOnly(taret);
	}
	
	public void pauseLoad() {
	}
	
	public void resumeLoad() {
	}
	
	public static void loadImageSimpleTarget(Context context, final ImageView imageView, String url, int defultResId, SimpleTarget<GlideDrawable> simpleTarget) {
		// The caller's target receives the drawable and decides how to display it.
		Glide.with(context).load(url).placeholder(defultResId).into(simpleTarget);
	}

}
