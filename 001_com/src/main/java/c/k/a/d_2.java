package c.k.a;

/**
 * Otto's event bus under the name the app's code uses.
 */
public class d_2 extends com.squareup.otto.Bus {
}
