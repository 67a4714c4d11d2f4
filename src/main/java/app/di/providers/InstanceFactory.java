/*
 * Provider and Lazy that returns one fixed object on every get. Because create rejects null, the
 * only instance holding null is the private NULL_INSTANCE.
 */
package app.di.providers;

public final class InstanceFactory<T> implements Factory<T>, dagger.Lazy<T> {

    /**
     * This instance cannot be made through create, since create rejects null.
     */
    private static final InstanceFactory<Object> NULL_INSTANCE = new InstanceFactory<Object>(null);

    private final T instance;

    private InstanceFactory(T instance) {
        this.instance = instance;
    }

    @Override
    public T get() {
        return instance;
    }

    /**
     * Creates a new {@link Factory} that always returns {@code instance}.
     */
    public static <T> Factory<T> create(T instance) {
        return new InstanceFactory<T>(Preconditions.checkNotNullWithMessage(instance, "instance cannot be null"));
    }

}
