/*
 * Placeholder provider for dependency cycles. It is created empty, handed out, and later bound
 * once to the real provider through setDelegate, and get throws IllegalStateException until that
 * binding happens.
 */
package app.di.providers;

public final class DelegateFactory<T> implements Factory<T> {

    private javax.inject.Provider<T> delegate;

    @Override
    public T get() {
        if (delegate == null) {
            throw new IllegalStateException();
        }
        return delegate.get();
    }

    public static <T> void setDelegate(javax.inject.Provider<T> delegateFactory, javax.inject.Provider<T> delegate) {
        Preconditions.checkNotNull(delegate);
        DelegateFactory<T> asDelegateFactory = (DelegateFactory<T>) delegateFactory;
        // A second binding is rejected. The cast above also requires delegateFactory to actually
        // be a DelegateFactory.
        if (asDelegateFactory.delegate != null) {
            throw new IllegalStateException();
        }
        asDelegateFactory.delegate = delegate;
    }
}
