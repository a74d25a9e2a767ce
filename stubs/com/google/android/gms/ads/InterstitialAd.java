// Stand-in for Google's ad service (not rebuilt): a full-screen ad that loads later on the main looper,
// as a real load does, and then shows nothing but a log line.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd
{
    private String mAdUnitId;

    private AdListener mAdListener;

    private boolean mLoaded;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener)
    {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                mLoaded = true;

                if (mAdListener != null)
                {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded()
    {
        return mLoaded;
    }

    public void show()
    {
        Log.i("Ads", "interstitial " + mAdUnitId + " shown (stand-in: no ad)");
    }
}
