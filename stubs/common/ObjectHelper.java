// Stand-in for the sign-in service's object helpers: null-safe equality and hashing.
package common;

import java.util.Arrays;

public final class ObjectHelper {
    private ObjectHelper() {
    }

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
