/*
 * Shares one Otto event bus across the process, usable from any thread.
 */
package app.state;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class BusHolder {
    private static final Bus bus = new Bus(ThreadEnforcer.ANY);

    public static Bus getBus() {
        return bus;
    }
}
