package com.velnenor.ime;

import com.velnenor.keyboards.views.OnKeyboardActionListener;

/**
 * A view of the input view that the service hands its key-action listener to.
 */
public interface InputViewActionsProvider {
    void setOnKeyboardActionListener(OnKeyboardActionListener onKeyboardActionListener);
}
