package com.google.android.gms.ads.reward;

/** Stand-in for AdMob's RewardItem: the type and amount a watched ad rewards (not the real SDK). */
public class RewardItem {
    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
