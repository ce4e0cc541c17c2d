package com.midanix.keyboard.model.http;

import java.util.LinkedHashMap;

/**
 * Query parameters of an HttpX request, kept in the order they are put; values go out as given.
 */
public class Params extends LinkedHashMap<String, String> {
}
