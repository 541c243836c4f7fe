/*
 * Decodes bitmaps from raw resources and frames from video files, and wraps an xUtils loader that
 * shows network images in an ImageView. The static helpers need only a Context, while display
 * needs an instance built with a Context, because the no-argument constructor leaves the loader
 * null.
 */
package com.selvilix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.HashMap;

public class BitmapUtils {
    private com.lidroid.xutils.BitmapUtils loader;

    public BitmapUtils() {
    }

    public BitmapUtils(Context context) {
        loader = new com.lidroid.xutils.BitmapUtils(context);
    }

    /** 异步加载网络图片到ImageView */
    public void display(ImageView imageView, String url) {
        loader.display(imageView, url);
    }

    public static Bitmap getBitmap(Context context, int resourceId) {
        return loadRawBitmap(context, resourceId);
    }

    public static Bitmap decodeResource(Context context, int resourceId) {
        return loadRawBitmap(context, resourceId);
    }

    /**
     * Decodes with RGB_565, two bytes per pixel and no alpha, so a 100x100 image takes about 20
     * KB; the purgeable flags only matter on older Android releases. Returns null when the stream
     * cannot be decoded.
     */
    public static Bitmap loadRawBitmap(Context context, int resourceId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resourceId);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
            return bitmap;
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }


    public static Bitmap getVideoFrame(String videoPath, int width, int height){
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                media.setDataSource(videoPath, new HashMap<String, String>());
            } else {
                media.setDataSource(videoPath);
            }
            // The time is in microseconds, so this asks for a frame near the start; any failure
            // above leaves the result null.
            bitmap = media.getFrameAtTime(1L);

        } catch (IllegalArgumentException e){

        } catch (RuntimeException e) {

        } finally {
            try {
                media.release();
            } catch (Exception e) {
            }
        } return bitmap;
    }
}
