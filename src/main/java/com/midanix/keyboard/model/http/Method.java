package com.midanix.keyboard.model.http;

/**
 * The HTTP methods HttpX sends.
 */
public enum Method {
    GET
}
