// Stand-in for Google's ad service (not rebuilt): a banner view that the layouts inflate; it shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View
{
    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void loadAd(AdRequest request)
    {
        Log.i("Ads", "banner request " + getId() + ": no ad is shown");
    }
}
