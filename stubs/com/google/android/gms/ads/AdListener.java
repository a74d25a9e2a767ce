// Stand-in for Google's ad service (not rebuilt): the callback that an interstitial calls once it has loaded.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded()
    {
    }
}
