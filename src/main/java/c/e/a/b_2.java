package c.e.a;

/**
 * The server folders a record can be filed in; the pulls list each one.
 */
public final class b_2 {

    public static final String[] a = {"active", "archived", "deleted"};
}
