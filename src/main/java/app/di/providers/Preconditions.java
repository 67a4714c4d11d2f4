/*
 * Static null checks used by the provider classes. The checkNotNull variants return their argument
 * so they can wrap an expression inline, and they throw NullPointerException with no message, a
 * caller's message, or a fixed @Provides message.
 */
package app.di.providers;

public final class Preconditions {
    /**
     * This check throws IllegalStateException naming the key's canonical class name, rather than
     * NullPointerException.
     */
    public static <T> void checkBound(T delegate, Class<T> key) {
        if (delegate == null) {
            throw new IllegalStateException(key.getCanonicalName() + " must be set");
        }
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNullWithMessage(T reference, String errorMessageString) {
        if (reference == null) {
            throw new NullPointerException(errorMessageString);
        }
        return reference;
    }

    public static <T> T checkNotNullFromProvides(T reference) {
        if (reference == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return reference;
    }
}
