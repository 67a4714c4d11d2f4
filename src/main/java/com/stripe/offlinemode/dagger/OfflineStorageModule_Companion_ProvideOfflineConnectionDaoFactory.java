/*
 * Provides the OfflineConnectionDao by resolving an OfflineDatabase and handing it to the storage
 * module's companion, which returns the DAO. The static provideOfflineConnectionDao lets callers
 * skip the provider when they already hold a database.
 */
package com.stripe.offlinemode.dagger;

import com.stripe.offlinemode.storage.OfflineConnectionDao;
import com.stripe.offlinemode.storage.OfflineDatabase;

import javax.inject.Provider;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class OfflineStorageModule_Companion_ProvideOfflineConnectionDaoFactory implements Factory<OfflineConnectionDao> {
    private final Provider<OfflineDatabase> dbProvider;

    public OfflineStorageModule_Companion_ProvideOfflineConnectionDaoFactory(Provider<OfflineDatabase> provider) {
        this.dbProvider = provider;
    }

    public static OfflineStorageModule_Companion_ProvideOfflineConnectionDaoFactory create(Provider<OfflineDatabase> provider) {
        return new OfflineStorageModule_Companion_ProvideOfflineConnectionDaoFactory(provider);
    }

    public static OfflineConnectionDao provideOfflineConnectionDao(OfflineDatabase offlineDatabase) {
        // The DAO passes through checkNotNullFromProvides before it is returned, the same step the
        // other module-backed factories here use.
        OfflineConnectionDao provideOfflineConnectionDao = OfflineStorageModule.Companion.provideOfflineConnectionDao(offlineDatabase);
        Preconditions.checkNotNullFromProvides(provideOfflineConnectionDao);
        return provideOfflineConnectionDao;
    }

    @Override // javax.inject.Provider
    public OfflineConnectionDao get() {
        return provideOfflineConnectionDao(this.dbProvider.get());
    }
}
