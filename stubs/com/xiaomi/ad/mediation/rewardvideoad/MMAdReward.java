/* Stand-in for the Xiaomi ad mediation's reward, handed to onAdReward (see MMRewardVideoAd). */
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
}
