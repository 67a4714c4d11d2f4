package app.di.providers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Collections presized for a known element count. */
final class Containers {
    private Containers() {}

    static <T> List<T> newArrayList(int size) {
        return new ArrayList<T>(size);
    }

    /** Sized so that expectedSize elements fit under the default load factor without a rehash. */
    static <T> HashSet<T> newHashSet(int expectedSize) {
        return new HashSet<T>(expectedSize < 3 ? expectedSize + 1 : expectedSize < (1 << 30) ? (int) (expectedSize / 0.75f + 1.0f) : Integer.MAX_VALUE);
    }
}
