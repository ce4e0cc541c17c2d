package com.velnenor.keyboards.views;

/**
 * The input-method service's key-action callbacks, handed to the views of its input view.
 */
public interface OnKeyboardActionListener {
}
