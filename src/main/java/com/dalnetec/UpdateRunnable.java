/*
 * Runnable that, when run, tells its MainHeader owner to refresh the header.
 */
package com.dalnetec;

final class UpdateRunnable implements Runnable {
    private MainHeader owner;
    
    UpdateRunnable(MainHeader owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        this.owner.refreshHeader();
    }
}
