package com.pritarel.chairgun;

import android.content.Context;

import java.io.File;

/**
 * The app's shared state: the four setups, the environment, the settings, the pellet database,
 * the reticle tables and the ballistics engine, all static and indexed by setup 0..3.
 */
public final class Global {

	// ==== STATE (issue 3) ====
	public static int setup = 0;
	public static float[] MV = new float[4];
	public static float[] BC = new float[4];
	public static float[] WT = new float[4];
	public static float[] SH = new float[4];
	public static float[] ZR = new float[4];
	public static int TR;
	public static float[] CAL = new float[4];
	public static float[] CPMOA = new float[4];
	public static float[] MAG = new float[4];
	public static float[] GenCalMag = new float[4];
	public static int[] Curve = new int[4];
	public static int[] RetID = new int[4];
	public static String[] pelletName = new String[4];
	public static int INC;
	public static float WS, WA, TMP, PRES, ALT;
	public static int HUMIDITY;
	public static float TS, ftts, dotsSpanned;
	public static int Step, Mode, CMode, CurrentGraph, compareMode, ShowDrift, LHSmode;
	public static float xmax;
	public static boolean METRIC, AlwaysC, ShowALL, ShowTarget, ShowLines, Locked, POIincm, DRIFTincm, PinmBar;
	public static String PresetName;
	public static boolean[] showColumn = new boolean[4];
	public static float CalibrationAngle;
	public static int CameraAngle;
	public static boolean canUseCamera, canUseStorage, isInternet;
	public static int screenWidth, screenHeight;
	public static File storagePath, storagePathEx;
	public static int uInt;
	public static String uString;

	public static int nPellets;
	public static String[] pelName;
	public static float[] pelCal, pelWt, pelBC;
	public static int[] pelSec;
	public static int[] pelletInventory = new int[6];

	public static int[] bgArray = { R.drawable.bg0, R.drawable.bg1, R.drawable.bg2, R.drawable.bg3 };
	public static String[] GraphName;

	public static void init() {}
	public static void readPrefs(Context c) {}
	public static void writePrefs(Context c) {}
	public static boolean hasChanged() { return false; }
	public static void checkSanity() {}
	public static String iif(boolean c, String a, String b) { return c ? a : b; }
	public static float iif(boolean c, float a, float b) { return c ? a : b; }
	public static int iif(boolean c, int a, int b) { return c ? a : b; }
	public static boolean iif(boolean c, boolean a, boolean b) { return c ? a : b; }
	public static void log(String s) {}
	public static void makeToast(Context c, String s) {}
	public static String formatNicely(String s) { return s; }
	public static float C2F(float c) { return c; }
	public static float F2C(float f) { return f; }
	public static void beep() {}
	public static boolean isConnectedToInternet(Context c) { return false; }
	public static int GetSection(float cal) { return 0; }
	public static void getPelletInventory() {}
	public static void sortDatabase() {}
	public static int getBG(int s) { return bgArray[s]; }
	// ==== END STATE ====

	// ==== ENGINE (issue 4) ====
	public static float[][] poi, drop, velocity, time, drift, moa, clicks;
	public static int[] MaxR = new int[4];
	public static float[] peak = new float[4];
	public static int[] peakR = new int[4];
	public static float[] NZR = new float[4];
	public static float[] FZR = new float[4];
	public static String[] ProfileDescriptions;
	public static String[] ProfileInitial;

	public static float Get_SoS(float tmp) { return 0; }
	public static float getDensity(float tmp, float pres, int rh) { return 0; }
	public static float densityCorrection() { return 0; }
	public static float BCCorrection(float tmp, float pres) { return 0; }
	public static float PressureAtAlt(float alt) { return 0; }
	public static float AltAtPressure(float pres) { return 0; }
	public static float Interpolate(float mach, int curve) { return 0; }
	public static void Get_Trajectory(int s, float mv, float bc, float zeroRange, float sh, float ws, float wa, int curve, int inc, int stopAt) {}
	public static void fillArray(int s) {}
	public static void fillArrays() {}
	public static float GetTrajectoryParameter(float mv, float bc, float zeroRange, float sh, float targetRange, int what) { return 0; }
	public static float Get_MaxRange(float mv, float bc) { return 0; }
	public static float Get_MOA(float r, float offset) { return 0; }
	public static float Get_Mils(float r, float offset) { return 0; }
	public static float Get_MilDots(int s, float r, float offset) { return 0; }
	public static float Get_Clicks(float r, float offset, float cpmoa) { return 0; }
	public static float Get_MinClicks(int s) { return 0; }
	public static float Get_Energy(float v, float grains) { return 0; }
	public static float Get_Momentum(float v, float grains) { return 0; }
	// ==== END ENGINE ====

	// ==== RETICLES (issue 5) ====
	public static int[] RetName;
	public static String[] ReticleDescription;
	public static String[] ReticleList;
	public static float[][] DotArray;
	public static float[] pixelsPerMoa;
	public static int[] Offset;
	public static boolean[] MilDot, isFFP;
	public static float[] MinMag, MaxMag, CalMag;
	public static float[][] Intercept = new float[2][40];
	public static int[] RetRange = new int[4];

	public static void fillInterceptArray(int s) {}
	// ==== END RETICLES ====
}
