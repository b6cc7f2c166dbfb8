/*
 * Static and instance image helpers. They decode a drawable resource, downscale a bitmap to fit
 * 720x1280 (recycling the source), resolve a content URI to a file path through the MediaStore
 * DATA column, and wrap a bitmap in a Drawable.
 */
package com.talralio.bubudao.utils;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

public class ImageUtils {
    private static final int DEFAULT_WIDTH = 720;
    private static final int DEFAULT_HEIGHT = 1280;

    public Bitmap getBitmapFromResources(Context act, int resId) {
        Resources res = act.getResources();
        return BitmapFactory.decodeResource(res, resId);
    }

    public static Bitmap changeBitmapSize(Bitmap oldBitmap) {
        int toWidth = 0;
        int toHeight = 0;
        if (oldBitmap != null && !oldBitmap.isRecycled()) {
            int bmpWidth = oldBitmap.getWidth();
            int bmpHeight = oldBitmap.getHeight();
            // This preset survives only when the aspect ratio equals 720:1280 exactly. Otherwise
            // one of the branches below overwrites it.
            if (bmpWidth >= DEFAULT_WIDTH && bmpHeight >= DEFAULT_HEIGHT) {
                toWidth = DEFAULT_WIDTH;
                toHeight = DEFAULT_HEIGHT;
            }

            if (bmpWidth > DEFAULT_WIDTH || bmpHeight > DEFAULT_HEIGHT) {
                // Ratios are compared by cross-multiplying in integers. Example: 1440x1920 gives
                // 1843200 > 1382400, so it is width-bound: toHeight = 1920*720/1440 = 960 and
                // toWidth = 720.
                if (bmpWidth * DEFAULT_HEIGHT > bmpHeight * DEFAULT_WIDTH) {
                    toHeight = bmpHeight * DEFAULT_WIDTH / bmpWidth;
                    toWidth = DEFAULT_WIDTH;
                    
                }
                // A tall image is height-bound. Example: 720x2560 gives toWidth = 720*1280/2560 =
                // 360 and toHeight = 1280.
                if (bmpWidth * DEFAULT_HEIGHT < bmpHeight * DEFAULT_WIDTH) {
                    toHeight = DEFAULT_HEIGHT;
                    toWidth = bmpWidth * DEFAULT_HEIGHT / bmpHeight;
                }
                Bitmap newBitmap = Bitmap.createScaledBitmap(oldBitmap, toWidth,
                        toHeight, true);
                if (oldBitmap != null && !oldBitmap.isRecycled()) {
                    oldBitmap.recycle();
                }
                oldBitmap = newBitmap;
            }
        } else {
            oldBitmap = null;
        }
        return oldBitmap;
    }

    public static String getRealPathFromURI(Uri contentUri, Context context) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // From Honeycomb on, loadInBackground is called directly, so the query runs on the calling
        // thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
            Cursor cursor = loader.loadInBackground();

            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Reads the path from the first row of the result.
            cursor.moveToFirst();

            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        } else {
            // Older platforms use managedQuery, so the context must be an Activity. The cursor is
            // left for that activity to manage rather than closed here.
            Cursor cursor = ((Activity) context).managedQuery(contentUri, proj, null, null, null);

            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            return cursor.getString(column_index);
        }
    }
    public static Drawable convertBitmap2Drawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

}
