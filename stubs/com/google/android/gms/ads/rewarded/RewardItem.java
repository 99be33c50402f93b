// Stand-in for the Mobile Ads SDK's RewardItem.
package com.google.android.gms.ads.rewarded;

/**
 * The SDK's RewardItem is an interface.
 */
public class RewardItem {
    private final int amount;
    private final String type;

    RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
