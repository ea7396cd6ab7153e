package com.vk.sdk.api;

/**
 * Stand-in for VK's error: a message, and the API's own error when the API refused a request.
 */
public class VKError {
    public String errorMessage;
    public VKError apiError;

    public VKError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
