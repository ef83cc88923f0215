/*
 * Draws the rangefinder overlay from Global values: a magenta disc whose diameter follows
 * Global.dotsSpanned, the reticle bitmap over it, and text giving the dot count and the computed
 * range in yards and metres. Sizes are derived from a 320x480 reference screen on which the
 * reticle image is 127x329, and are then scaled to the view's actual size.
 */
package com.pritarel.chairgun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MDRFDraw extends View
{
    int width;
    int height;

    Bitmap reticleBitmap;
    Bitmap resizedBitmap;
    float bitmapWidth;
    float bitmapHeight;

    Paint paint = new Paint();

    public MDRFDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Range grows with target size and magnification and shrinks with dots spanned. For example,
     * with ft 40, MAG equal to CalMag and 2 dots, the result is 40 * 1.0941662 / 2, about 21.9.
     */
    public float getRange(float ft, float dots)
    {
        float mag = Global.CalMag[Global.RetID[Global.setup]];
        return ft*Global.MAG[Global.setup]*1.0941662f/dots/mag;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        width = getWidth();
        height = getHeight();

        float range = getRange(Global.ftts,Global.dotsSpanned);


        reticleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mdrfret);

        // Scales the reticle from its reference 127x329 size in proportion to the view's width and
        // height.
        bitmapWidth = ((float) width /320)*127;
        bitmapHeight = ((float) height/480)*329;

        resizedBitmap = Bitmap.createScaledBitmap(reticleBitmap,(int)bitmapWidth, (int)bitmapHeight, false);
        float textSize = bitmapHeight/24;
        // Screen pixels per reference pixel, used to place every mark along the reticle's 300-unit
        // scale.
        float ratio = (bitmapHeight/329);
        float textX = width/2 + bitmapWidth/2;


        float topOfRetAt = ((height-bitmapHeight)/4);


        float offsetFromTop = 7*ratio;
        // Distance of the marker from the scale top in reference units. 5 dots gives 0, 2.5 dots
        // gives 150 and 0.1 dots gives 294.
        float line = (300 - (Global.dotsSpanned*300/5));

        float currentMarker = (topOfRetAt + offsetFromTop + line*ratio);

        /////////////////////////////////////////////////////////////////////////////////////////////////////////
        paint.setColor(Color.MAGENTA);
        paint.setStyle(Paint.Style.FILL);

        float bottomOfRetAt = ((height-bitmapHeight)/4) + offsetFromTop + (300*ratio);

        // The disc spans from the marker to the scale bottom, so its diameter is dotsSpanned * 60
        // * ratio. For example, 2.5 dots gives 150 * ratio.
        float radius = (bottomOfRetAt - currentMarker)/2;

        // The disc is drawn before the bitmap, so the reticle image is painted over it.
        canvas.drawCircle(width/2, currentMarker+radius, radius, paint);
        /////////////////////////////////////////////////////////////////////////////////////////////////////////

        canvas.drawBitmap(resizedBitmap, (width - bitmapWidth)/2, (height-bitmapHeight)/3 - ratio* 14f, null);

        //Draw marker labels
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        // The labels sit to the right of the reticle at the marker height. Each further line drops
        // by one textSize.
        canvas.drawText("<", textX, currentMarker + (3*ratio), paint);
        canvas.drawText(String.format("    %1.1f dots", Global.dotsSpanned), textX, currentMarker + (3*ratio), paint);
        canvas.drawText(String.format("    %1.1f Yard", range), textX, currentMarker + textSize + (3*ratio), paint);
        canvas.drawText(String.format("    %1.1f m", range*.913938f), textX, currentMarker + textSize + textSize + (3*ratio), paint);

    }
}
