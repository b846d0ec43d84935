package app.state;

import c.k.a.d_2;
import com.squareup.otto.ThreadEnforcer;

/**
 * A single shared instance for the whole process, created when the class loads.
 */
public final class BusHolder {
    private static final d_2 bus = new d_2(ThreadEnforcer.ANY);

    public static d_2 getBus() {
        return bus;
    }
}
