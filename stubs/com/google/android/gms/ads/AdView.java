// Stand-in for the mobile ads SDK's banner view: it shows nothing and logs what it is asked to do.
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
        Log.i("AdView", "banner loaded");
    }

    public void pause() {
        Log.i("AdView", "banner paused");
    }
}
