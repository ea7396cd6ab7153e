package com.ironsource.mediationsdk.model;

/**
 * Stand-in for IronSource's rewarded placement: its name, reward name and amount.
 */
public class Placement {
    /**
     * Read only by toString here; IronSource's class also offers getPlacementName.
     */
    private final String name;
    private final String rewardName;
    private final int rewardAmount;

    public Placement(String name, String rewardName, int rewardAmount) {
        this.name = name;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    @Override
    public String toString() {
        return "placement name: " + name + ", reward name: " + rewardName + ", reward amount: " + rewardAmount;
    }
}
