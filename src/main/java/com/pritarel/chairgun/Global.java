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
		snapshot = p.getString("snapshot", setupsText());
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
		e.putString("snapshot", snapshot);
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
			if (Curve[i] > ProfileDescriptions.length - 1) Curve[i] = ProfileDescriptions.length - 1;
			if (Curve[i] < 0) Curve[i] = 0;
			float maxZeroRange = Get_MaxRange(MV[i], BC[i], Curve[i]) / 4;
			if (ZR[i] > maxZeroRange) ZR[i] = maxZeroRange;
			if (ZR[i] < 10.0f) ZR[i] = 10.0f;
			if (CPMOA[i] > 100.0f) CPMOA[i] = 100.0f;
			if (CPMOA[i] < 0.0f) CPMOA[i] = 0.0f;
			if (CAL[i] > 1) CAL[i] = 1;
			if (CAL[i] < 0.1f) CAL[i] = 0.1f;
			if (RetID[i] > RetName.length - 1) RetID[i] = RetName.length - 1;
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
		// One generator is kept and reused, since each holds a native audio track.
		if (toneGenerator == null) toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
		toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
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

	public static float[][] poi, drop, velocity, time, drift, moa, clicks;
	public static int[] MaxR = new int[4];
	public static float[] peak = new float[4];
	public static float[] peakR = new float[4];
	public static float[] NZR = new float[4];
	public static float[] FZR = new float[4];
	public static String[] ProfileDescriptions = {
		"RA4 - Lead round nose, rimfire, slugs",
		"G1 - Diabolo pellet, flat base (default)",
		"G7 - Boat tail, long range slug",
		"GS - Sphere, round ball, BB"
	};
	public static String[] ProfileInitial = { "RA4", "G1", "G7", "GS" };

	// One row per whole range unit, 0..504: DrawGraph reads xmax + 1 with xmax up to 502.
	private static final int ROWS = 505;
	static {
		poi = new float[4][ROWS];
		drop = new float[4][ROWS];
		velocity = new float[4][ROWS];
		time = new float[4][ROWS];
		drift = new float[4][ROWS];
		moa = new float[4][ROWS];
		clicks = new float[4][ROWS];
	}

	private static final double GRAVITY = 32.17416;			// ft/s²
	private static final double DRAG_K = 0.0027270768769;	// π/1152: lb/ft³ density, lb/in² BC, ft and s

	//-- standard drag functions, Cd against Mach, one per ProfileDescriptions entry
	private static final float[][] DragMach = {
		// RA4
		{ 0.0f, 0.05f, 0.1f, 0.15f, 0.2f, 0.25f, 0.3f, 0.35f, 0.4f, 0.45f, 0.5f, 0.55f, 0.6f, 0.65f, 0.7f, 0.725f,
		  0.75f, 0.775f, 0.8f, 0.825f, 0.85f, 0.875f, 0.9f, 0.925f, 0.95f, 0.975f, 1.0f, 1.025f, 1.05f, 1.075f,
		  1.1f, 1.125f, 1.15f, 1.175f, 1.2f, 1.225f, 1.25f, 1.275f, 1.3f, 1.325f, 1.35f, 1.375f, 1.4f, 1.425f,
		  1.45f, 1.475f, 1.5f, 1.525f, 1.55f, 1.575f, 1.6f, 1.625f, 1.65f, 1.675f, 1.7f, 1.725f, 1.75f, 1.775f,
		  1.8f, 1.825f, 1.85f, 1.875f, 1.9f, 1.925f, 1.95f, 2.0f, 2.1f, 2.2f, 2.3f, 2.4f, 2.5f, 2.6f, 2.65f, 2.7f,
		  2.8f, 2.9f, 3.0f, 3.1f, 3.2f, 3.3f, 3.4f, 3.5f, 3.6f, 3.7f, 3.8f, 3.9f, 4.0f },
		// G1
		{ 0.00f, 0.05f, 0.10f, 0.15f, 0.20f, 0.25f, 0.30f, 0.35f, 0.40f, 0.45f, 0.50f, 0.55f, 0.60f, 0.70f, 0.725f,
		  0.75f, 0.775f, 0.80f, 0.825f, 0.85f, 0.875f, 0.90f, 0.925f, 0.95f, 0.975f, 1.0f, 1.025f, 1.05f, 1.075f,
		  1.10f, 1.125f, 1.15f, 1.20f, 1.25f, 1.30f, 1.35f, 1.40f, 1.45f, 1.50f, 1.55f, 1.60f, 1.65f, 1.70f, 1.75f,
		  1.80f, 1.85f, 1.90f, 1.95f, 2.00f, 2.05f, 2.10f, 2.15f, 2.20f, 2.25f, 2.30f, 2.35f, 2.40f, 2.45f, 2.50f,
		  2.60f, 2.70f, 2.80f, 2.90f, 3.00f, 3.10f, 3.20f, 3.30f, 3.40f, 3.50f, 3.60f, 3.70f, 3.80f, 3.90f, 4.00f,
		  4.20f, 4.40f, 4.60f, 4.80f, 5.00f },
		// G7
		{ 0.00f, 0.05f, 0.10f, 0.15f, 0.20f, 0.25f, 0.30f, 0.35f, 0.40f, 0.45f, 0.50f, 0.55f, 0.60f, 0.65f, 0.70f,
		  0.725f, 0.75f, 0.775f, 0.80f, 0.825f, 0.85f, 0.875f, 0.90f, 0.925f, 0.95f, 0.975f, 1.0f, 1.025f, 1.05f,
		  1.075f, 1.10f, 1.125f, 1.15f, 1.20f, 1.25f, 1.30f, 1.35f, 1.40f, 1.50f, 1.55f, 1.60f, 1.65f, 1.70f,
		  1.75f, 1.80f, 1.85f, 1.90f, 1.95f, 2.00f, 2.05f, 2.10f, 2.15f, 2.20f, 2.25f, 2.30f, 2.35f, 2.40f, 2.45f,
		  2.50f, 2.55f, 2.60f, 2.65f, 2.70f, 2.75f, 2.80f, 2.85f, 2.90f, 2.95f, 3.00f, 3.10f, 3.20f, 3.30f, 3.40f,
		  3.50f, 3.60f, 3.70f, 3.80f, 3.90f, 4.00f, 4.20f, 4.40f, 4.60f, 4.80f, 5.00f },
		// GS
		{ 0.00f, 0.05f, 0.10f, 0.15f, 0.20f, 0.25f, 0.30f, 0.35f, 0.40f, 0.45f, 0.50f, 0.55f, 0.60f, 0.65f, 0.70f,
		  0.75f, 0.80f, 0.85f, 0.90f, 0.95f, 1.0f, 1.05f, 1.10f, 1.15f, 1.20f, 1.25f, 1.30f, 1.35f, 1.40f, 1.45f,
		  1.50f, 1.55f, 1.60f, 1.65f, 1.70f, 1.75f, 1.80f, 1.85f, 1.90f, 1.95f, 2.00f, 2.05f, 2.10f, 2.15f, 2.20f,
		  2.25f, 2.30f, 2.35f, 2.40f, 2.45f, 2.50f, 2.55f, 2.60f, 2.65f, 2.70f, 2.75f, 2.80f, 2.85f, 2.90f, 2.95f,
		  3.00f, 3.05f, 3.10f, 3.15f, 3.20f, 3.25f, 3.30f, 3.35f, 3.40f, 3.45f, 3.50f, 3.55f, 3.60f, 3.65f, 3.70f,
		  3.75f, 3.80f, 3.85f, 3.90f, 3.95f, 4.00f }
	};
	private static final float[][] DragCD = {
		// RA4
		{ 0.2283f, 0.2283f, 0.2282f, 0.2281f, 0.2281f, 0.2281f, 0.2281f, 0.2281f, 0.2281f, 0.2281f, 0.2281f,
		  0.2281f, 0.2281f, 0.2281f, 0.2288f, 0.2296f, 0.2307f, 0.232f, 0.2334f, 0.2359f, 0.2389f, 0.248f, 0.2604f,
		  0.2819f, 0.3111f, 0.3496f, 0.3975f, 0.453f, 0.501f, 0.5476f, 0.5719f, 0.5895f, 0.5943f, 0.5933f, 0.5881f,
		  0.581f, 0.5736f, 0.569f, 0.5651f, 0.5629f, 0.5609f, 0.5591f, 0.5575f, 0.5558f, 0.5543f, 0.5527f, 0.5513f,
		  0.5499f, 0.5485f, 0.5472f, 0.546f, 0.5449f, 0.5438f, 0.5428f, 0.5419f, 0.541f, 0.5401f, 0.5393f, 0.5385f,
		  0.5377f, 0.5369f, 0.5361f, 0.5354f, 0.5346f, 0.5338f, 0.5323f, 0.5294f, 0.5267f, 0.524f, 0.5216f,
		  0.5193f, 0.517f, 0.516f, 0.5149f, 0.5129f, 0.5109f, 0.5091f, 0.5074f, 0.5058f, 0.5043f, 0.5029f, 0.5017f,
		  0.5006f, 0.4995f, 0.4986f, 0.4977f, 0.4969f },
		// G1
		{ 0.2629f, 0.2558f, 0.2487f, 0.2413f, 0.2344f, 0.2278f, 0.2214f, 0.2155f, 0.2104f, 0.2061f, 0.2032f,
		  0.2020f, 0.2034f, 0.2165f, 0.2230f, 0.2313f, 0.2417f, 0.2546f, 0.2706f, 0.2901f, 0.3136f, 0.3415f,
		  0.3734f, 0.4084f, 0.4448f, 0.4805f, 0.5136f, 0.5427f, 0.5677f, 0.5883f, 0.6053f, 0.6191f, 0.6393f,
		  0.6518f, 0.6589f, 0.6621f, 0.6625f, 0.6607f, 0.6573f, 0.6528f, 0.6474f, 0.6413f, 0.6347f, 0.6280f,
		  0.6210f, 0.6141f, 0.6072f, 0.6003f, 0.5934f, 0.5867f, 0.5804f, 0.5743f, 0.5685f, 0.5630f, 0.5577f,
		  0.5527f, 0.5481f, 0.5438f, 0.5397f, 0.5325f, 0.5264f, 0.5211f, 0.5168f, 0.5133f, 0.5105f, 0.5084f,
		  0.5067f, 0.5054f, 0.5040f, 0.5030f, 0.5022f, 0.5016f, 0.5010f, 0.5006f, 0.4998f, 0.4995f, 0.4992f,
		  0.4990f, 0.4988f },
		// G7
		{ 0.1198f, 0.1197f, 0.1196f, 0.1194f, 0.1193f, 0.1194f, 0.1194f, 0.1194f, 0.1193f, 0.1193f, 0.1194f,
		  0.1193f, 0.1194f, 0.1197f, 0.1202f, 0.1207f, 0.1215f, 0.1226f, 0.1242f, 0.1266f, 0.1306f, 0.1368f,
		  0.1464f, 0.1660f, 0.2054f, 0.2993f, 0.3803f, 0.4015f, 0.4043f, 0.4034f, 0.4014f, 0.3987f, 0.3955f,
		  0.3884f, 0.3810f, 0.3732f, 0.3657f, 0.3580f, 0.3440f, 0.3376f, 0.3315f, 0.3260f, 0.3209f, 0.3160f,
		  0.3117f, 0.3078f, 0.3042f, 0.3010f, 0.2980f, 0.2951f, 0.2922f, 0.2892f, 0.2864f, 0.2835f, 0.2807f,
		  0.2779f, 0.2752f, 0.2725f, 0.2697f, 0.2670f, 0.2643f, 0.2615f, 0.2588f, 0.2561f, 0.2533f, 0.2506f,
		  0.2479f, 0.2451f, 0.2424f, 0.2368f, 0.2313f, 0.2258f, 0.2205f, 0.2154f, 0.2106f, 0.2060f, 0.2017f,
		  0.1975f, 0.1935f, 0.1861f, 0.1793f, 0.1730f, 0.1672f, 0.1618f },
		// GS
		{ 0.4662f, 0.4689f, 0.4717f, 0.4745f, 0.4772f, 0.4800f, 0.4827f, 0.4852f, 0.4882f, 0.4920f, 0.4970f,
		  0.5080f, 0.5260f, 0.5590f, 0.5920f, 0.6258f, 0.6610f, 0.6985f, 0.7370f, 0.7757f, 0.8140f, 0.8512f,
		  0.8870f, 0.9210f, 0.9510f, 0.9740f, 0.9910f, 0.9990f, 1.0030f, 1.0060f, 1.0080f, 1.0090f, 1.0090f,
		  1.0090f, 1.0090f, 1.0080f, 1.0070f, 1.0060f, 1.0040f, 1.0025f, 1.0010f, 0.9990f, 0.9970f, 0.9956f,
		  0.9940f, 0.9916f, 0.9890f, 0.9869f, 0.9850f, 0.9830f, 0.9810f, 0.9790f, 0.9770f, 0.9750f, 0.9730f,
		  0.9710f, 0.9690f, 0.9670f, 0.9650f, 0.9630f, 0.9610f, 0.9589f, 0.9570f, 0.9555f, 0.9540f, 0.9520f,
		  0.9500f, 0.9485f, 0.9470f, 0.9450f, 0.9430f, 0.9414f, 0.9400f, 0.9385f, 0.9370f, 0.9355f, 0.9340f,
		  0.9325f, 0.9310f, 0.9295f, 0.9280f }
	};

	//-- speed of sound in dry air, ft/s, from the temperature in °C
	public static float Get_SoS(float tmp) {
		return (float) (49.0223 * Math.sqrt(tmp * 1.8 + 32.0 + 459.67));
	}

	//-- moist air density in lb/ft³ from °C, inHg and % relative humidity
	public static float getDensity(float tmp, float pres, int rh) {
		double tk = tmp + 273.15;
		double p = pres * 3386.389;														// Pa
		double pv = rh / 100.0 * 610.78 * Math.pow(10.0, 7.5 * tmp / (tmp + 237.3));	// water vapour, Pa
		return (float) (((p - pv) / (287.058 * tk) + pv / (461.495 * tk)) * 0.062427961);
	}

	//-- air density now (TMP, PRES, HUMIDITY), lb/ft³
	public static float densityCorrection() {
		return getDensity(TMP, PRES, HUMIDITY);
	}

	//-- dry air density at tmp and pres relative to the standard atmosphere (15 °C, 29.92 inHg)
	public static float BCCorrection(float tmp, float pres) {
		return getDensity(tmp, pres, 0) / getDensity(15.0f, 29.92f, 0);
	}

	//-- barometric pressure in inHg at an altitude in feet, 29.95 inHg at 0 ft
	public static float PressureAtAlt(float alt) {
		return (float) (29.95 * Math.pow(1.0 - 6.8755856e-6 * alt, 5.2558797));
	}

	//-- altitude in feet for a pressure in inHg, the inverse of PressureAtAlt
	public static float AltAtPressure(float pres) {
		return (float) ((1.0 - Math.pow(pres / 29.95f, 1.0 / 5.2558797)) / 6.8755856e-6);
	}

	//-- drag coefficient of drag function curve at a Mach number, linear between table points
	public static float Interpolate(float mach, int curve) {
		float[] m = DragMach[curve];
		float[] cd = DragCD[curve];
		int lo = 0, hi = m.length - 1;
		if (mach <= m[lo]) return cd[lo];
		if (mach >= m[hi]) return cd[hi];
		while (hi - lo > 1) {
			int mid = (lo + hi) / 2;
			if (m[mid] > mach) hi = mid;
			else lo = mid;
		}
		return cd[lo] + (cd[hi] - cd[lo]) * (mach - m[lo]) / (m[hi] - m[lo]);
	}

	//-- the bore angle that brings the path back to the line of sight at zeroRange, level and still air
	private static double Get_BoreAngle(float mv, float bc, float zeroRange, float sh, int curve) {
		double xz = zeroRange * iif(METRIC, 3.2808399f, 3.0f);
		double a0 = 0.0, y0 = Fly(-1, mv, bc, a0, sh, 0.0, curve, 0, xz);
		double a1 = Math.atan(-y0 / xz);
		double y1;
		//-- the height at the zero range is close to linear in the angle, so the secant settles in a few
		//-- passes; a zero range out of reach ends at the steepest angle allowed
		for (int i = 0; i < 12; i++) {
			y1 = Fly(-1, mv, bc, a1, sh, 0.0, curve, 0, xz);
			if (Math.abs(y1) < 1e-6 || y1 == y0) break;
			double a2 = Math.max(-0.5, Math.min(0.75, a1 - y1 * (a1 - a0) / (y1 - y0)));
			a0 = a1;
			y0 = y1;
			a1 = a2;
		}
		return a1;
	}

	/*
	 * Flies the pellet in feet and seconds along the line of sight (x) with y across it (up +) and z
	 * across it sideways, starting sh inches below the sight at bore angle angle (radians). The line of
	 * sight is tilted by inc degrees. cross is the crosswind in ft/s. Stops at xEnd feet and returns the
	 * height there (or at the last point reached). With s >= 0 it fills that setup's rows.
	 */
	private static double Fly(int s, float mv, float bc, double angle, float sh, double cross, int curve, int inc, double xEnd) {
		double unit = iif(METRIC, 3.2808399f, 3.0f);	// feet per range unit
		double len = iif(METRIC, 30.48f, 12.0f);		// poi, drop and drift unit per foot
		double vel = iif(METRIC, 0.3048f, 1.0f);		// velocity unit per ft/s
		double sos = Get_SoS(TMP);
		double kd = getDensity(TMP, PRES, HUMIDITY) * DRAG_K / bc;
		double gx = -GRAVITY * Math.sin(inc * Math.PI / 180.0);
		double gy = -GRAVITY * Math.cos(inc * Math.PI / 180.0);
		double tanA = Math.tan(angle);
		double x = 0.0, y = -sh / 12.0, z = 0.0, t = 0.0;
		double vx = mv * Math.cos(angle), vy = mv * Math.sin(angle), vz = 0.0;
		double v = mv, ds = 1.0;
		int r = 1, last = 0, useful = 0;
		boolean falling = false;

		if (s >= 0) {
			NZR[s] = 0;
			FZR[s] = 0;
			poi[s][0] = (float) (y * len);
			drop[s][0] = 0;
			velocity[s][0] = (float) (mv * vel);
			time[s][0] = 0;
			drift[s][0] = 0;
		}
		while (x < xEnd && t < 30.0) {
			//-- Heun step of about ds feet; the crosswind only pushes sideways (drag on the pellet's
			//-- sideways motion through the air), so height and speed do not depend on it
			double dt = ds / v;
			double k = Interpolate((float) (v / sos), curve) * v * kd;
			double ax = -k * vx + gx, ay = -k * vy + gy, az = -k * (vz - cross);
			double px = vx + ax * dt, py = vy + ay * dt, pz = vz + az * dt;
			double pv = Math.sqrt(px * px + py * py);
			double pk = Interpolate((float) (pv / sos), curve) * pv * kd;
			double nvx = vx + (ax - pk * px + gx) * dt / 2.0;
			double nvy = vy + (ay - pk * py + gy) * dt / 2.0;
			double nvz = vz + (az - pk * (pz - cross)) * dt / 2.0;
			double nx = x + (vx + nvx) * dt / 2.0;
			double ny = y + (vy + nvy) * dt / 2.0;
			double nz = z + (vz + nvz) * dt / 2.0;
			double nt = t + dt;
			double nv = Math.sqrt(nvx * nvx + nvy * nvy);

			if (s >= 0) {
				//-- line of sight crossings, going up and coming down
				if (y < 0.0 && ny >= 0.0 && NZR[s] == 0) NZR[s] = (float) ((x + (nx - x) * -y / (ny - y)) / unit);
				if (y >= 0.0 && ny < 0.0 && FZR[s] == 0) FZR[s] = (float) ((x + (nx - x) * y / (y - ny)) / unit);
				//-- useful until the path falls more steeply than 45 degrees to the line of sight
				if (-nvy > nvx) falling = true;
				while (r < ROWS && nx >= r * unit) {
					double f = (r * unit - x) / (nx - x);
					double yr = y + (ny - y) * f;
					poi[s][r] = (float) (yr * len);
					drop[s][r] = (float) ((yr + sh / 12.0 - r * unit * tanA) * len);
					velocity[s][r] = (float) ((v + (nv - v) * f) * vel);
					time[s][r] = (float) (t + dt * f);
					drift[s][r] = (float) ((z + (nz - z) * f) * len);
					last = r;
					if (!falling) useful = r;
					r++;
				}
			} else if (nx >= xEnd) {
				return y + (ny - y) * (xEnd - x) / (nx - x);
			}
			x = nx; y = ny; z = nz; t = nt;
			vx = nvx; vy = nvy; vz = nvz; v = nv;
			//-- nobody reads far past the useful range (graphs go at most 25 units beyond it)
			if (s >= 0 && falling && r > useful + 30) break;
			if (s < 0 && -vy > vx) break;
		}
		if (s < 0) {
			//-- never got there: carry on along the last direction
			return y + (xEnd - x) * vy / vx;
		}
		//-- rows past the end of the flight keep the last values
		for (r = last + 1; r < ROWS; r++) {
			poi[s][r] = poi[s][last];
			drop[s][r] = drop[s][last];
			velocity[s][r] = velocity[s][last];
			time[s][r] = time[s][last];
			drift[s][r] = drift[s][last];
		}
		peak[s] = poi[s][0];
		peakR[s] = 0;
		for (r = 0; r < ROWS; r++) {
			if (r <= last && poi[s][r] > peak[s]) {
				peak[s] = poi[s][r];
				peakR[s] = r;
			}
			moa[s][r] = Get_MOA(r, poi[s][r]);
			clicks[s][r] = Get_Clicks(r, poi[s][r], CPMOA[s]);
		}
		MaxR[s] = Math.min(useful, 502);
		return y;
	}

	public static void Get_Trajectory(int s, float mv, float bc, float zeroRange, float sh, float ws, float wa, int curve, int inc, int stopAt) {
		double angle = Get_BoreAngle(mv, bc, zeroRange, sh, curve);
		Fly_Setup(s, mv, bc, angle, sh, ws, wa, curve, inc, stopAt);
	}

	//-- fills setup s's rows for a known bore angle; ws in mph, wa the angle the wind comes from (0 head, 90 from the right)
	private static void Fly_Setup(int s, float mv, float bc, double angle, float sh, float ws, float wa, int curve, int inc, int stopAt) {
		double cross = -ws * 1.4666667 * Math.sin(wa * Math.PI / 180.0);
		int end = ROWS - 1;
		if (stopAt > 0 && stopAt < end) end = stopAt;
		Fly(s, mv, bc, angle, sh, cross, curve, inc, end * iif(METRIC, 3.2808399f, 3.0f));
	}

	//-- compareMode 1: every setup with the current setup's zero range; 2: with its bore angle
	public static void fillArray(int s) {
		int c = setup;
		if (compareMode == 2 && s != c) {
			Fly_Setup(s, MV[s], BC[s], Get_BoreAngle(MV[c], BC[c], ZR[c], SH[c], Curve[c]), SH[s], WS, WA, Curve[s], INC, 0);
		} else {
			Get_Trajectory(s, MV[s], BC[s], iif(compareMode == 1, ZR[c], ZR[s]), SH[s], WS, WA, Curve[s], INC, 0);
		}
		fillInterceptArray(s);
	}

	public static void fillArrays() {
		for (int s = 0; s < 4; s++) fillArray(s);
	}

	//-- what 0: the POI in inches at targetRange, zeroed at zeroRange, for the current setup's curve and air
	public static float GetTrajectoryParameter(float mv, float bc, float zeroRange, float sh, float targetRange, int what) {
		double unit = iif(METRIC, 3.2808399f, 3.0f);
		int curve = Curve[setup];
		double angle = Get_BoreAngle(mv, bc, zeroRange, sh, curve);
		return (float) (Fly(-1, mv, bc, angle, sh, 0.0, curve, 0, targetRange * unit) * 12.0);
	}

	//-- the ground range of a shot at angle (radians above the horizontal), back to launch height, feet
	private static double Get_Range(float mv, float bc, double angle, int curve) {
		double sos = Get_SoS(TMP);
		double kd = getDensity(TMP, PRES, HUMIDITY) * DRAG_K / bc;
		double x = 0.0, y = 0.0, t = 0.0;
		double vx = mv * Math.cos(angle), vy = mv * Math.sin(angle), v = mv;
		//-- steps of a hundredth of the muzzle velocity in feet, 8 ft at 800 ft/s
		while (t < 120.0) {
			double dt = mv / 100.0 / v;
			double k = Interpolate((float) (v / sos), curve) * v * kd;
			double ax = -k * vx, ay = -k * vy - GRAVITY;
			double px = vx + ax * dt, py = vy + ay * dt;
			double pv = Math.sqrt(px * px + py * py);
			double pk = Interpolate((float) (pv / sos), curve) * pv * kd;
			double nvx = vx + (ax - pk * px) * dt / 2.0;
			double nvy = vy + (ay - pk * py - GRAVITY) * dt / 2.0;
			double nx = x + (vx + nvx) * dt / 2.0;
			double ny = y + (vy + nvy) * dt / 2.0;
			if (ny < 0.0 && nvy < 0.0) return x + (nx - x) * y / (y - ny);
			x = nx; y = ny; t += dt;
			vx = nvx; vy = nvy;
			v = Math.sqrt(vx * vx + vy * vy);
		}
		return x;
	}

	//-- the farthest range (yards or metres) at the best launch angle, by golden section search
	public static float Get_MaxRange(float mv, float bc) {
		return Get_MaxRange(mv, bc, Curve[setup]);
	}

	public static float Get_MaxRange(float mv, float bc, int curve) {
		double g = 0.6180339887;
		double a = 1.0 * Math.PI / 180.0, b = 46.0 * Math.PI / 180.0;
		double c = b - g * (b - a), d = a + g * (b - a);
		double rc = Get_Range(mv, bc, c, curve), rd = Get_Range(mv, bc, d, curve);
		while (b - a > 0.002) {
			if (rc > rd) {
				b = d; d = c; rd = rc;
				c = b - g * (b - a);
				rc = Get_Range(mv, bc, c, curve);
			} else {
				a = c; c = d; rc = rd;
				d = a + g * (b - a);
				rd = Get_Range(mv, bc, d, curve);
			}
		}
		return (float) (Math.max(rc, rd) / iif(METRIC, 3.2808399f, 3.0f));
	}

	//-- true minutes of angle of an offset (inches at yards, or cm at metres)
	public static float Get_MOA(float r, float offset) {
		return offset * iif(METRIC, 34.377468f, 95.492966f) / r;
	}

	//-- milliradians of an offset (inches at yards, or cm at metres)
	public static float Get_Mils(float r, float offset) {
		return offset * iif(METRIC, 10.0f, 27.777778f) / r;
	}

	//-- mil-dots of the setup's reticle at MAG: a second focal plane dot spans a mil at CalMag only
	public static float Get_MilDots(int s, float r, float offset) {
		int ret = RetID[s];
		if (!MilDot[ret] || isFFP[ret]) return Get_Mils(r, offset);
		return Get_Mils(r, offset) * MAG[s] / iif(ret == 14, GenCalMag[s], CalMag[ret]);
	}

	//-- clicks to dial to bring the impact onto the aim point
	public static float Get_Clicks(float r, float offset, float cpmoa) {
		return -Get_MOA(r, offset) * cpmoa;
	}

	//-- the lowest click value over the graph's range
	public static float Get_MinClicks(int s) {
		float min = clicks[s][1];
		for (int r = 2; r <= (int) xmax && r < ROWS; r++) {
			if (clicks[s][r] < min) min = clicks[s][r];
		}
		return min;
	}

	//-- ft.lb from ft/s, or joules from m/s when METRIC; weight in grains
	public static float Get_Energy(float v, float grains) {
		if (METRIC) return grains * 0.06479916f * v * v / 2000.0f;
		return grains * v * v / 450438.25f;
	}

	//-- grains x ft/s, or grams x m/s when METRIC
	public static float Get_Momentum(float v, float grains) {
		return grains * iif(METRIC, 0.06479916f, 1.0f) * v;
	}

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
	 * CalMag/MAG, by the setup's GenCalMag/MAG on the generic mil-dot. RetRange is the far
	 * crossing of the lowest aim point, or MaxR - 2 if the path stays above it.
	 */
	public static void fillInterceptArray(int s) {
		int ret = RetID[s];
		float scale = isFFP[ret] ? 1 : iif(ret == 14, GenCalMag[s], CalMag[ret]) / MAG[s];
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
}
