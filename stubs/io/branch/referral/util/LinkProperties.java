package io.branch.referral.util;

/**
 * Stand-in for Branch's link properties: the channel and the feature.
 */
public class LinkProperties {
    private String channel;
    private String feature;

    public LinkProperties setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public LinkProperties setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    @Override
    public String toString() {
        return "channel=" + channel + ", feature=" + feature;
    }
}
