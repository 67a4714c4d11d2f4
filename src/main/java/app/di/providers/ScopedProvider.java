/*
 * Memoizing provider. The first get calls the wrapped provider and caches the result, and later
 * calls return the cached object. Unlike SynchronizedScopedProvider, it takes no lock and has no
 * reentrancy check.
 */
package app.di.providers;

public final class ScopedProvider<T> implements javax.inject.Provider<T> {
    private static final Object UNINITIALIZED = new Object();
    private volatile javax.inject.Provider<T> provider;
    private volatile Object instance = UNINITIALIZED;

    private ScopedProvider(javax.inject.Provider<T> provider) {
        this.provider = provider;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        Object result = instance;
        if (result == UNINITIALIZED) {
            javax.inject.Provider<T> provider = this.provider;
            // A null provider means an earlier call already stored a result, so the field is read
            // again.
            if (provider == null) {
                result = instance;
            } else {
                instance = result = provider.get();
                // Clearing the provider releases it and marks the instance as set. If provider.get
                // throws, both fields stay as they were and the next get tries again.
                this.provider = null;
            }
        }
        return (T) result;
    }

    public static <P extends javax.inject.Provider<T>, T> javax.inject.Provider<T> provider(P provider) {
        // Providers that are already scoped are returned as they are, so results are never cached
        // twice.
        if ((provider instanceof ScopedProvider) || (provider instanceof SynchronizedScopedProvider)) {
            return provider;
        }
        return new ScopedProvider<T>(Preconditions.checkNotNull(provider));
    }
}
