// Stand-in for the ads SDK's rewarded video: it counts as loaded once loadAd was called, and
// showing it plays nothing but reports the reward to its listener.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Fires only onRewarded, at once, even unloaded; the SDK also sends opened, started and
     * closed.
     */
    public void show() {
        if (listener != null) listener.onRewarded(new RewardItem() {
        });
    }
}
