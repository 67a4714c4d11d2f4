/*
 * Supplies the CoroutineDispatcher declared by the offline storage module's companion. With no
 * dependencies, the factory is one shared instance, and get() asks the companion again on each
 * call.
 */
package com.stripe.offlinemode.dagger;

import kotlinx.coroutines.CoroutineDispatcher;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class OfflineStorageModule_Companion_ProvideCoroutineDispatcherFactory implements Factory<CoroutineDispatcher> {

    /**
     * The JVM initializes this holder class once, on first access from create(), so INSTANCE is
     * made lazily and every create() call returns the same factory without explicit locking.
     */
    private static final class InstanceHolder {
        private static final OfflineStorageModule_Companion_ProvideCoroutineDispatcherFactory INSTANCE = new OfflineStorageModule_Companion_ProvideCoroutineDispatcherFactory();

        private InstanceHolder() {
        }
    }

    public static OfflineStorageModule_Companion_ProvideCoroutineDispatcherFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static CoroutineDispatcher provideCoroutineDispatcher() {
        CoroutineDispatcher provideCoroutineDispatcher = OfflineStorageModule.Companion.provideCoroutineDispatcher();
        Preconditions.checkNotNullFromProvides(provideCoroutineDispatcher);
        return provideCoroutineDispatcher;
    }

    @Override // javax.inject.Provider
    public CoroutineDispatcher get() {
        return provideCoroutineDispatcher();
    }
}
