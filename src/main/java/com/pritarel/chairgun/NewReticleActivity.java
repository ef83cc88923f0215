/*
 * Shows the reticle names and lets the user choose one for the current setup. The displayed list
 * is copied from Global.ReticleList up to a "?" sentinel. A tapped row is matched by its trimmed
 * name against Global.ReticleDescription, and the index found there becomes the setup's RetID.
 * Choosing a new reticle also resets the magnification to that reticle's CalMag and rebuilds the
 * intercept array.
 */
package com.pritarel.chairgun;

import android.app.ListActivity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class NewReticleActivity extends ListActivity {
    String[] list = new String[29];

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getListView().setCacheColorHint(0);
        getListView().setBackgroundResource(Global.bgArray[Global.setup]);
        getListView().setDivider(null);

        prepareList();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.reticles, R.id.txtRet,
                list)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view =super.getView(position, convertView, parent);
                TextView textView=(TextView) view.findViewById(R.id.txtRet);
                // Entries that begin with a space are drawn yellow and all others white.
                if (list[position].startsWith(" ")) {
                    textView.setTextColor(Color.YELLOW);
                } else {
                    textView.setTextColor(Color.WHITE);
                }
                return view;
            }
        };
        setListAdapter(adapter);
    }

    /**
     * Copies names in order and stops at the first "?". Slots after the sentinel are left unset.
     */
    private void prepareList() {
        for (int i = 0; i < 30; i++) {
            if (!Global.ReticleList[i].equals("?")) {
                list[i] = Global.ReticleList[i];
                Global.log(i + " " + list[i]);
            } else {
                break;
            }
        }
    }

    /**
     * Returns the index in ReticleDescription whose text equals the tapped name without
     * surrounding spaces. It returns -1 if a "?" entry is reached first, and 0 if all 30 entries
     * are checked without a match or sentinel.
     */
    private int listOrder(int position) {
        String reticleName = Global.ReticleList[position].trim();
        int order = 0;
        for (int i = 0; i < 30; i++) {
            if (Global.ReticleDescription[i].equals("?")) {
                order = -1;
                break;
            } else if (Global.ReticleDescription[i].equals(reticleName)) {
                order = i;
                break;
            }
        }
        return order;
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
        int listOrder = listOrder(position);
        // A row with no match does nothing and leaves the list open.
        if (listOrder == -1) {
            return;
        }
        if (Global.RetID[Global.setup] != listOrder) {
            Global.RetID[Global.setup] = listOrder;
            // The magnification is reset to the new reticle's calibration value, so it starts
            // inside that reticle's range.
            Global.MAG[Global.setup] = Global.CalMag[Global.RetID[Global.setup]];
            Global.fillInterceptArray(Global.setup);
        }
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
    }

    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        getListView().setCacheColorHint(0);
        // Reapplies the background on return, following the current Global.setup.
        getListView().setBackgroundResource(Global.bgArray[Global.setup]);
    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
    }
}
