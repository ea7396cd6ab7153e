package com.vk.sdk.api;

/**
 * Stand-in for VK's API method groups: users.
 */
public class VKApi {
    public static Users users() {
        return new Users();
    }

    public static class Users {
        public VKRequest get(VKParameters parameters) {
            return new VKRequest("users.get", parameters);
        }
    }
}
