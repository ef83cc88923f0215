/*
 * Shows how many projectiles the database holds in each calibre group and lets the user open the
 * database download screen. On the first create, when Global holds no pellets, loadDB copies the
 * bundled raw resource to a private file if it is absent. It then parses that file's tab-separated
 * rows into Global's pel arrays, and Global.getPelletInventory turns them into the counts. update
 * writes those counts next to fixed labels. onResume recounts and redraws each time the screen
 * returns, and a left swipe or back closes it.
 */
package com.pritarel.chairgun;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class UpdateDBActivity extends Activity implements GestureDetector.OnGestureListener  { 
	
	private static final int SWIPE_MIN_DISTANCE = 100; 
	private static final int SWIPE_MAX_OFF_PATH = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 50;
	private GestureDetector gDetector;	
	
	/**
	 * The labels and counts are two separate text views whose lines must stay in step. Inventory
	 * slots 1 to 5 fill the five group lines, and slot 0 fills the Total line after a blank line.
	 */
	private void update() {
	  String str = "";

	  str += "0.177 Projectiles\n" + 
	         "0.20  Projectiles\n" + 
	         "0.22  Projectiles\n" + 
	         "0.25  Projectiles\n" + 
	         "BigBore\n"+"\n" +
	         "Total";
			
	  TextView tvX = (TextView) findViewById(R.id.textView1);
	  tvX.setText(str);	
	    
	  str = "";
		str += String.format("%d\n",Global.pelletInventory[1]);
		str += String.format("%d\n",Global.pelletInventory[2]);
		str += String.format("%d\n",Global.pelletInventory[3]);
		str += String.format("%d\n",Global.pelletInventory[4]);
		str += String.format("%d\n"+"\n",Global.pelletInventory[5]);
		str += String.format("%d",Global.pelletInventory[0]);
	  
	  tvX = (TextView) findViewById(R.id.textLHS);
	  tvX.setText(str);	
	}
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 	        

	  overridePendingTransition(R.anim.fadein, R.anim.fadeout);	      
	    
    setContentView(R.layout.updatedb);
    
    Button button = (Button) findViewById(R.id.butCheck);
    button.setOnClickListener(new View.OnClickListener() {
      
    public void onClick(View v) {
  	  overridePendingTransition(R.anim.fadein, R.anim.fadeout);
  	  
      startActivity(new Intent(UpdateDBActivity.this, DownloadDBActivity.class));
    }});            
    
    button.setOnLongClickListener(new View.OnLongClickListener() {
      
    public boolean onLongClick(View v) {
      Global.makeToast(getApplicationContext(), "Update Projectile Database");
      return true;
    }});     
    
    // The database is parsed only while Global.nPellets is 0, so once Global holds rows, later
    // creates skip the file read.
    if (Global.nPellets == 0) loadDB();

    update();  

    gDetector = new GestureDetector(this);
  }   
  
  public void loadDB() {
    File f;

    // -----------------------------------------------------------------
    // check to see if file exists
    // -----------------------------------------------------------------
    File path  = getDir("pellet_db", MODE_PRIVATE);
    f = new File(path, "pellets.tsv");
    
    // The bundled copy is written only when the file is missing, so an existing file is never
    // overwritten here. Any copy error is ignored, and the read below then logs its own failure.
    if(!f.exists()) { 
      Global.log("loading new database copy");
      
      try {
        InputStream inputStream = getResources().openRawResource(R.raw.pellets); 
                  
        FileOutputStream fos = new FileOutputStream(f);
        // The resource is copied in 2048-byte chunks, and each write uses only the number of bytes
        // actually read.
        byte[] buffer = new byte[2048];
        int read;

        while((read = inputStream.read(buffer)) != -1){
            fos.write(buffer, 0, read);
        }

        inputStream.close();
        fos.close();
      }
      catch (Exception e) { ; }        
    }             

    Global.log("f.exists() = "+f.exists());

    // -----------------------------------------------------------------
    // read in pellet database
    // -----------------------------------------------------------------
    Global.nPellets = 0;

    try {
      path = getDir("pellet_db", MODE_PRIVATE);
      f = new File(path, "pellets.tsv");
      FileInputStream fi = new FileInputStream(f);
      // The reader closes the file, also when a bad line ends the read.
      try (BufferedReader br = new BufferedReader(new InputStreamReader(fi))) {
        String strLine;
        String str;
        String[] s;

        while ((strLine = br.readLine()) != null) {
          // Each raw line is passed through formatNicely before the empty and comment checks.
          str = Global.formatNicely(strLine);

          // ---------------------------------------------------------
          // Skip empty lines & comments (";" = comment marker)
          // --------------------------------------------------------- 
            if (str.length() != 0) { 
                if (!str.startsWith(";")) {      
                  // A row needs five tab-separated fields: an integer, a name and three floats. A
                  // missing field or a bad number throws, which the outer catch logs, and reading
                  // stops there.
                  s = str.split("\t");    
                  Global.pelSec[Global.nPellets]  = Integer.parseInt(s[0].trim());
                  Global.pelName[Global.nPellets] = s[1].trim();
                  Global.pelCal[Global.nPellets]  = Float.parseFloat(s[2].trim());
                  Global.pelWt[Global.nPellets]   = Float.parseFloat(s[3].trim());          
                  Global.pelBC[Global.nPellets]   = Float.parseFloat(s[4].trim());
                  // The count goes up only after all five fields of a row parse, so a failing row
                  // is not counted, but rows before it stay loaded.
                  Global.nPellets++;
                }
            }
        } 
      }
    } 
    catch (Exception e) { Global.log("Error: " + e.getMessage()); }      

    // -----------------------------------------------------------------
    // get inventory result and exit
    // -----------------------------------------------------------------
    Global.getPelletInventory();
  }          
  
	@Override
	public boolean onTouchEvent(MotionEvent me) { 		
		return gDetector.onTouchEvent(me);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, 
							float velocityX, float velocityY) { 
		
		float dFlingX = e2.getX() - e1.getX(); 
		float dFlingY = e1.getY() - e2.getY();
				
		if (Math.abs(dFlingY) < SWIPE_MAX_OFF_PATH &&
				Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY && 
				Math.abs(dFlingX) >= SWIPE_MIN_DISTANCE ) { 
			
			// Only a leftward swipe closes the screen; a rightward swipe qualifies but is ignored.
			if (dFlingX < 0) {
	  		  	overridePendingTransition(R.anim.fadein, R.anim.fadeout);				
				this.finish();
			}						

			return true; 
		}					
		
		return true;  
	} 
 
	@Override
	protected void onResume () {
		super.onResume ();
		
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);	
		
		// The inventory is recounted before update, so the counts reflect whatever Global holds
		// when the screen resumes.
		Global.getPelletInventory();
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
  	    update();
	}
	
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);

		this.finish();
	}
	
	public boolean onDown(MotionEvent e) { return false; }	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; };
	public void onLongPress(MotionEvent e) {}	
	public void onShowPress(MotionEvent e) { return; }	
	public boolean onSingleTapUp(MotionEvent e) { return false; }			
}
