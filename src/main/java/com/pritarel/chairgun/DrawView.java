/*
 * Paints a scope reticle image centred on the screen and labels its aiming dots with ranges, and
 * optionally with drift or point-of-impact values, all read from shared Global state. onDraw
 * either hands the whole frame to drawRangefinder when ShowDrift is 3, or draws an optional target
 * circle, the scaled reticle bitmap, per-dot labels laid out by LHSmode and ShowDrift, and unit
 * captions. drawRangefinder instead turns each dot's angular gap from the last dot into a distance
 * through Get_Range0 and stores it in the static Range array. The current reticle is chosen
 * everywhere by Global.RetID[Global.setup].
 */
package com.pritarel.chairgun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class DrawView extends View {
    Paint paint = new Paint();
	float bmw;	
	float bmh;
	/**
	 * h and w are copied from Global when the view is constructed, so later changes to Global's
	 * screen size do not reach this view.
	 */
	int   h = Global.screenHeight; 
	int   w = Global.screenWidth; 
	
    Bitmap myBitmap;
	Bitmap reticleBitmap;
	Bitmap resizedBitmap;

	/**
	 * Holds one computed range per reticle dot for drawRangefinder; being static it is shared by
	 * all instances and keeps old values between draws.
	 */
	private static double[] Range = new double[40];

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	/**
	 * Turns an angular gap in MOA into a distance: TS times 95.4927 divided by the gap, scaled by
	 * MAG over CalMag, then by 0.913938 when metric. For example, TS=2, MAG equal to CalMag and a
	 * 4 MOA gap give 2*95.4927/4 = 47.7. A zero gap returns 0 instead of dividing by zero, and the
	 * absolute value is taken because callers pass negative gaps.
	 */
	private float Get_Range0(float dInMoa) {
		float D;
		
		if (dInMoa != 0) {
			D = Global.TS * 95.4927f * Global.MAG[Global.setup] / Global.CalMag[Global.RetID[Global.setup]] / dInMoa;
			if (Global.METRIC) {
				D = D * 0.913938f;
			}
		} else {
			D = 0;
		}

		return Math.abs(D);  
	}

    @Override
    public void onDraw(Canvas canvas) {
    	// Rangefinder mode replaces the normal drawing entirely.
    	if (Global.ShowDrift == 3) {
    		drawRangefinder(canvas);
    		return;
    	}

    	int setup = Global.setup;

    	paint.setColor(Color.MAGENTA);
        paint.setStyle(Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextSize(13);
        
       	// The reticle resource is decoded and rescaled on every draw.
       	reticleBitmap = BitmapFactory.decodeResource(this.getResources(), Global.RetName[Global.RetID[setup]]);
		// The bitmap keeps a height of 320 per 480 screen pixels and a width of a quarter of that;
		// for h=960 this gives bmh=640 and bmw=160.
		bmh = h / 480.0f * 320;
		bmw = bmh / 4;

		resizedBitmap = Bitmap.createScaledBitmap(reticleBitmap, (int)bmw, (int)bmh, false);

		float textSize = bmh / 28;
		// f maps the reticle's 320-unit reference coordinates to screen pixels, for example 2 when
		// bmh is 640.
		float f = bmh / 320;

		// Screen row of the reticle's reference point, found as the bitmap top plus this reticle's
		// Offset scaled by f; dot rows are measured upward from it.
		int y = (int) ((h - bmh)/2 + Global.Offset[Global.RetID[setup] ] * f);

 		// do Target
 		float xp;
 		float yp;
 		float r;
		if (Global.ShowTarget) {
			int TR = Global.TR;
			// Circle radius shrinks as TR grows and is scaled by the metric factor, the
			// magnification ratio, pixelsPerMoa and f.
			r = Global.TS * 46 / TR * Global.iif(Global.METRIC, 0.913938f, 1) * Global.MAG[Global.setup] / Global.CalMag[Global.RetID[Global.setup]] * Global.pixelsPerMoa[Global.RetID[Global.setup]] * f;
			// The centre shifts sideways by the drift at TR converted to MOA, and upward by moa at
			// TR plus 4 reference units.
			xp = w/2 + Global.Get_MOA(TR, Global.drift[Global.setup][TR]) * Global.pixelsPerMoa[Global.RetID[setup]] * Global.MAG[Global.setup] / Global.CalMag[Global.RetID[Global.setup]] *  f;
			yp = y - (Global.moa[Global.setup][TR] * Global.pixelsPerMoa[Global.RetID[setup]] * Global.MAG[Global.setup] / Global.CalMag[Global.RetID[Global.setup]] +4) *  f;

			canvas.drawCircle(xp, yp, r, paint);
			// Black is used for the crosshair; the reticle section resets the colour to white
			// before drawing text.
			paint.setColor(Color.BLACK);
			canvas.drawLine(xp - r, yp, xp + r, yp, paint);
			canvas.drawLine(xp, yp - r, xp, yp + r, paint);
		}
		
		// do reticle
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);

        canvas.drawBitmap(resizedBitmap, (w - bmw)/2, (h -bmh)/2, null); 
   	
       // do Dots
        for (int i=0;i<40;i++) {
   			if (Global.DotArray[Global.RetID[setup]][i] == 0) {
   				paint.setColor(Color.YELLOW);
   			} else {
   				paint.setColor(Color.WHITE);
   			}
        	// LHSmode 0 puts Intercept[0] (one decimal) left and Intercept[1] (whole number)
        	// right, mode 1 repeats Intercept[1] on both sides, and mode 2 labels the right side
        	// only. Values of 0 or less are skipped. ShowDrift 2 or 1 adds drift or poi at the
        	// screen edges, looked up at the intercept rounded to the nearest index, so 24.6 reads
        	// entry 25.
        	switch (Global.LHSmode) {
        	case 0:
       			if (Global.Intercept[0][i] > 0) {
       				String s = String.format("%1.1f", Global.Intercept[0][i]);
        			canvas.drawText(s, (w-bmw)/2 - 10 - paint.measureText(s), y-(int)(Global.DotArray[Global.RetID[setup]][i] * Global.pixelsPerMoa[Global.RetID[setup]]) * f, paint);
       			}

        		if (Global.Intercept[1][i] > 0) {
    				String s = String.format("%1.0f", Global.Intercept[1][i]);
	       			canvas.drawText(s,w/2 + bmw/2 + 10, y-(int)(Global.DotArray[Global.RetID[setup]][i] * Global.pixelsPerMoa[Global.RetID[setup]]) * f, paint);
        		}
        		if (Global.ShowDrift == 2) {
           			if (Global.Intercept[0][i] > 0) {
        				// Imperial drift is multiplied by 2.54 only when DRIFTincm asks for
        				// centimetres.
        				String s = String.format("%1.1f", Global.drift[setup][(int)(Global.Intercept[0][i]+0.5)] * Global.iif(!Global.METRIC && Global.DRIFTincm, 2.54f ,1));
	       				canvas.drawText(s, 5, y-(int)(Global.DotArray[Global.RetID[setup]][i] * Global.pixelsPerMoa[Global.RetID[setup]]) * f, paint);
        			} 
        			if (Global.Intercept[1][i] > 0) {
           				String s = String.format("%1.1f", Global.drift[setup][(int)(Global.Intercept[1][i]+0.5)] * Global.iif(!Global.METRIC && Global.DRIFTincm, 2.54f ,1));
	           			canvas.drawText(s, w - 5 - paint.measureText(s), y-(int)(Global.DotArray[Global.RetID[setup]][i] * Global.pixelsPerMoa[Global.RetID[setup]]) * f, paint);
        			} 
        		} else if (Global.ShowDrift == 1) {
           			if (Global.Intercept[0][i] > 0) {
        				String s = String.format("%1.1f", Global.poi[setup][(int)(Global.Intercept[0][i]+0.5)] * Global.iif(!Global.METRIC && Global.POIincm, 2.54f ,1));
	       				canvas.drawText(s, 5, y-(int)(Global.DotArray[Global.RetID[setup]][i] * Global.pixelsPerMoa[Global.RetID[setup]]) * f, paint);
        			} 
        			if (Global.Intercept[1][i] > 0) {
           				String s = String.format("%1.1f", Global.poi[setup][(int)(Global.Intercept[1][i]+0.5)] * Global.iif(!Global.METRIC && Global.POIincm, 2.54f ,1));
	           			canvas.drawText(s, w - 5 - paint.measureText(s), y-(int)(Global.DotArray[Global.RetID[setup]][i] * Global.pixelsPerMoa[Global.RetID[setup]]) * f, paint);
        			} 
        		} 
       			break;

        	case 1:
       			if (Global.Intercept[1][i] > 0) {
       				String s = String.format("%1.0f", Global.Intercept[1][i]);
	       			canvas.drawText(s,w/2 + bmw/2 + 5, y-(int)(Global.DotArray[Global.RetID[setup]][i] * Global.pixelsPerMoa[Global.RetID[setup]]) * f, paint);
	       			canvas.drawText(s,(w-bmw)/2 - 5 - paint.measureText(s), y-(int)(Global.DotArray[Global.RetID[setup]][i] * Global.pixelsPerMoa[Global.RetID[setup]]) * f, paint);
       			}
        		if (Global.ShowDrift == 2) {
        			if (Global.Intercept[1][i] > 0) {
        				String s = String.format("%1.1f", Global.drift[setup][(int)(Global.Intercept[1][i]+0.5)] * Global.iif(!Global.METRIC && Global.DRIFTincm, 2.54f ,1));
	           			canvas.drawText(s, w - 5 - paint.measureText(s), y-(int)(Global.DotArray[Global.RetID[setup]][i] * Global.pixelsPerMoa[Global.RetID[setup]]) * f, paint);
	           			canvas.drawText(s, 5, y-(int)(Global.DotArray[Global.RetID[setup]][i] * Global.pixelsPerMoa[Global.RetID[setup]]) * f, paint);
        			} 
        		} else if (Global.ShowDrift == 1) {
        			if (Global.Intercept[1][i] > 0) {
        				String s = String.format("%1.1f", Global.poi[setup][(int)(Global.Intercept[1][i]+0.5)] * Global.iif(!Global.METRIC && Global.POIincm, 2.54f ,1));
	           			canvas.drawText(s, w - 5 - paint.measureText(s), y-(int)(Global.DotArray[Global.RetID[setup]][i] * Global.pixelsPerMoa[Global.RetID[setup]]) * f, paint);
	           			canvas.drawText(s, 5, y-(int)(Global.DotArray[Global.RetID[setup]][i] * Global.pixelsPerMoa[Global.RetID[setup]]) * f, paint);
        			} 
        		} 
       			break;
        			
        	case 2:
       			if (Global.Intercept[1][i] > 0) {
       				String s = String.format("%1.0f", Global.Intercept[1][i]);
	       			canvas.drawText(s,w/2 + bmw/2 + 5, y-(int)(Global.DotArray[Global.RetID[setup]][i] * Global.pixelsPerMoa[Global.RetID[setup]]) * f, paint);
       			}
        		if (Global.ShowDrift == 2) {
        			if (Global.Intercept[1][i] > 0) {
        				String s = String.format("%1.1f", Global.drift[setup][(int)(Global.Intercept[1][i]+0.5)] * Global.iif(!Global.METRIC && Global.DRIFTincm, 2.54f ,1));
	           			canvas.drawText(s, w - 5 - paint.measureText(s), y-(int)(Global.DotArray[Global.RetID[setup]][i] * Global.pixelsPerMoa[Global.RetID[setup]]) * f, paint);
        			} 
        		} else if (Global.ShowDrift == 1) {
        			if (Global.Intercept[1][i] > 0) {
        				String s = String.format("%1.1f", Global.poi[setup][(int)(Global.Intercept[1][i]+0.5)] * Global.iif(!Global.METRIC && Global.POIincm, 2.54f ,1));
	           			canvas.drawText(s, w - 5 - paint.measureText(s), y-(int)(Global.DotArray[Global.RetID[setup]][i] * Global.pixelsPerMoa[Global.RetID[setup]]) * f, paint);
        			}
        		}
       			break;

        	}
        }
        
		// Unit captions sit just below the bitmap; the left one is omitted in LHSmode 2 because
		// that mode draws no left-hand column.
		String s = Global.iif(Global.METRIC, "m", "Yard"); 
		if (Global.LHSmode != 2) {
			canvas.drawText(s, w/2 - bmw/2 - 5 - paint.measureText(s), (h - bmh)/2 + bmh + 5, paint); 
		}
		canvas.drawText(s, w/2 + bmw/2 + 5, (h - bmh)/2 + bmh + 5, paint); 
   		
		// Only values 1 or 2 can reach here, since mode 3 returned at the top; s is reused for the
		// outer columns' unit.
		if (Global.ShowDrift > 0) {
			if (Global.ShowDrift == 1) {
				s = Global.iif(Global.METRIC || Global.POIincm, "cm", "Inch");
			}
			if (Global.ShowDrift == 2) {
				s = Global.iif(Global.METRIC || Global.DRIFTincm, "cm", "Inch");
			}
			if (Global.LHSmode != 2) {
				canvas.drawText(s, 5, (h - bmh)/2 + bmh + 5, paint); 
			}
			canvas.drawText(s, w - 5 - paint.measureText(s), (h - bmh)/2 + bmh + 5, paint); 
		} 	
    }
   
    public void drawRangefinder(Canvas canvas) {
    	int setup = Global.setup;

		int top = (h - 320) / 2;
		int offset = Global.Offset[Global.RetID[setup]];

		paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL);
		// Antialiasing stays off for the datum lines and is switched on just before text is drawn.
		paint.setAntiAlias(false);
   
		// draw Reticle
       	reticleBitmap = BitmapFactory.decodeResource(this.getResources(), Global.RetName[Global.RetID[setup]]);
		bmh = h / 480.0f * 320;
		bmw = bmh / 4;
		
		resizedBitmap = Bitmap.createScaledBitmap(reticleBitmap, (int)bmw, (int)bmh, false);
		Global.log("drawRangefinder bmw=" + bmw + " bmh=" + bmh + " w=" + w + " h=" + h);
		canvas.drawBitmap(resizedBitmap, (w - bmw)/2, (h - bmh)/2, null); 
       
		float f = bmh / 320;
        int y = (int) ((h - bmh)/2 + Global.Offset[Global.RetID[setup]] * f);
       
        float textSize = bmh / 24;  
        paint.setTextSize(textSize); 
        
        // clear the Range array
		for (int i=0;i<40;i++) {
			Range[i] = 0;
		}

		// find 1st value in dots. Use this as Datum
		int Datum = 0;
		// Datum is the first slot with a non-negative value; if none exists it stays 0.
		for (int i=0;i<40;i++) {
			if (Global.DotArray[Global.RetID[setup]][i] >= 0) {
				Datum = i;
				break;
			}
		}
  		
		// find last dot
		int last = 0;
		// Values of -99 or less mark empty slots, so last is the highest filled slot from Datum
		// onward, or 0 if none is filled.
		for (int i=Datum;i<40;i++) {
       		if (Global.DotArray[Global.RetID[setup]][i] > -99) {
       			last = i;
       		}
    	}

		// fill range array with range of each dot relative to the last dot
        for (int i=Datum; i<=last;i++) {
          	if (Global.DotArray[Global.RetID[setup]][i] > -99) {
          		Range[i] = Get_Range0(Global.DotArray[Global.RetID[setup]][i] - Global.DotArray[Global.RetID[setup]][last]);
          	}
        }
        
        // The datum line is drawn at the last dot's row, with a 30-pixel gap either side of the
        // screen centre to leave the reticle clear.
        float datumY = y - (int)(Global.DotArray[Global.RetID[setup]][last] * Global.pixelsPerMoa[Global.RetID[setup]]) * f;
	    canvas.drawLine(5, datumY, w/2f - 30, datumY, paint);
	    canvas.drawLine(w/2f +30, datumY, w-5, datumY, paint);
	    paint.setAntiAlias(true);
	    canvas.drawText("Datum", w - 10 - paint.measureText("Datum"), datumY - 6, paint);
        String s;
        // The last dot is not labelled since its range is 0; ranges below 19.99 show one decimal
        // and larger ones none, so 12.34 prints "12.3" and 47.7 prints "48".
        for (int i=Datum; i<=last-1;i++) {
   			float dotY = y - (int)(Global.DotArray[Global.RetID[setup]][i] * Global.pixelsPerMoa[Global.RetID[setup]]) * f;
        	  
          	if (Global.DotArray[Global.RetID[setup]][i] > -99) {
            	if (Range[i] < 19.99) {
            		s = String.format("%1.1f", Range[i]);
            	} else {
            		s = String.format("%1.0f", Range[i]); 
            	}
		        canvas.drawText(s, (w - bmw)/2 - 5 - paint.measureText(s), dotY, paint);
		        canvas.drawText(s, w/2 + bmw/2 + 5, dotY, paint);
          	}
        }
        
		// Unlike onDraw, both unit captions are always drawn here.
		s = Global.iif(Global.METRIC, "m", "Yard");
		canvas.drawText(s, w/2 - bmw/2 - 5 - paint.measureText(s), (h - bmh)/2 + bmh + 5, paint); 
		canvas.drawText(s, w/2 + bmw/2 + 5, (h - bmh)/2 + bmh + 5, paint); 

    }


    
}
