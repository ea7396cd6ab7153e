package io.branch.referral;

/**
 * Stand-in for Branch's SDK entry point: only its link listener is used.
 */
public class Branch {
    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }
}
