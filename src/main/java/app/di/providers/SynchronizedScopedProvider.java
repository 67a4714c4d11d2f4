/*
 * Thread-safe memoizing provider and Lazy. The first get runs the wrapped provider under a lock
 * and caches the result, and later calls read the volatile field without locking. Double-checked
 * locking ensures that only one successful provider.get result is cached. reentrantCheck catches a
 * provider that re-enters get through a cycle and yields a different object.
 */
package app.di.providers;

public final class SynchronizedScopedProvider<T> implements javax.inject.Provider<T>, dagger.Lazy<T> {
    private static final Object UNINITIALIZED = new Object();
    private volatile javax.inject.Provider<T> provider;
    private volatile Object instance = UNINITIALIZED;

    private SynchronizedScopedProvider(javax.inject.Provider<T> provider) {
        this.provider = provider;
    }

    @SuppressWarnings("unchecked") // cast only happens when result comes from the provider
    @Override
    public T get() {
        Object result = instance;
        // Fast path: once a value is stored, it is returned without taking the lock.
        if (result == UNINITIALIZED) {
            synchronized (this) {
                // The field is read again inside the lock because another thread may have stored a
                // value while this one waited.
                result = instance;
                if (result == UNINITIALIZED) {
                    // The lock is reentrant, so provider.get may call back into this get on the
                    // same thread and store a value. For example, the inner call stores A and the
                    // outer call then gets B, which throws, while getting A again passes.
                    instance = result = reentrantCheck(instance, provider.get());
                    // The provider is dropped after caching. If provider.get throws, instance
                    // stays UNINITIALIZED and the provider is kept, so a later get retries.
                    provider = null;
                }
            }
        }
        return (T) result;
    }

    /**
     * Inputs that are not Lazy go through a null check and then get wrapped.
     */
    public static <P extends javax.inject.Provider<T>, T> dagger.Lazy<T> lazy(P provider) {
        // Inputs already of type dagger.Lazy are returned as they are, without wrapping.
        if (provider instanceof dagger.Lazy) {
            return (dagger.Lazy<T>) provider;
        }
        return new SynchronizedScopedProvider<T>(Preconditions.checkNotNull(provider));
    }

    /**
     * Wraps the given provider such that singleton scoping is applied.
     */
    public static <P extends javax.inject.Provider<T>, T> javax.inject.Provider<T> provider(P provider) {
        // The null check comes first, so null fails here. A ScopedProvider passed in is still
        // wrapped, unlike ScopedProvider.provider, which returns both scoped types unchanged.
        Preconditions.checkNotNull(provider);
        if (provider instanceof SynchronizedScopedProvider) {
            return provider;
        }
        return new SynchronizedScopedProvider<T>(provider);
    }

    /**
     * Returns newInstance when nothing was stored yet, or when recursion stored the very same
     * object.
     */
    private static Object reentrantCheck(Object instance, Object newInstance) {
        boolean isInitialized = instance != UNINITIALIZED;
        if (isInitialized && instance != newInstance) {
            throw new IllegalStateException(
                    "Scoped provider was invoked recursively returning "
                            + "different results: "
                            + instance
                            + " & "
                            + newInstance
                            + ". This is likely due to a "
                            + "circular dependency.");
        }
        return newInstance;
    }
}
