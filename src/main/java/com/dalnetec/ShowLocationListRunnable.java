/*
 * Runnable that shows MainHeader's locationPopup when run, catching the BadTokenException Android
 * throws when the window's token is no longer valid.
 */
package com.dalnetec;

import android.view.WindowManager;

/**
 * Shows the location popup later and tolerates a window that is no longer valid.
 */
final class ShowLocationListRunnable implements Runnable {
    private MainHeader owner;
    
    ShowLocationListRunnable(MainHeader owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        try {
            // locationPopup is read when run executes, not when the runnable is built.
            this.owner.locationPopup.show();
        }
        catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }
}
