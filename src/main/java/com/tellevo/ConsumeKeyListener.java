/*
 * Dialog key listener that reports every key event as handled, so a dialog using it ignores all
 * keys, Back included, and stays open.
 */
package com.tellevo;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ConsumeKeyListener implements DialogInterface.OnKeyListener {
    final IntroduceWebViewActivity.JsChromeClient owner;
    ConsumeKeyListener(IntroduceWebViewActivity.JsChromeClient owner){
        this.owner=owner;
    }
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
