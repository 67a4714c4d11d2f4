/*
 * Provider subtype implemented by DelegateFactory, InstanceFactory and SetFactory in this package.
 */
package app.di.providers;

public interface Factory<T> extends javax.inject.Provider<T> {
}
