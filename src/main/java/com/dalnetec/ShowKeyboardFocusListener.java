/*
 * On each focus change, whether focus is gained or lost, asks the input method manager to show the
 * soft keyboard for the stored EditText.
 */
package com.dalnetec;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class ShowKeyboardFocusListener implements View.OnFocusChangeListener {
    
    private DCIActivity activity;
    private EditText editText;
    
    ShowKeyboardFocusListener(DCIActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }
    
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        InputMethodManager imm = (InputMethodManager) activity
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        // hasFocus is not checked, so the request is made in both directions; flag 0 asks for the
        // keyboard without SHOW_IMPLICIT or SHOW_FORCED.
        imm.showSoftInput(editText, 0);
    }
    
}
