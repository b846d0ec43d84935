package c.k.a;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's event bus: Otto's Bus under the short names its callers use (a = post, b = register,
 * c = unregister).
 */
public class d_2 extends Bus {

    public d_2(ThreadEnforcer enforcer) {
        super(enforcer);
    }

    public void a(Object event) {
        post(event);
    }

    public void b(Object object) {
        register(object);
    }

    public void c(Object object) {
        unregister(object);
    }
}
