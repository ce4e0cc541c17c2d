package com.velnenor;

import android.inputmethodservice.InputMethodService;

/**
 * The keyboard's input-method service.
 */
public class VelneNor extends InputMethodService {
}
