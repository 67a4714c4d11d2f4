package app.di.providers;

/**
 * Caches the first value without any locking.
 */
public final class ScopedProvider<T> implements ha.a_2<T> {
    private static final Object UNINITIALIZED = new Object();
    private volatile ha.a_2<T> provider;
    private volatile Object instance = UNINITIALIZED;

    private ScopedProvider(ha.a_2<T> provider) {
        this.provider = provider;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        Object result = instance;
        if (result == UNINITIALIZED) {
            ha.a_2<T> provider = this.provider;
            // A null provider means a value was already stored, so the field is read again.
            if (provider == null) {
                result = instance;
            } else {
                instance = result = provider.get();
                this.provider = null;
            }
        }
        return (T) result;
    }

    public static <P extends ha.a_2<T>, T> ha.a_2<T> provider(P provider) {
        // Either scoped kind is returned unwrapped so the value is not cached twice.
        if ((provider instanceof ScopedProvider) || (provider instanceof SynchronizedScopedProvider)) {
            return provider;
        }
        return new ScopedProvider<T>(Preconditions.checkNotNull(provider));
    }
}
