/*
 * Fires on the java.util.Timer thread every second and forwards to the owner's postTick.
 */
package app.timer;

import java.util.TimerTask;

class TickTask extends TimerTask {

    final PersistentTimer owner;

    TickTask(PersistentTimer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.postTick();
    }
}
