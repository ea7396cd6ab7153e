package com.facebook;

/**
 * Stand-in for a batch of Graph API requests; the stand-in answers at once, so the timeout changes
 * nothing.
 */
public class GraphRequestBatch {
    private final GraphRequest[] requests;

    public GraphRequestBatch(GraphRequest... requests) {
        this.requests = requests;
    }

    public void setTimeout(int timeoutInMilliseconds) {
    }

    public void executeAsync() {
        for (GraphRequest request : requests) {
            // Each request is sent singly; the SDK sends the batch as one HTTP request.
            request.executeAsync();
        }
    }
}
