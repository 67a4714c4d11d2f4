/*
 * Obtains the OfflineDatabase for an Android Context through the storage module's companion,
 * resolving the context provider on each get() call.
 */
package com.stripe.offlinemode.dagger;

import android.content.Context;

import com.stripe.offlinemode.storage.OfflineDatabase;

import javax.inject.Provider;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class OfflineStorageModule_Companion_ProvideOfflineDatabaseFactory implements Factory<OfflineDatabase> {
    private final Provider<Context> contextProvider;

    public OfflineStorageModule_Companion_ProvideOfflineDatabaseFactory(Provider<Context> provider) {
        this.contextProvider = provider;
    }

    public static OfflineStorageModule_Companion_ProvideOfflineDatabaseFactory create(Provider<Context> provider) {
        return new OfflineStorageModule_Companion_ProvideOfflineDatabaseFactory(provider);
    }

    public static OfflineDatabase provideOfflineDatabase(Context context) {
        // Each get() calls the companion again, so reuse of one database across calls has to come
        // from the companion itself or from a scoped binding around this factory.
        OfflineDatabase provideOfflineDatabase = OfflineStorageModule.Companion.provideOfflineDatabase(context);
        Preconditions.checkNotNullFromProvides(provideOfflineDatabase);
        return provideOfflineDatabase;
    }

    @Override // javax.inject.Provider
    public OfflineDatabase get() {
        return provideOfflineDatabase(this.contextProvider.get());
    }
}
