/*
 * Draws a chart of one per-range quantity (POI, drop, velocity, time, energy, clicks or drift,
 * picked by Global.CurrentGraph) for up to four setups held in static Global arrays. Each onDraw
 * first picks an X grid step from Global.xmax. It then calls GetMaxMinYValues, which uses
 * GetMaxPOI and GetMinPOI for the POI graph, to find the data extremes, and rounds them into ymin,
 * ymax and a grid step for the chosen graph. It then draws the frame, grid, titles, axis labels,
 * optional reticle lines for the POI graph, and finally the curves, sampled through GetVal at each
 * whole range unit. The axis fields are shared state that is written and read within the same
 * draw, so that order must be kept.
 */
package com.pritarel.chairgun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DrawGraph extends View {

	/**
	 * One Paint is reused for every drawing step; onDraw sets colour, style, anti-aliasing and
	 * stroke width again before each part, so settings left by an earlier step don't leak into the
	 * next.
	 */
	Paint paint = new Paint();
    int bitmapWidth,
        bitmapHeight,
        PADL = 60,
        PADR = 60,
        PADT = 60,
        PADB = 100;

    /**
     * Each onDraw rewrites these. GetMaxMinYValues fills maxYValue and minYValue, the graph switch
     * turns them into ymin, ymax and step, and the drawing code reads them. The starting values
     * matter only before the first draw.
     */
    float   xmin = 0,
            ymax = 2,
            ymin = -2,
            step = 1,
            xstep = 10,
            maxYValue = 1,
            minYValue = -1;

    /**
     * Indexed by Global.compareMode for the first title line when all setups are shown, so
     * compareMode must stay within 0 to 2.
     */
    private String[] compareString = {"Setup Values","Same Zero Range","Same Barrel Angle"};


	/**
	 * The two-argument constructor is the one used when the view is inflated from a layout; no
	 * other state is set up here.
	 */
	public DrawGraph(Context context, AttributeSet attrs) {

		super(context, attrs);

	}
//*************************************************************************************************************
    private float GetVal(int s, int g, int x) {         //s=setup, g=graph, x= range

        // Returns the plotted Y value of setup s at whole range index x, where g follows
        // Global.CurrentGraph 0 to 6; any other g yields 0. POI and drift are multiplied by 2.54
        // only in non-metric mode with the matching cm flag set, so the curve agrees with the cm
        // unit named in the title.
        switch (g) {

            case 0:     //POI value
                return Global.poi[s][x] * Global.iif(!Global.METRIC && Global.POIincm,2.54f,1);

            case 1:     //DROP value
                return Global.drop[s][x];

            case 2:     //Velocity value
                return Global.velocity[s][x];

            case 3:     //time value
                return Global.time[s][x];

            case 4:     //Energy value
                // Energy is computed from the velocity at this range and the setup's WT entry;
                // clicks come from the range, the POI there and the setup's CPMOA.
                return Global.Get_Energy(Global.velocity[s][x],Global.WT[s]);

            case 5:     //Clicks value
                return Global.Get_Clicks(x,Global.poi[s][x],Global.CPMOA[s]);

            case 6:     //DRIFT value
                return Global.drift[s][x]  * Global.iif(!Global.METRIC && Global.DRIFTincm,2.54f,1);

        }
        return 0;
    }
//*************************************************************************************************************
    // Determine the maximum and minimum Y values based on graph to display

    private void GetMaxMinYValues(int g){

        // Sentinels sit far outside any plotted value, so the first setup that passes the filter
        // below replaces both.
        maxYValue = -999999;
        minYValue = 999999;

        float temp;

        for (int i=0; i< 4; i++) {

            // Only setups on screen are scanned: all four when ShowALL is set, otherwise just
            // Global.setup. Case 0 is an exception for its maximum, which GetMaxPOI takes across
            // all four setups.
            if (Global.ShowALL || i ==Global.setup) {

            switch (g) {
//-------------------------------------------------------------------------
                case 0:     // POI value

                    // The top comes from the first POI peaks of the setups and is never below 0,
                    // because GetMaxPOI starts from 0.
                    temp = GetMaxPOI((int) Global.xmax) * Global.iif(!Global.METRIC && Global.POIincm, 2.54f, 1);  // max poi over range
                    if (temp > maxYValue) maxYValue = temp;

                    if (Global.ShowALL) {
                        temp = GetMinPOI((int) Global.xmax) * Global.iif(!Global.METRIC && Global.POIincm, 2.54f, 1);               // min poi in predefined range.
                    }
                    else {
                        // For a single setup the bottom is the POI at the end range, lowered to
                        // the negated SH entry if that lies deeper. The SH entry is scaled by 2.54
                        // in metric or cm mode. Example, imperial inches: POI -0.8 and SH 1.5 give
                        // -1.5.
                        temp = Global.poi[Global.setup][(int) Global.xmax] * Global.iif(!Global.METRIC && Global.POIincm, 2.54f, 1);
                        if (temp > -Global.SH[Global.setup] * Global.iif(Global.METRIC, 2.54f, Global.iif(Global.POIincm, 2.54f, 1))) {
                            temp = -Global.SH[Global.setup] * Global.iif(Global.METRIC, 2.54f, Global.iif(Global.POIincm, 2.54f, 1));
                        }
                    }
                    if (temp < minYValue) minYValue = temp;
                    break;
//-------------------------------------------------------------------------
                case 1:     // Drop value

                    // The deepest drop is taken at the end range, and the top is pinned to 0
                    // because drop is plotted downward from 0.
                    if (Global.drop[i][(int) Global.xmax] < minYValue) minYValue = Global.drop[i][(int) Global.xmax]; // min drop
                    maxYValue = 0;
                    break;
//-------------------------------------------------------------------------
                case 2:     // Velocity value
                    // The range-0 sample is taken as the peak velocity. Energy in case 4 likewise
                    // uses the range-0 velocity.
                    if (Global.velocity[i][0] > maxYValue) maxYValue = Global.velocity[i][0];         // Max velocity
                    minYValue = 0;
                    break;
//-------------------------------------------------------------------------
                case 3:     // Time value

                    if (Global.time[i][(int) Global.xmax] > maxYValue) maxYValue = Global.time[i][(int) Global.xmax];  // Max time
                    minYValue = 0;
                    break;
//-------------------------------------------------------------------------
                case 4:     // Energy value

                    temp = Global.Get_Energy(Global.velocity[i][0], Global.WT[i]);
                    if (temp > maxYValue) maxYValue = temp;
                    minYValue = 0;
                    break;
//-------------------------------------------------------------------------
                case 5:     // Clicks value

                    // The top is the negated MOA at the end range times CPMOA, raised to at least
                    // 1 so the axis keeps some height when every click value is at or below 0. The
                    // bottom comes from Global.Get_MinClicks.
                    temp = -Global.moa[i][(int) Global.xmax] * Global.CPMOA[i];

                    if (temp > maxYValue) maxYValue = temp;
                    if (maxYValue < 1.0) maxYValue = 1;
                    temp = Global.Get_MinClicks(i);         //check if smallest click is less then min clicks for range
                    if (temp < minYValue) minYValue = temp;
                    break;
//-------------------------------------------------------------------------
                case 6:     // DRIFT value

                    // The drift at the end range feeds both extremes, so a single setup's value
                    // can set the top and the bottom at once.
                    temp = Global.drift[i][(int) Global.xmax] * Global.iif(!Global.METRIC && Global.DRIFTincm, 2.54f, 1);  //max DRIFT
                    if (temp > maxYValue) maxYValue = temp;
                    // Drift to the left is negative, so the lowest drift, or else 0, is the bottom.
                    if (temp < minYValue) minYValue = temp;
                    if (minYValue > 0) minYValue = 0;
                    break;

                default:
                }
            }
        }
    }
//*************************************************************************************************************
    //Return the highest POI up to the range

    private float GetMaxPOI(int range){

        float maxPOI = 0;

        // All four setups are scanned whatever ShowALL says.
        for (int i=0; i< 4; i++) {

            int r = 0;
            while (r <= range) {

                // Walks each setup only until its POI stops rising and keeps that first peak. A
                // curve that still rises at the range end adds its value there, and the result
                // never goes below 0. It reads index r + 1 below range, so each poi row must hold
                // index range.
                if (r == range || Global.poi[i][r] >= Global.poi[i][r + 1]) {
                    if (Global.poi[i][r] > maxPOI) maxPOI = Global.poi[i][r];
                    break;
                }
                r++;
            }
        }
        return maxPOI;
    }
//*************************************************************************************************************
    private float GetMinPOI(int range){

        // Result is the lower of the POI at the range and the negated SH entry (times 2.54 in
        // metric mode), so the axis bottom reaches at least that level. With ShowALL the
        // comparison runs over all four setups and keeps the lowest. Example, imperial: POI -0.4
        // with SH 1.5 gives -1.5.
        float minPOI;

        if (Global.ShowALL) {

            minPOI = 0;

            for (int i=0; i< 4; i++) {

                if (Global.poi[i][range] < minPOI) minPOI = Global.poi[i][range];
                if (minPOI > -Global.SH[i] * Global.iif(Global.METRIC, 2.54f, 1)) {
                    minPOI = -Global.SH[i] * Global.iif(Global.METRIC, 2.54f, 1);
                }
            }
        }
        else {
            minPOI = Global.poi[Global.setup][range];
            if (minPOI > -Global.SH[Global.setup] * Global.iif(Global.METRIC, 2.54f, 1)) {
                   minPOI = -Global.SH[Global.setup] * Global.iif(Global.METRIC, 2.54f, 1);
            }
        }
        return minPOI;
    }
//*************************************************************************************************************
    // Find next practical max and min value on the Y axis
    private float nextValue(float f) {
        // Returns the first table value strictly above f, so 1 gives 2, 3 gives 5, 5 gives 10 and
        // 0 gives 1; anything from 10000 up gives 20000. Callers use it to grow a grid step along
        // a 1-2-5 sequence.
        float num[] = {0,1,2,5,10,20,50,100,200,500,1000,2000,5000,10000};
        for (int i=0; i<14; i++) {
            if (num[i] > f) {
                return  num[i];
            }
        }
        return 20000;
    }
//*************************************************************************************************************
    // Find next practical max and min value on the Y axis
    private int nextValue(int f) {
    // Integer form of the same lookup. For a non-negative input the result is at least 1, which
    // case 5 below relies on when it uses the result as a divisor.
    int num[] = {0,1,2,5,10,20,50,100,200,500,1000,2000,5000,10000};
        for (int i=0; i<14; i++) {
            if (num[i] > f) {
                return  num[i];
            }
        }
        return 20000;
    }
//*************************************************************************************************************

    @Override
    public void onDraw(Canvas canvas) {

        float xscale, yscale, temp,temp1, drop_step, tw;
        String s = "";

        // Sizes come from the display metrics, not from the view's own bounds, so the layout is
        // computed for the full screen.
        int viewHeight = getResources().getDisplayMetrics().heightPixels;
        int viewWidth = getResources().getDisplayMetrics().widthPixels;
        // w is the smaller screen side, so padding and text keep the same proportions in portrait
        // and landscape. Example, w = 1080: PADL 162, PADR 108, PADT 108, PADB 324, text 33 px.
        int w = viewHeight;

        if (w > viewWidth) {
            w = viewWidth;
        }

        // These locals shadow the fields of the same names for the rest of onDraw.
        int PADL = w * 15 / 100;
        int PADR = w * 10 / 100;
        int PADT = PADR;
        int PADB = PADT * 3;
        int textSizeInPx = w * 10 / 320;

        // Colour index equals setup number, one entry for each of the four setups.
        int color[] = {Color.RED, Color.BLUE, Color.GREEN, Color.MAGENTA};

        paint.setColor(Color.WHITE);
        paint.setStyle(Style.FILL);
        paint.setAntiAlias(false);
        paint.setTextSize(textSizeInPx);
        paint.setStrokeWidth(1);
//
//  Set up the axis scales
//

        String stitle = "";
        xmin = 0;
        xstep = 25;             // Set xstep size based on the range to the target

        // Grid spacing grows with the span: 55 gives 10, 150 gives 25 and 250 gives 50. A span of
        // exactly 200 gets 50, because the 25 test is strict.
        if (Global.xmax - xmin <= 10) {         //Determine best xstep or X axis labeling
            xstep = 1;
        } else if (Global.xmax - xmin <= 20) {
            xstep = 2;
        } else if (Global.xmax - xmin <= 50) {
            xstep = 5;
        } else if (Global.xmax - xmin <= 100) {
            xstep = 10;
        } else if (Global.xmax - xmin < 200) {
            xstep = 25;
        } else if (Global.xmax - xmin <= 300) {
            xstep = 50;
        } else {
            xstep = 100;
        }

        // Must run before the switch, since every case reads maxYValue and minYValue.
        GetMaxMinYValues(Global.CurrentGraph);           //find max and min y scale values


        switch (Global.CurrentGraph) {

            case 0:         // range graph
//---------------------------------------------------------
                stitle = String.format("POI (%s) v Range (%s)", Global.iif(Global.METRIC || Global.POIincm,"cm", "Inch"), Global.iif(Global.METRIC, "m", "Yard"));

                // The bounds start one unit past the truncated extremes. The step then grows until
                // at most 20 steps fit, and the bounds are pushed out to multiples of it. Example:
                // min -30.4 and max 12.2 give -31 and 13. Step 2 widens them to -32 and 14 (23
                // steps), and step 5 gives -35 and 15 (10 steps).
                int ii = (int) minYValue - 1;
                int iii = (int) maxYValue + 1;
                step = 1;

                while ((iii - ii) / step > 20) {
                    step = nextValue(step);
                    while (ii % step != 0) {
                        ii = ii - 1;
                    }
                    while (iii % step != 0) {
                        iii = iii + 1;
                    }
                }
                ymax = iii;
                ymin = ii;

                // For spans under 10 the step drops to 0.5, which also makes the Y labels show one
                // decimal.
                if (ymax - ymin < 10) {
                    step = 0.5f;
                }
                break;
//---------------------------------------------------------
            case 1:         //drop from LoD
                stitle = Global.iif(Global.METRIC, "Drop from LoD (cm) v. Range (m)", "Drop from LoD (Inch) v. Range (yard)");

                ymax = 0;
                // Drop values are negative, so the bucket is picked on the magnitude and negated
                // afterwards.
                float IminY = Math.abs(minYValue);
                step = .1f;

                // The first bound at or beyond the deepest drop is taken, so 5.7 gives 10. This
                // axis always runs from 0 down to the negated ymin.
                if (IminY > 5000) {
                    ymin = 10000;
                    step = 1000;
                } else if (IminY > 4000) {
                    ymin = 5000;
                    step = 500;
                } else if (IminY > 3000) {
                    ymin = 4000;
                    step = 400;
                } else if (IminY > 2000) {
                    ymin = 3000;
                    step = 300;
                } else if (IminY > 1000) {
                    ymin = 2000;
                    step = 200;
                } else if (IminY > 500) {
                    ymin = 1000;
                    step = 100;
                } else if (IminY > 200) {
                    ymin = 500;
                    step = 50;
                } else if (IminY > 100) {
                    ymin = 200;
                    step = 20;
                } else if (IminY > 50) {
                    ymin = 100;
                    step = 10;
                } else if (IminY > 20) {
                    ymin = 50;
                    step = 5;
                } else if (IminY > 10) {
                    ymin = 20;
                    step = 2;
                } else if (IminY > 5) {
                    ymin = 10;
                    step = 1;
                } else if (IminY > 2) {
                    ymin = 5;
                    step = 0.5f;
                } else if (IminY > 1) {
                    ymin = 2;
                    step = 0.2f;
                } else if (IminY > 0.5) {
                    ymin = 1;
                    step = 0.1f;
                } else {
                    ymin = 0.5f;
                    step = 0.1f;
                }
                ymin = -ymin;
                break;
//---------------------------------------------------------
            case 2:          // Velocity graph
                stitle = Global.iif(Global.METRIC, "Velocity (m/s) v. Range (m)", "Velocity (ft/s) v. Range (yard)");
                ymin = 0;
                // Picks the next round bound above the truncated peak. Example: 950 gives ymax
                // 1000 with step 100, and 2500 gives 3000 with step 500.
                ymax = (int) maxYValue;
                step = 100;
                if (ymax > 4000) {
                    ymax = 5000;
                    step = 500;
                } else if (ymax > 3000) {
                    ymax = 4000;
                    step = 400;
                } else if (ymax > 2000) {
                    ymax = 3000;
                    step = 500;
                } else if (ymax > 1000) {
                    ymax = 2000;
                    step = 250;
                } else if (ymax > 500) {
                    ymax = 1000;
                    step = 100;
                } else if (ymax > 200) {
                    ymax = 500;
                    step = 50;
                } else if (ymax > 100) {
                    ymax = 200;
                    step = 20;
                }
                break;
//---------------------------------------------------------
            case 3:         //elapsed time graph
                stitle = Global.iif(Global.METRIC, "Elapsed Time (sec) v. Range (m)", "Elapsed Time (sec) v. Range (yard)");
                ymin = minYValue;
                // Buckets use the truncated max plus 1. Example: 0.35 s gives 1, so ymax stays 1
                // with step 0.1; 1.2 s gives 2, so ymax is 2 with step 0.2.
                iii = (int) (maxYValue + 1);
                ymax = 1;
                step = 0.1f;

                if (iii > 50) {
                    ymax = 100;
                    step = 10;
                } else if (iii > 20) {
                    ymax = 50;
                    step = 5;
                } else if (iii > 10) {
                    ymax = 20;
                    step = 2;
                } else if (iii > 5) {
                    ymax = 10;
                    step = 1;
                } else if (iii > 2) {
                    ymax = 5;
                    step = 0.5f;
                } else if (iii > 1) {
                    ymax = 2;
                    step = 0.2f;
                }
                break;
//---------------------------------------------------------
            case 4:             // energy graph

                stitle = Global.iif(Global.METRIC, "Kinetic Energy (Joule) v. Range (m)", "Kinetic Energy (Ft.Lbf) v. Range (yard)");
                ymin = 0;
                // Rounds the peak up before bucketing. Example: 16.3 gives 17, so ymax is 20 with
                // step 2.
                iii = (int) Math.ceil(maxYValue);
                step = 0.1f;

                if (iii > 1000) {
                    ymax = 2000;
                    step = 200;
                } else if (iii > 500) {
                    ymax = 1000;
                    step = 100;
                } else if (iii > 200) {
                    ymax = 500;
                    step = 50;
                } else if (iii > 100) {
                    ymax = 200;
                    step = 25;
                } else if (iii > 50) {
                    ymax = 100;
                    step = 10;
                } else if (iii > 20) {
                    ymax = 50;
                    step = 5;
                } else if (iii > 10) {
                    ymax = 20;
                    step = 2;
                } else if (iii > 5) {
                    ymax = 10;
                    step = 1;
                } else if (iii > 2) {
                    ymax = 5;
                    step = 0.5f;
                } else if (iii > 1) {
                    ymax = 2;
                    step = 0.2f;
                }
                break;
//---------------------------------------------------------
            case 5:             // Clicks Graph
                stitle = String.format("Clicks (%1.4f c/moa) v. Range (%s)", Global.CPMOA[Global.setup], Global.iif(Global.METRIC, "m", "Yard"));

                // Example: min -7.3 and max 12.6 give ii -8 and iii 13. s2i becomes 10, so ymin is
                // -10 and iii rounds up to 20. That makes 3 steps, and the drawn step is halved to
                // 5.
                ii = (int) minYValue - 1;                   //start value in y direction
                iii = (int) maxYValue + 1;                  //end value in y direction

                // s2i is strictly above |ii|, so it is never 0 and ymin = -s2i lies below the
                // lowest click value.
                int s2i = nextValue(Math.abs(ii));
                ymin = -(s2i);

                while (iii % s2i != 0) {                       //make sure y value can be divided by step for even number
                    iii++;
                }
                int sc = (iii - (int) ymin) / s2i;

                // sc counts grid steps from ymin to iii; s2i is raised through nextValue until no
                // more than 15 steps remain, moving ymin with it.
                while (sc > 15) {
                    s2i = nextValue(Math.abs(s2i));
                    ymin = -(s2i);
                    sc = (iii - (int) ymin) / s2i;
                }
                while (iii % s2i != 0) {
                    iii++;          //round up to a multiple of the step
                }

                ymax = iii;
                step = s2i;

                // Halving gives gridlines twice as dense, except when s2i is 5.
                if (s2i != 5) {
                    step = step / 2;
                }
                break;
//---------------------------------------------------------
            case 6:             // DRIFT graph
                stitle = String.format("Wind Drift (%s) v Range (%s)", Global.iif(Global.METRIC || Global.DRIFTincm, "cm", "Inch"), Global.iif(Global.METRIC, "m", "Yard"));

                ymin = minYValue;
                // When Global.WS is 0 the axis is fixed at 0 to 1 with step 0.1.
                if (Global.WS == 0) {
                    ymax = 1;
                    ymin = 0;
                    step = .1f;
                } else {
                    if (maxYValue >= 0) {
                        // Example: max 7.4 gives iii 8, so ymax is 10 with step 1. ymin keeps
                        // minYValue, which GetMaxMinYValues holds at 0 or below.
                        iii = Math.abs((int) maxYValue) + 1;
                        ymax = 1;
                        step = .1f;
                        if (iii > 5000) {
                            ymax = 10000;
                            step = 1000;
                        } else if (iii > 4000) {
                            ymax = 5000;
                            step = 500;
                        } else if (iii > 3000) {
                            ymax = 4000;
                            step = 400;
                        } else if (iii > 2000) {
                            ymax = 3000;
                            step = 300;
                        } else if (iii > 1000) {
                            ymax = 2000;
                            step = 200;
                        } else if (iii > 500) {
                            ymax = 1000;
                            step = 100;
                        } else if (iii > 200) {
                            ymax = 500;
                            step = 50;
                        } else if (iii > 100) {
                            ymax = 200;
                            step = 20;
                        } else if (iii > 50) {
                            ymax = 100;
                            step = 10;
                        } else if (iii > 20) {
                            ymax = 50;
                            step = 5;
                        } else if (iii > 10) {
                            ymax = 20;
                            step = 2;
                        } else if (iii > 5) {
                            ymax = 10;
                            step = 1;
                        } else if (iii > 2) {
                            ymax = 5;
                            step = 0.5f;
                        } else if (iii > 1) {
                            ymax = 2;
                            step = 0.2f;
                        }
                    } else    //maximum Y value below 0, draw down from 0
                        {
                            // All drift values are below zero, so the axis runs from 0 down to the
                            // bucket below minYValue - 1, the lowest drift.
                            ymax = 0;
                            // Example: min -13.2 gives iii -14, so ymin is -20 with step 2. Values
                            // down to -1 keep the default of ymin = minYValue with step 0.1.
                            iii = (int) minYValue - 1;
                            step = .1f;
                            if (iii < -5000) {
                                ymin = -10000;
                                step = 1000;
                            } else if (iii < -4000) {
                                ymin = -5000;
                                step = 500;
                            } else if (iii < -3000) {
                                ymin = -4000;
                                step = 400;
                            } else if (iii < -2000) {
                                ymin = -3000;
                                step = 300;
                            } else if (iii < -1000) {
                                ymin = -2000;
                                step = 200;
                            } else if (iii < -500) {
                                ymin = -1000;
                                step = 100;
                            } else if (iii < -200) {
                                ymin = -500;
                                step = 50;
                            } else if (iii < -100) {
                                ymin = -200;
                                step = 20;
                            } else if (iii < -50) {
                                ymin = -100;
                                step = 10;
                            } else if (iii < -20) {
                                ymin = -50;
                                step = 5;
                            } else if (iii < -10) {
                                ymin = -20;
                                step = 2;
                            } else if (iii < -5) {
                                ymin = -10;
                                step = 1;
                            } else if (iii < -2) {
                                ymin = -5;
                                step = 0.5f;
                            } else if (iii < -1) {
                                ymin = -2;
                                step = 0.2f;
                            }
                        }
                    }
                break;
        }
//---------------------------------------------------------
//
// DRAW THE AXIS
//

        xscale = (viewWidth - PADL - PADR) / (Global.xmax - xmin); // pixels per unit of range across the drawing area
        // PADL and PADR ar padding for Left and Right margins

        yscale = (viewHeight - PADT - PADB) / (ymax - ymin);        // pixels per unit of Y across the drawing area
        // PADT and PAGB ar padding for Top and Bottom margins

        RectF r = new RectF(PADL, PADT, viewWidth - PADR, viewHeight - PADB);

        // The plot rectangle is filled white and then outlined in black with the same RectF.
        paint.setStyle(Style.FILL);
        paint.setColor(Color.WHITE);

        canvas.drawRect(r, paint);

        paint.setStyle(Style.STROKE);
        paint.setColor(Color.BLACK);
        canvas.drawRect(r, paint);

        paint.setColor(Color.BLACK);

        // Horizontal gridlines run from ymax downward by step while still above ymin, since the
        // ymin line is the frame's bottom edge.
        float drop_stepd = ymax;

        while (drop_stepd > ymin) {
            canvas.drawLine(PADL, PADT + (ymax - drop_stepd) * yscale, viewWidth - PADR, PADT + (ymax - drop_stepd) * yscale, paint);

            if (drop_stepd == 0) {
                canvas.drawLine(PADL, PADT + (ymax - drop_stepd) * yscale + 1, viewWidth - PADR, PADT + (ymax - drop_stepd) * yscale + 1, paint);
            }
            drop_stepd = drop_stepd - step;
        }

//
//Draw Vertical Lines
//

        float range_step = 0;

        // Vertical lines fall at multiples of xstep from 0; xmin is 0 here, so the xmin check
        // always passes.
        while (range_step <= Global.xmax) {
            if (range_step >= xmin) {
            canvas.drawLine(PADL + (range_step - xmin) * xscale, PADT, PADL + (range_step - xmin) * xscale, viewHeight - PADB, paint);
            }
            range_step = range_step + xstep;
        }

//
// TITLE
//

        tw = paint.measureText(stitle);
        float th = paint.getTextSize();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        // With ShowALL the title takes two lines, compare mode first and then the graph title;
        // otherwise the single title sits two text heights down.
        if (Global.ShowALL) {

            s = String.format("Compared by: %s", compareString[Global.compareMode]);
            temp = paint.measureText(s);
            canvas.drawText(s, (viewWidth - temp) / 2, th, paint);
            canvas.drawText(stitle, (viewWidth - paint.measureText(stitle)) / 2, th + th + 4, paint);
        }
        else {
            canvas.drawText(stitle, (viewWidth - tw) / 2, th + th, paint);
        }
//
//Draw Main X Axis Label

        String sx = String.format("Range (%s)", Global.iif(Global.METRIC, "m", "yard"));

        temp = (viewWidth - paint.measureText(sx)) / 2;
        canvas.drawText(sx, temp, viewHeight - PADB + textSizeInPx + textSizeInPx, paint);

//Draw Main Y Axis Label

        switch (Global.CurrentGraph) {

            case 0:
                sx = String.format("POI (%s)", Global.iif(Global.METRIC || Global.POIincm, "cm", "Inch"));
                break;
            case 1:
                sx = String.format("Drop from LoD (%s)", Global.iif(Global.METRIC, "cm", "Inch"));
                break;
            case 2:
                sx = String.format("Velocity (%s)", Global.iif(Global.METRIC, "m/s", "ft/s"));
                break;
            case 3:
                sx = "Elapsed Time (sec)";
                break;
            case 4:
                sx = String.format("Kinetic Energy (%s)", Global.iif(Global.METRIC, "Joule", "Ft.Lbf"));
                break;
            case 5:
                sx = "Clicks";
                break;
            case 6:
                sx = String.format("Wind Drift (%s)", Global.iif(Global.METRIC || Global.DRIFTincm, "cm", "Inch"));
                break;
        }
        canvas.save();
        // After the -90 degree rotation the text runs upward from temp, so starting at (height +
        // text length) / 2 centres it vertically.
        temp = (viewHeight + paint.measureText(sx)) / 2;
        canvas.rotate(-90, textSizeInPx, temp);
        canvas.drawText(sx, textSizeInPx, temp, paint);
        canvas.restore();

// Draw X Axis Legend
        paint.setAntiAlias(false);

        // X labels are rounded to whole numbers and centred under each vertical gridline.
        range_step = 0;
        while (range_step <= Global.xmax) {
            s = String.format("%1.0f", range_step);
            tw = paint.measureText(s);
            if (range_step >= xmin) {
                 canvas.drawText(s, PADL + (range_step - xmin) * xscale - tw / 2, viewHeight - PADB + textSizeInPx, paint);
            }
            range_step = range_step + xstep;
        }

    // Draw Y Axis Legend

        drop_step = ymax;
        // Uses >= so the bottom value is labelled, unlike the gridline loop. Labels are integers
        // when step is at least 1 and one decimal otherwise. They are right-aligned 5 px left of
        // the frame, with the baseline moved 4 px down toward the gridline.
        while (drop_step >= ymin) {

            s = String.format("%d", (int) drop_step);

            if (step < 1)
                s = String.format("%1.1f", drop_step);

            tw = paint.measureText(s);

            canvas.drawText(s, PADL - tw - 5, PADT + (ymax - drop_step) * yscale + 4, paint);
            drop_step = drop_step - step;
        }
//
// DRAW THE RETICLE DOT LINES ON THE POI GRAPH
//

        canvas.clipRect( PADL + 1, PADT + 1, viewWidth - PADR - 2, viewHeight - PADB - 2);

        // Reticle lines are drawn only on the POI graph, for a single setup, with ShowLines set;
        // the inset clip above keeps them inside the frame.
        if (Global.CurrentGraph == 0 && Global.ShowALL == false && Global.ShowLines == true) {

            paint.setColor(Color.GRAY);
            double m1 = 0;

            for (int i = 0; i < 40; i++) {
                // Of the 40 slots in the DotArray row chosen by RetID[setup], only entries above
                // -99 are drawn. Each value is scaled by CalMag over MAG and by xmax into m1, in
                // cm for metric and in inches or cm otherwise.
                if (Global.DotArray[Global.RetID[Global.setup]][i] > -99) {

                    if (Global.METRIC) {
                        temp1 = Global.DotArray[Global.RetID[Global.setup]][i] * Global.CalMag[Global.RetID[Global.setup]] / Global.MAG[Global.setup] * Global.xmax * 1.0941662f;
                        m1 = temp1 / 95.492696 * 2.54f;
                    }
                    else {
                        temp = Global.DotArray[Global.RetID[Global.setup]][i] * Global.CalMag[Global.RetID[Global.setup]] / Global.MAG[Global.setup] * Global.xmax;
                        m1 = temp / 95.492696 * Global.iif(Global.POIincm, 2.54f, 1);
                    }

                    // Each line runs from the value-0 level at the left edge to height m1 at the
                    // right edge, which is xmax since xmin is 0.
                    canvas.drawLine(PADL, PADT + ymax * yscale, viewWidth - PADR, PADT + ymax * yscale - (float)m1 * yscale ,paint);

                }
            }
        }
//*************************************************************************************************************
//
//draw the graph line themself
//

        paint.setAntiAlias(false);
        paint.setStrokeWidth(2);
        // Canvas.clipRect intersects with the current clip, so the curves stay inside the inset
        // rectangle set before the reticle lines.
        canvas.clipRect(PADL, PADT, viewWidth-PADR, viewHeight-PADB);

        if (Global.ShowALL) {

            // Other shown setups are drawn first in their own colours, skipping the current one,
            // so the current setup's curve drawn after them lies on top.
            for (int i = 0; i < 4; i++) {

                if (Global.showColumn[i] && i != Global.setup) {

                    range_step = xmin;        // set the next min range
                    paint.setColor(color[i]);
                    // The first segment starts at (PADL, value at xmin), so it has zero length.
                    // Each later segment joins the previous sample, and every sample point sits 1
                    // px lower.
                    temp1 = PADT + (ymax - GetVal(i, Global.CurrentGraph, (int) xmin)) * yscale;
                    float prevX = PADL;

                    // Samples fall at each whole range unit up to the smaller of 502 and xmax, so
                    // GetVal's arrays must hold that index.
                    while (range_step <= Math.min(502, Global.xmax)) {

                        if (range_step > Global.xmax) {
                            break;
                        }

                        temp = PADL + (range_step - xmin) * xscale;      //next range on the X axis
                        drop_step = PADT + (ymax - GetVal(i, Global.CurrentGraph, (int) range_step)) * yscale + 1;
                        canvas.drawLine(temp, drop_step, prevX, temp1, paint);
                        prevX = temp;
                        temp1 = drop_step;
                        range_step = range_step + 1;
                    }
                }
            }
        }
        // The current setup always draws, in its own colour, whether or not ShowALL is set.
        paint.setColor(color[Global.setup]);
        range_step = xmin;
        temp1 = PADT + (ymax - GetVal(Global.setup, Global.CurrentGraph, (int) xmin)) * yscale;
        float prevX = PADL;

    while (range_step <= Math.min(502, Global.xmax)) {

        if (range_step > Global.xmax) {
            break;
        }

        temp = PADL + (range_step - xmin) * xscale;      //next range on the X axis
        drop_step = PADT + (ymax - GetVal(Global.setup, Global.CurrentGraph, (int) range_step)) * yscale + 1;
        canvas.drawLine(temp, drop_step, prevX, temp1, paint);
        prevX = temp;
        temp1 = drop_step;
        range_step = range_step + 1;
    }

    // Schedules another onDraw, so the view keeps redrawing and shows changes to Global on the
    // next frame.
    invalidate();

    }
}
