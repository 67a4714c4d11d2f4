/*
 * Obtains the OfflinePaymentIntentRequestDao from an OfflineDatabase through the storage module's
 * companion. get() first resolves the database provider, then asks the companion for the DAO and
 * runs the result through checkNotNullFromProvides. Whether the DAO or the database is shared
 * across calls depends on how the database provider is bound.
 */
package com.stripe.offlinemode.dagger;

import com.stripe.offlinemode.storage.OfflineDatabase;
import com.stripe.offlinemode.storage.OfflinePaymentIntentRequestDao;

import javax.inject.Provider;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class OfflineStorageModule_Companion_OfflinePaymentIntentRequestDaoFactory implements Factory<OfflinePaymentIntentRequestDao> {
    private final Provider<OfflineDatabase> dbProvider;

    public OfflineStorageModule_Companion_OfflinePaymentIntentRequestDaoFactory(Provider<OfflineDatabase> provider) {
        this.dbProvider = provider;
    }

    public static OfflineStorageModule_Companion_OfflinePaymentIntentRequestDaoFactory create(Provider<OfflineDatabase> provider) {
        return new OfflineStorageModule_Companion_OfflinePaymentIntentRequestDaoFactory(provider);
    }

    public static OfflinePaymentIntentRequestDao offlinePaymentIntentRequestDao(OfflineDatabase offlineDatabase) {
        // The module's methods are reached through its Companion object, so no module instance is
        // needed.
        OfflinePaymentIntentRequestDao offlinePaymentIntentRequestDao = OfflineStorageModule.Companion.offlinePaymentIntentRequestDao(offlineDatabase);
        Preconditions.checkNotNullFromProvides(offlinePaymentIntentRequestDao);
        return offlinePaymentIntentRequestDao;
    }

    @Override // javax.inject.Provider
    public OfflinePaymentIntentRequestDao get() {
        return offlinePaymentIntentRequestDao(this.dbProvider.get());
    }
}
