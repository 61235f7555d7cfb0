// Stand-in for Unity Ads (not served by any registry). The game only registers its listener and
// never initialises or shows an ad, so no ad is ever offered.
package com.unity3d.ads;

public class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, SHOW_ERROR }

    private static IUnityAdsListener listener;

    public static void setListener(IUnityAdsListener adsListener) {
        listener = adsListener;
    }
}
