/*
 * Resizes a view inside a LinearLayout and sets a decoded raw image resource as its background.
 * Each method casts the view's layout params to LinearLayout.LayoutParams, so the view must
 * already carry such params or the cast throws ClassCastException. Each then converts the sizes
 * through MiscUtils.getPixelResource and decodes the bitmap with BitmapUtils.loadRawBitmap.
 */
package com.selvilix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.selvilix.ledongym.R;

public class ViewBackgroundUtils {
    /**
     * 设置图片背景
     * @param view 需要设置的页面
     * @param context   当前上下文
     * @param res  图片资源id
     */
    public static void setBackgroundDefaultSize(View view, Context context, int res) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        // The fixed size comes from the px130 and y130 dimension resources.
        params.width = MiscUtils.getPixelResource(R.dimen.px130, context);
        params.height = MiscUtils.getPixelResource(R.dimen.y130, context);

        view.setLayoutParams(params);
        Bitmap bitmap = BitmapUtils.loadRawBitmap(context, res);
        view.setBackground(new BitmapDrawable(bitmap));
    }

    /**
     * width and height go through the same conversion as the R.dimen ids above, and the bitmap
     * drawable fills the resized view as its background.
     */
    public static void setSizedBackground(View view, Context context, int res, int width, int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = MiscUtils.getPixelResource(width, context);
        params.height = MiscUtils.getPixelResource(height, context);

        view.setLayoutParams(params);
        Bitmap bitmap = BitmapUtils.loadRawBitmap(context, res);
        view.setBackground(new BitmapDrawable(bitmap));
    }

    /**
     * Has the same body as setSizedBackground.
     */
    public static void setSizedBackgroundVariant(View view, Context context, int res, int width, int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = MiscUtils.getPixelResource(width, context);
        params.height = MiscUtils.getPixelResource(height, context);

        view.setLayoutParams(params);
        Bitmap bitmap = BitmapUtils.loadRawBitmap(context, res);
        view.setBackground(new BitmapDrawable(bitmap));
    }
}
