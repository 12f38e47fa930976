/*
 * Stand-in for the Xiaomi ad mediation's reward video loader: an ad unit loads an ad that shows
 * and rewards; no ad unit is a load error.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdRewardVideo {
    public interface RewardVideoAdListener {
        void onRewardVideoAdLoadError(MMAdError error);

        void onRewardVideoAdLoaded(MMRewardVideoAd ad);
    }

    private final String adUnitId;

    public MMAdRewardVideo(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            listener.onRewardVideoAdLoadError(new MMAdError(-300, "no ad unit"));
        } else {
            listener.onRewardVideoAdLoaded(new MMRewardVideoAd(new MMAdReward()));
        }
    }
}
