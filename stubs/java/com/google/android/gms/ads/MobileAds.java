// Stand-in for the ads SDK's entry point: no ad network can be reached here, so nothing is
// fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    /** Nothing to set up without an ad network. */
    public static void initialize(Context context, String applicationCode) {
    }

    /**
     * A new object on every call, unlike the SDK's single shared instance.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
