/*
 * Shrinks a bitmap so it fits within 720x1280 while keeping its aspect ratio. It returns null for
 * null or recycled input, and returns the input unchanged if it already fits.
 */
package com.talralio.bubudao.utils;

import android.graphics.Bitmap;

public class BitMapUtil {
    private static final int DEFAULT_WIDTH=720;
    private static final int DEFAULT_HEIGHT=1280;
    public static Bitmap changeBitmapSize(Bitmap oldBitmap){
        if(oldBitmap!=null && !oldBitmap.isRecycled()){
            int bmpWidth=oldBitmap.getWidth();
            int bmpHeight=oldBitmap.getHeight();
            if(bmpWidth>DEFAULT_WIDTH || bmpHeight>DEFAULT_HEIGHT) {
                float imgWHPercent=(float)bmpWidth/bmpHeight;
                float defaultWHPercent=(float)DEFAULT_WIDTH/DEFAULT_HEIGHT;
                float scalePercent;
                // A wider-than-target image is bound by width. Example: 1440x1920 has ratio 0.75 >
                // 0.5625, so scale = 720/1440 = 0.5, giving 720x960.
                if(imgWHPercent>defaultWHPercent){
                    scalePercent=(float)DEFAULT_WIDTH/bmpWidth;
                }else{
                    scalePercent=(float)DEFAULT_HEIGHT/bmpHeight;
                }
                int newHeight=(int)(bmpHeight*scalePercent);
                int newWidth=(int)(bmpWidth*scalePercent);
                Bitmap newBitmap=Bitmap.createScaledBitmap(oldBitmap, newWidth, newHeight, true);
                // The source is recycled, so callers must use only the returned bitmap afterwards.
                if(oldBitmap!=null && !oldBitmap.isRecycled()){
                    oldBitmap.recycle();
                }
                oldBitmap=newBitmap;
            }
        }else{
            oldBitmap=null;
        }
        return oldBitmap;
    }
}
