package com.pritarel.chairgun;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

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

	// Room for the bundled database (under 300 records) plus up to 200 downloaded pellets.
	private static final int MAX_PELLETS = 300 + 200;
	public static int nPellets;
	public static String[] pelName = new String[MAX_PELLETS];
	public static float[] pelCal = new float[MAX_PELLETS], pelWt = new float[MAX_PELLETS], pelBC = new float[MAX_PELLETS];
	public static int[] pelSec = new int[MAX_PELLETS];
	public static int[] pelletInventory = new int[6];

	public static int[] bgArray = { R.drawable.bg0, R.drawable.bg1, R.drawable.bg2, R.drawable.bg3 };
	// In DrawGraph's order, indexed by CurrentGraph.
	public static String[] GraphName = { "POI", "Drop", "Velocity", "Time", "Energy", "Clicks", "Drift" };

	private static final String TAG = "ChairGun";
	private static final String PREFS = "settings";
	/** The four setups as last loaded from or saved to the userfile PresetName, see hasChanged(). */
	private static String snapshot = "";
	private static ToneGenerator toneGenerator;

	/**
	 * Defaults: the same values PrefsActivity's "All settings" reset writes. MAG is looked up
	 * from CalMag by RetID, so the reticle tables must be filled before this runs.
	 */
	public static void init() {
		setup = 0;
		for (int i=0; i<4; i++) {
			MV[i] = 780.0f + i*10;
			ZR[i] = 40-i;
			SH[i] = 1.75f + i*0.25f;
			BC[i] = 0.021f;
			Curve[i] = 1;
			RetID[i] = i;
			MAG[i] = CalMag[RetID[i]];
			CPMOA[i] = 4.0f;
			WT[i] = 8.44f;
			CAL[i] = 0.177f;
			pelletName[i] = "JSB Exact";
			GenCalMag[i] = 10f;
			showColumn[i] = true;
		}
		WS = 5.0f;
		WA = 90;
		TMP = 20.0f;
		PRES = 29.95f;
		ALT = 0.0f;
		INC = 0;
		TS = 3.6f;
		TR = 50;
		HUMIDITY = 50;
		Step = 5;
		Mode = 0;
		CMode = 0;
		xmax = 50;
		CurrentGraph = 0;
		compareMode = 0;
		LHSmode = 0;
		dotsSpanned = 1f;
		METRIC = false;
		AlwaysC = false;
		ShowALL = false;
		ShowTarget = false;
		ShowLines = true;
		Locked = false;
		ShowDrift = 0;
		POIincm = false;
		DRIFTincm = false;
		PinmBar = false;
		ftts = 25.0f;
		PresetName = "DataSet";
		CalibrationAngle = 0;
		CameraAngle = 90;	// portrait
		setUnchanged();
	}

	/** Loads every setting and the four setups. A key not saved yet keeps the value init() gave. */
	public static void readPrefs(Context c) {
		SharedPreferences p = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		setup = p.getInt("setup", setup);
		for (int i=0; i<4; i++) {
			MV[i] = p.getFloat("MV" + i, MV[i]);
			BC[i] = p.getFloat("BC" + i, BC[i]);
			WT[i] = p.getFloat("WT" + i, WT[i]);
			SH[i] = p.getFloat("SH" + i, SH[i]);
			ZR[i] = p.getFloat("ZR" + i, ZR[i]);
			CAL[i] = p.getFloat("CAL" + i, CAL[i]);
			CPMOA[i] = p.getFloat("CPMOA" + i, CPMOA[i]);
			MAG[i] = p.getFloat("MAG" + i, MAG[i]);
			GenCalMag[i] = p.getFloat("GenCalMag" + i, GenCalMag[i]);
			Curve[i] = p.getInt("Curve" + i, Curve[i]);
			RetID[i] = p.getInt("RetID" + i, RetID[i]);
			pelletName[i] = p.getString("pelletName" + i, pelletName[i]);
			showColumn[i] = p.getBoolean("showColumn" + i, showColumn[i]);
		}
		TR = p.getInt("TR", TR);
		INC = p.getInt("INC", INC);
		WS = p.getFloat("WS", WS);
		WA = p.getFloat("WA", WA);
		TMP = p.getFloat("TMP", TMP);
		PRES = p.getFloat("PRES", PRES);
		ALT = p.getFloat("ALT", ALT);
		HUMIDITY = p.getInt("HUMIDITY", HUMIDITY);
		TS = p.getFloat("TS", TS);
		ftts = p.getFloat("ftts", ftts);
		dotsSpanned = p.getFloat("dotsSpanned", dotsSpanned);
		Step = p.getInt("Step", Step);
		Mode = p.getInt("Mode", Mode);
		CMode = p.getInt("CMode", CMode);
		CurrentGraph = p.getInt("CurrentGraph", CurrentGraph);
		compareMode = p.getInt("compareMode", compareMode);
		ShowDrift = p.getInt("ShowDrift", ShowDrift);
		LHSmode = p.getInt("LHSmode", LHSmode);
		xmax = p.getFloat("xmax", xmax);
		METRIC = p.getBoolean("METRIC", METRIC);
		AlwaysC = p.getBoolean("AlwaysC", AlwaysC);
		ShowALL = p.getBoolean("ShowALL", ShowALL);
		ShowTarget = p.getBoolean("ShowTarget", ShowTarget);
		ShowLines = p.getBoolean("ShowLines", ShowLines);
		Locked = p.getBoolean("Locked", Locked);
		POIincm = p.getBoolean("POIincm", POIincm);
		DRIFTincm = p.getBoolean("DRIFTincm", DRIFTincm);
		PinmBar = p.getBoolean("PinmBar", PinmBar);
		PresetName = p.getString("PresetName", PresetName);
		CalibrationAngle = p.getFloat("CalibrationAngle", CalibrationAngle);
		CameraAngle = p.getInt("CameraAngle", CameraAngle);
		setUnchanged();
	}

	public static void writePrefs(Context c) {
		SharedPreferences.Editor e = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		e.putInt("setup", setup);
		for (int i=0; i<4; i++) {
			e.putFloat("MV" + i, MV[i]);
			e.putFloat("BC" + i, BC[i]);
			e.putFloat("WT" + i, WT[i]);
			e.putFloat("SH" + i, SH[i]);
			e.putFloat("ZR" + i, ZR[i]);
			e.putFloat("CAL" + i, CAL[i]);
			e.putFloat("CPMOA" + i, CPMOA[i]);
			e.putFloat("MAG" + i, MAG[i]);
			e.putFloat("GenCalMag" + i, GenCalMag[i]);
			e.putInt("Curve" + i, Curve[i]);
			e.putInt("RetID" + i, RetID[i]);
			e.putString("pelletName" + i, pelletName[i]);
			e.putBoolean("showColumn" + i, showColumn[i]);
		}
		e.putInt("TR", TR);
		e.putInt("INC", INC);
		e.putFloat("WS", WS);
		e.putFloat("WA", WA);
		e.putFloat("TMP", TMP);
		e.putFloat("PRES", PRES);
		e.putFloat("ALT", ALT);
		e.putInt("HUMIDITY", HUMIDITY);
		e.putFloat("TS", TS);
		e.putFloat("ftts", ftts);
		e.putFloat("dotsSpanned", dotsSpanned);
		e.putInt("Step", Step);
		e.putInt("Mode", Mode);
		e.putInt("CMode", CMode);
		e.putInt("CurrentGraph", CurrentGraph);
		e.putInt("compareMode", compareMode);
		e.putInt("ShowDrift", ShowDrift);
		e.putInt("LHSmode", LHSmode);
		e.putFloat("xmax", xmax);
		e.putBoolean("METRIC", METRIC);
		e.putBoolean("AlwaysC", AlwaysC);
		e.putBoolean("ShowALL", ShowALL);
		e.putBoolean("ShowTarget", ShowTarget);
		e.putBoolean("ShowLines", ShowLines);
		e.putBoolean("Locked", Locked);
		e.putBoolean("POIincm", POIincm);
		e.putBoolean("DRIFTincm", DRIFTincm);
		e.putBoolean("PinmBar", PinmBar);
		e.putString("PresetName", PresetName);
		e.putFloat("CalibrationAngle", CalibrationAngle);
		e.putInt("CameraAngle", CameraAngle);
		e.commit();
	}

	// The per-setup values as MainActivity.writeUserFile writes them.
	private static String setupsText() {
		String line = "";
		for (int i=0; i<4; i++) {
			line = line + String.format("MV" + i + "=%1.1f\n", MV[i]);
			line = line + String.format("ZR" + i + "=%1.0f\n", ZR[i]);
			line = line + String.format("BC" + i + "=%1.4f\n", BC[i]);
			line = line + String.format("SH" + i + "=%1.2f\n", SH[i]);
			line = line + String.format("WT" + i + "=%1.3f\n", WT[i]);
			line = line + String.format("Curve" + i + "=%d\n", Curve[i]);
			line = line + String.format("MAG" + i + "=%1.1f\n", MAG[i]);
			line = line + String.format("RetID" + i + "=%d\n", RetID[i]);
			line = line + String.format("CPMOA" + i + "=%1.4f\n", CPMOA[i]);
			line = line + String.format("CAL" + i + "=%1.3f\n", CAL[i]);
			line = line + String.format("PNAME" + i + "=%s\n", pelletName[i]);
			line = line + String.format("GENCALMAG" + i + "=%1.1f\n", GenCalMag[i]);
		}
		return line;
	}

	/** Call after the four setups were loaded from or saved to the userfile PresetName. */
	public static void setUnchanged() {
		snapshot = setupsText();
	}

	public static boolean hasChanged() {
		return !setupsText().equals(snapshot);
	}

	/** Brings the stored values back inside the limits the input screens use. */
	public static void checkSanity() {
		if (setup < 0) setup = 0;
		if (setup > 3) setup = 3;
		for (int i=0; i<4; i++) {
			if (WT[i] > 500.0f) WT[i] = 500.0f;
			if (WT[i] < 4.0f) WT[i] = 4.0f;
			if (BC[i] > 1.1f) BC[i] = 1.1f;
			if (BC[i] < 0.005f) BC[i] = 0.005f;
			if (MV[i] > 4000.0f) MV[i] = 4000.0f;
			if (MV[i] < 200.0f) MV[i] = 200.0f;
			if (SH[i] > 12.0f) SH[i] = 12.0f;
			if (SH[i] < 0.25f) SH[i] = 0.25f;
			float maxZeroRange = Get_MaxRange(MV[i], BC[i]) / 4;
			if (ZR[i] > maxZeroRange) ZR[i] = maxZeroRange;
			if (ZR[i] < 10.0f) ZR[i] = 10.0f;
			if (CPMOA[i] > 100.0f) CPMOA[i] = 100.0f;
			if (CPMOA[i] < 0.0f) CPMOA[i] = 0.0f;
			if (CAL[i] > 1) CAL[i] = 1;
			if (CAL[i] < 0.1f) CAL[i] = 0.1f;
			if (Curve[i] > ProfileDescriptions.length - 1) Curve[i] = ProfileDescriptions.length - 1;
			if (Curve[i] < 0) Curve[i] = 0;
			if (RetID[i] > ReticleDescription.length - 1) RetID[i] = ReticleDescription.length - 1;
			if (RetID[i] < 0) RetID[i] = 0;
			if (MAG[i] > MaxMag[RetID[i]]) MAG[i] = MaxMag[RetID[i]];
			if (MAG[i] < MinMag[RetID[i]]) MAG[i] = MinMag[RetID[i]];
			// GenCalMag is the calibration magnification of the generic mil-dot reticle (14).
			if (GenCalMag[i] > MaxMag[14]) GenCalMag[i] = MaxMag[14];
			if (GenCalMag[i] < MinMag[14]) GenCalMag[i] = MinMag[14];
			if (GenCalMag[i] < 1) GenCalMag[i] = 1;
		}
		if (INC > 75) INC = 75;
		if (INC < -75) INC = -75;
		if (WS > 60.0f) WS = 60.0f;
		if (WS < 0.0f) WS = 0.0f;
		if (WA > 180.0f) WA = 180.0f;
		if (WA < -179.0f) WA = -179.0f;
		if (TMP > 60.0f) TMP = 60.0f;
		if (TMP < -20.0f) TMP = -20.0f;
		if (PRES > 31.28f) PRES = 31.28f;
		if (PRES < 19.38f) PRES = 19.38f;
		if (ALT > 10000.0f) ALT = 10000.0f;
		if (ALT < -1000.0f) ALT = -1000.0f;
		if (HUMIDITY > 100) HUMIDITY = 100;
		if (HUMIDITY < 0) HUMIDITY = 0;
		if (TR > MaxR[setup] - 10) TR = MaxR[setup] - 10;
		if (TR < 10) TR = 10;
		if (TS > 72) TS = 72f;
		if (TS < 0.25f) TS = 0.25f;
		if (dotsSpanned > 5) dotsSpanned = 5;
		if (dotsSpanned < 0.1f) dotsSpanned = 0.1f;
	}

	public static String iif(boolean c, String a, String b) { return c ? a : b; }
	public static float iif(boolean c, float a, float b) { return c ? a : b; }
	public static int iif(boolean c, int a, int b) { return c ? a : b; }
	public static boolean iif(boolean c, boolean a, boolean b) { return c ? a : b; }

	public static void log(String s) {
		Log.d(TAG, s);
	}

	public static void makeToast(Context c, String s) {
		Toast.makeText(c, s, Toast.LENGTH_LONG).show();
	}

	/**
	 * Readies typed or file text for parsing: a decimal comma becomes a point. Tabs are kept,
	 * because pellet files are split on them; callers trim.
	 */
	public static String formatNicely(String s) {
		return s.replace(',', '.');
	}

	public static float C2F(float c) {
		return c * 9.0f / 5.0f + 32.0f;
	}

	public static float F2C(float f) {
		return (f - 32.0f) * 5.0f / 9.0f;
	}

	/** A short tone, e.g. when the BC search ends. */
	public static void beep() {
		try {
			// One generator is kept and reused, since each holds a native audio track.
			if (toneGenerator == null) toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
		} catch (RuntimeException e) {
			// the constructor throws when no audio track can be had; the beep is then skipped
			log("beep: " + e);
		}
	}

	public static boolean isConnectedToInternet(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/** Pellet database section of a calibre (inches): 1 .177, 2 .20, 3 .22, 4 .25, 5 big bore. */
	public static int GetSection(float cal) {
		if (cal < 0.188f) return 1;
		if (cal < 0.21f) return 2;
		if (cal < 0.235f) return 3;
		if (cal < 0.275f) return 4;
		return 5;
	}

	/** pelletInventory[0] is the total, [1..5] the count per section. Deleted records (section 0) are not counted. */
	public static void getPelletInventory() {
		for (int i=0; i<6; i++) pelletInventory[i] = 0;
		for (int i=0; i<nPellets; i++) {
			if (pelSec[i] > 0 && pelSec[i] <= 5) {
				pelletInventory[pelSec[i]]++;
				pelletInventory[0]++;
			}
		}
	}

	/**
	 * Two passes of a bubble sort that only swaps on a strict greater-than, so ties keep their
	 * order. Sorting by name first and then by section leaves the records grouped by section and
	 * alphabetical within each section. All five arrays are swapped together so each record stays
	 * aligned.
	 */
	public static void sortDatabase() 
	{
		for (int i=0; i<Global.nPellets-1; i++)
			for (int j=0; j<Global.nPellets-1-i; j++) {
				if (Global.pelName[j].compareTo(Global.pelName[j+1])>0) {
					int iSec = Global.pelSec[j+1];  
					float fBC = Global.pelBC[j+1];  
					float fWt = Global.pelWt[j+1];  
					float fCal = Global.pelCal[j+1];
					String sName = Global.pelName[j+1];
					
					Global.pelSec[j+1] = Global.pelSec[j];
					Global.pelBC[j+1] = Global.pelBC[j];
					Global.pelWt[j+1] = Global.pelWt[j];
					Global.pelCal[j+1] = Global.pelCal[j];
					Global.pelName[j+1] = Global.pelName[j];

					Global.pelSec[j] = iSec;
					Global.pelBC[j] = fBC;
					Global.pelWt[j] = fWt;
					Global.pelCal[j] = fCal;
					Global.pelName[j] = sName;
				}
			}
		for (int i=0; i<Global.nPellets-1; i++)
			for (int j=0; j<Global.nPellets-1-i; j++) {
				if (Global.pelSec[j] > Global.pelSec[j+1]) {
					int iSec = Global.pelSec[j+1];  
					float fBC = Global.pelBC[j+1];  
					float fWt = Global.pelWt[j+1];  
					float fCal = Global.pelCal[j+1];
					String sName = Global.pelName[j+1];
					
					Global.pelSec[j+1] = Global.pelSec[j];
					Global.pelBC[j+1] = Global.pelBC[j];
					Global.pelWt[j+1] = Global.pelWt[j];
					Global.pelCal[j+1] = Global.pelCal[j];
					Global.pelName[j+1] = Global.pelName[j];

					Global.pelSec[j] = iSec;
					Global.pelBC[j] = fBC;
					Global.pelWt[j] = fWt;
					Global.pelCal[j] = fCal;
					Global.pelName[j] = sName;
				}
			}
	}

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
	// The reticle tables are indexed by RetID. Setups 0..3 start on reticles 0..3, and 14 is the
	// generic mil-dot whose calibration magnification is copied from GenCalMag.
	public static int[] RetName = { R.drawable.standardmildot, R.drawable.mildot10x, R.drawable.mildot20x,
			R.drawable.generic3030, R.drawable.crosshairs, R.drawable.airmax30, R.drawable.deerpassmap,
			R.drawable.deerpasssr, R.drawable.ffpmil, R.drawable.ffpmilx, R.drawable.lrdot, R.drawable.map6,
			R.drawable.map6a, R.drawable.map8, R.drawable.genericmildot, R.drawable.rimfire, R.drawable.sluggun,
			R.drawable.sr12, R.drawable.sr6, R.drawable.srpro, R.drawable.tmx20x };
	public static String[] ReticleDescription = { "Standard Mil-Dot", "Mil-Dot 10x", "Mil-Dot 20x", "Generic 30/30",
			"Crosshairs", "AirMax 30", "Deer Pass MAP", "Deer Pass SR", "FFP Mil", "FFP Mil-X", "LR Dot", "MAP 6",
			"MAP 6A", "MAP 8", "Generic Mil-Dot", "Rimfire", "Slug Gun", "SR 12", "SR 6", "SR Pro", "TMX 20x",
			"?", "?", "?", "?", "?", "?", "?", "?", "?" };
	// Picker rows: the mil reticles first, in yellow, then the others; blank rows fill the
	// picker's 29 slots.
	public static String[] ReticleList = { " Standard Mil-Dot", " Mil-Dot 10x", " Mil-Dot 20x", " Generic Mil-Dot",
			" TMX 20x", " FFP Mil", " FFP Mil-X", "Crosshairs", "Generic 30/30", "AirMax 30", "Deer Pass MAP",
			"Deer Pass SR", "LR Dot", "MAP 6", "MAP 6A", "MAP 8", "Rimfire", "Slug Gun", "SR 6", "SR 12", "SR Pro",
			"", "", "", "", "", "", "", "", "?" };
	// Aim points in MOA at CalMag, from the top of the reticle down: above the centre (+), the
	// centre (0), below it (-), as DrawView and DrawGraph draw them; the centre row is Offset.
	public static float[][] DotArray = {
			mils(4, 3, 2, 1, 0, -1, -2, -3, -4),
			mils(4, 3, 2, 1, 0, -1, -2, -3, -4),
			mils(4, 3, 2, 1, 0, -1, -2, -3, -4),
			dots(15, 0, -15),
			dots(0),
			dots(4, 2, 0, -2, -4, -6, -8, -10, -12, -14, -16, -18, -20, -22, -24, -26),
			dots(0, -4, -8, -12, -16, -20),
			dots(0, -1.5f, -3, -4.5f, -6, -7.5f, -9),
			mils(5, 4, 3, 2, 1, 0, -1, -2, -3, -4, -5),
			mils(5, 4.5f, 4, 3.5f, 3, 2.5f, 2, 1.5f, 1, 0.5f, 0, -0.5f, -1, -1.5f, -2, -2.5f, -3, -3.5f, -4, -4.5f, -5),
			dots(0, -5, -10, -15, -20, -25, -30),
			dots(0, -2, -4, -6, -8, -10),
			dots(2, 0, -2, -4, -6, -8),
			dots(0, -2, -4, -6, -8, -10, -12, -14),
			mils(4, 3, 2, 1, 0, -1, -2, -3, -4),
			dots(0, -2.5f, -5, -7.5f, -10, -12.5f),
			dots(0, -6, -12, -18, -24),
			dots(0, -1, -2, -3, -4, -5, -6, -7, -8, -9, -10, -11),
			dots(0, -1, -2, -3, -4, -5),
			dots(4, 3, 2, 1, 0, -1, -2, -3, -4, -5, -6, -7, -8, -9, -10, -11),
			mils(4, 3, 2, 1, 0, -0.5f, -1, -1.5f, -2, -2.5f, -3, -3.5f, -4, -4.5f, -5) };
	// Pixels per MOA on the 320-pixel-high reference picture: the outermost aim point sits at most
	// 140 pixels from the centre row, which is row 160 (Offset) for every reticle.
	public static float[] pixelsPerMoa = { 10.18f, 10.18f, 10.18f, 9.33f, 10f, 5.38f, 7f, 15.55f, 8.14f, 8.14f, 4.66f,
			14f, 17.5f, 10f, 10.18f, 11.2f, 5.83f, 12.72f, 28f, 12.72f, 8.14f };
	public static int[] Offset = { 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160,
			160, 160, 160, 160, 160 };
	public static boolean[] MilDot = { true, true, true, false, false, false, false, false, true, true, false, false,
			false, false, true, false, false, false, false, false, true };
	public static boolean[] isFFP = { false, false, false, false, false, false, false, false, true, true, false, false,
			false, false, false, false, false, false, false, false, false };
	// A first-focal-plane reticle keeps its angles at every magnification, so it has one fixed
	// magnification (MinMag = MaxMag = CalMag).
	public static float[] MinMag = { 3, 4, 6, 3, 3, 4, 3, 3, 10, 10, 4, 3, 3, 3, 2, 3, 1.5f, 4, 4, 4, 6 };
	public static float[] MaxMag = { 9, 16, 24, 9, 12, 16, 9, 12, 10, 10, 16, 12, 12, 12, 32, 9, 5, 16, 16, 16, 24 };
	public static float[] CalMag = { 9, 10, 20, 9, 10, 16, 9, 12, 10, 10, 16, 12, 12, 12, 10, 9, 4, 16, 16, 16, 20 };
	public static float[][] Intercept = new float[2][40];
	public static int[] RetRange = new int[4];

	/**
	 * Pads the aim points (MOA) to 40 slots with -99.
	 */
	private static float[] dots(float... moa) {
		float[] d = new float[40];
		for (int i = 0; i < 40; i++) {
			d[i] = i < moa.length ? moa[i] : -99;
		}
		return d;
	}

	/**
	 * Aim points given in mils (3.4377 MOA), padded like dots.
	 */
	private static float[] mils(float... mil) {
		float[] d = dots(mil);
		for (int i = 0; i < mil.length; i++) {
			d[i] = mil[i] * 3.4377f;
		}
		return d;
	}

	/**
	 * Finds for each aim point the near and far range where setup s's path crosses it: rising
	 * through it near the muzzle, falling through it further out, linearly interpolated between
	 * whole ranges, 0 where it never does. A second-focal-plane aim point's angle scales by
	 * CalMag/MAG. RetRange is the far crossing of the lowest aim point, or MaxR - 2 if the path
	 * stays above it.
	 */
	public static void fillInterceptArray(int s) {
		int ret = RetID[s];
		float scale = isFFP[ret] ? 1 : CalMag[ret] / MAG[s];
		float[] m = new float[MaxR[s] + 1];
		int lowest = 0;

		for (int r = 1; r <= MaxR[s]; r++) {
			m[r] = Get_MOA(r, poi[s][r]);
		}
		for (int i = 0; i < 40; i++) {
			Intercept[0][i] = 0;
			Intercept[1][i] = 0;
			if (DotArray[ret][i] <= -99) {
				continue;
			}
			if (DotArray[ret][i] < DotArray[ret][lowest]) {
				lowest = i;
			}
			float a = DotArray[ret][i] * scale;
			for (int r = 2; r <= MaxR[s]; r++) {
				if (Intercept[0][i] == 0 && m[r - 1] < a && m[r] >= a) {
					Intercept[0][i] = r - 1 + (a - m[r - 1]) / (m[r] - m[r - 1]);
				}
				if (Intercept[1][i] == 0 && m[r - 1] >= a && m[r] < a) {
					Intercept[1][i] = r - 1 + (m[r - 1] - a) / (m[r - 1] - m[r]);
				}
			}
		}
		RetRange[s] = (int) Intercept[1][lowest];
		if (RetRange[s] == 0 || RetRange[s] > MaxR[s] - 2) {
			RetRange[s] = MaxR[s] - 2;
		}
	}
	// ==== END RETICLES ====
}
