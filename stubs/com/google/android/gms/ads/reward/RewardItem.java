// Stand-in for Google Mobile Ads' RewardItem (legacy API): the reward of a watched video; the stand-in ads never give one.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
