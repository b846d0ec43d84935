package app.state;

import c.k.a.d_2;
import c.k.a.n;

/**
 * A single shared instance for the whole process, created when the class loads.
 */
public final class BusHolder {
    private static final d_2 bus = new d_2(n.a);

    public static d_2 getBus() {
        return bus;
    }
}
