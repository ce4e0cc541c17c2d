package com.velnenor;

/**
 * Tells the input-method service that an in-keyboard panel finished showing or hiding.
 */
public interface Callback {
    void onComplete(boolean shown);
}
