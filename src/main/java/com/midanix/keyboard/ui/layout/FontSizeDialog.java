/*
 * Shows a font-size slider dialog over the keyboard's window and writes the chosen size to the app
 * config while the slider moves. The constructor parents the window to a given view's window
 * token, onCreate binds the layout and the listener, and setupDialog then places the thumb from
 * the stored size, mapping sizes 10 to 40 onto the slider's 0 to 100.
 */
package com.midanix.keyboard.ui.layout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.menny.android.velnenor.AnyApplication;

import girly.keyboard.by.ticktock.R;

public class FontSizeDialog extends Dialog {


    private SeekBar seekBar;
    private TextView tv_ok;
    private TextView tv_min;
    private TextView tv_max;

    final int minSize = 10;
    final int maxSize = 40;
    public static final int defaultSize = 25;
    int mMainColor = 0;


    /**
     * The view must already be attached to a window, since its token is the parent that the
     * attached-dialog window type needs.
     */
    public FontSizeDialog(Context context, View view) {
        super(context, R.style.MyDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.dimAmount = 0.5f;
        wmlp.token = view.getWindowToken();
        wmlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(wmlp);
        // Keeps the focusable dialog window from interacting with the input method.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fontsize);
        seekBar = (SeekBar) findViewById(R.id.seekbar_fontsize);
        tv_ok = (TextView) findViewById(R.id.seekbar_tv_ok);
        tv_min = (TextView) findViewById(R.id.seekbar_tv_min);
        tv_max = (TextView) findViewById(R.id.seekbar_tv_max);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Linear map from 0–100 to 10–40: progress 50 gives 30*50/100+10 = 25, and
                // progress 33 gives 19.9, which the cast below truncates to 19.
                float size = (maxSize - minSize) * progress / 100.0f + minSize;
                // Written on every change, including the programmatic setProgress in setupDialog,
                // because fromUser is not checked.
                AnyApplication.getConfig().setFontSize((int) size);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        if (tv_ok != null) {
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        setupDialog();
    }

    private void setupDialog() {
        tv_min.setText("Small");
        tv_max.setText("Large");
        // Inverse of the slider mapping: a stored size of 25 gives (25-10)/30*100 = 50; sizes at
        // or below 10 become 1, and SeekBar clamps anything above 100.
        float progress = ((AnyApplication.initDefaultSize() - (float) minSize) / (maxSize - minSize)) * 100;
        progress = progress > 0 ? progress : 1.0f;
        seekBar.setProgress((int)progress);
    }


}
