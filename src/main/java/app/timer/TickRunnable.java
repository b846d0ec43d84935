/*
 * Runs on the Handler's thread and posts the owner's current tick event to its bus.
 */
package app.timer;

class TickRunnable implements Runnable {

    final PersistentTimer owner;

    TickRunnable(PersistentTimer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.bus.post(owner.produceTickEvent());
    }
}
