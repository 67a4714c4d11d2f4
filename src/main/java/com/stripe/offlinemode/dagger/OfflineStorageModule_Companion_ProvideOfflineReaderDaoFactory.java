/*
 * Provides the OfflineReaderDao by resolving an OfflineDatabase and passing it to the storage
 * module's companion. The returned DAO goes through checkNotNullFromProvides before get() or the
 * static method hands it out.
 */
package com.stripe.offlinemode.dagger;

import com.stripe.offlinemode.storage.OfflineDatabase;
import com.stripe.offlinemode.storage.OfflineReaderDao;

import javax.inject.Provider;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class OfflineStorageModule_Companion_ProvideOfflineReaderDaoFactory implements Factory<OfflineReaderDao> {
    private final Provider<OfflineDatabase> dbProvider;

    public OfflineStorageModule_Companion_ProvideOfflineReaderDaoFactory(Provider<OfflineDatabase> provider) {
        this.dbProvider = provider;
    }

    public static OfflineStorageModule_Companion_ProvideOfflineReaderDaoFactory create(Provider<OfflineDatabase> provider) {
        return new OfflineStorageModule_Companion_ProvideOfflineReaderDaoFactory(provider);
    }

    public static OfflineReaderDao provideOfflineReaderDao(OfflineDatabase offlineDatabase) {
        // The DAO comes from whatever database the provider yields, so its lifetime follows that
        // database binding, not this factory.
        OfflineReaderDao provideOfflineReaderDao = OfflineStorageModule.Companion.provideOfflineReaderDao(offlineDatabase);
        Preconditions.checkNotNullFromProvides(provideOfflineReaderDao);
        return provideOfflineReaderDao;
    }

    @Override // javax.inject.Provider
    public OfflineReaderDao get() {
        return provideOfflineReaderDao(this.dbProvider.get());
    }
}
