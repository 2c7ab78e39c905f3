/*
 * Wraps an xUtils BitmapUtils instance obtained from BitmapHelp to load images into ImageViews
 * with preset defaults. The constructors set a default decoding config and loading placeholder on
 * that instance, or a whole BitmapDisplayConfig. The other public methods pass straight through to
 * it for display, cache clearing and cache lookup. The two-argument disPlay adds a callback that
 * fades each loaded bitmap in from transparent, replacing the library's default display step.
 */
package com.milatec.frame.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.milatec.frame.ui.R;

import java.io.File;

public class ImageLoader{

    /**
     * Shared as the start layer of every fade built in fadeInDisplay.
     */
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);
    private BitmapUtils bitmapUtils;

    /**
     * Defaults to RGB_565, which uses two bytes per pixel against four for ARGB_8888, with
     * ic_default as the loading placeholder.
     */
    public ImageLoader(Context context)
    {
        this(context, Bitmap.Config.RGB_565, R.drawable.ic_default);
    }

    public ImageLoader(Context context, Bitmap.Config config, int loadingImage)
    {
        bitmapUtils = BitmapHelp.getBitmapUtils(context);
        setDefaultBitmapConfig(config);
        setDefaultLoadingImage(loadingImage);
    }

    /**
     * Applies the caller's whole display config instead of setting the config and placeholder one
     * by one.
     */
    public ImageLoader(Context context, BitmapDisplayConfig config)
    {
        bitmapUtils = BitmapHelp.getBitmapUtils(context);
        bitmapUtils.configDefaultDisplayConfig(config);
    }

    /**
     * 设置Bitmap类型 Bitmap.Config.ARGB_8888,Bitmap.Config.RGB_565
     * 一般对透明背景的直接使用ARGB_8888,而对非透明的主要使用RGB_565避免OOM
     * @param config
     */
    private void setDefaultBitmapConfig(Bitmap.Config config)
    {
        bitmapUtils.configDefaultBitmapConfig(config);
    }

    /**
     * 加载中显示的图片
     */
    private void setDefaultLoadingImage(int resId)
    {
        bitmapUtils.configDefaultLoadingImage(resId);
    }

    /**
     * 清除缓存所有的Bitmap
     */
    public void clearCache()
    {
        bitmapUtils.clearCache();
    }

    /**
     * 加载失败后显示的图片
     */
    private void setDefaultLoadFailedImage(int resId)
    {
        bitmapUtils.configDefaultLoadFailedImage(resId);
    }

    /**
     * 设置是否显示原始图片,即原图
     * @param showOriginal
     */
    public void setShowOriginal(boolean showOriginal)
    {
        bitmapUtils.configDefaultShowOriginal(showOriginal);
    }

    /**
     * 加载并显示图片
     * @param imageView
     * @param url
     */
    public void disPlay(ImageView imageView, String url)
    {
        // Uses the fading callback. The three-argument overload below lets the caller supply its
        // own callback instead.
        bitmapUtils.display(imageView, url,new CustomBitmapLoadCallBack());
    }

    /**
     * 加载并显示图片
     * @param imageView
     * @param url
     * @param callBack
     */
    public void disPlay(ImageView imageView, String url, BitmapLoadCallBack<ImageView> callBack)
    {
        bitmapUtils.display(imageView, url,callBack);
    }

    /**
     * 获取缓存中的图片
     * @param uri
     * @return
     */
    public File getBitmapFileFromDiskCache(String uri)
    {
        return bitmapUtils.getBitmapFileFromDiskCache(uri);
    }

    /**
     * 从内存缓存中获取Bitmap
     * @param uri
     * @param config
     * @return
     */
    public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config)
    {
        return bitmapUtils.getBitmapFromMemCache(uri, config);
    }

    /**
     * 自定义填充Bitmap动画，即显示图片过渡效果
     * @param imageView
     * @param bitmap
     */
    private void fadeInDisplay(ImageView imageView, Bitmap bitmap)
    {
        // Layer 0 is transparent and layer 1 is the bitmap, so startTransition(500) cross-fades
        // from nothing to the image over half a second.
        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{TRANSPARENT_DRAWABLE,
                new BitmapDrawable(imageView.getResources(), bitmap)});
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }

    /**
     * Overrides only onLoadCompleted and ignores the from argument, so bitmaps from memory, disk
     * or network all fade in the same way.
     */
    private class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView>
    {
        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                    BitmapDisplayConfig config, BitmapLoadFrom from)
        {
            fadeInDisplay(container, bitmap);
        }
    }
}
