/*
 * Stand-in for the ads library's banner view, which no reachable registry serves.
 * A plain view that the layout inflates; loadAd fetches nothing and only logs.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.d("AdView", "loadAd");
    }
}
