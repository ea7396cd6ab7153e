package com.facebook;

/**
 * Stand-in for the Graph API's request methods.
 */
public enum HttpMethod {
    GET, POST, DELETE
}
