/*
 * Supplies a java.security Key that the storage module's companion obtains from an
 * OfflineAesKeyProvider. get() resolves the key provider, asks the companion for the Key and
 * passes the result through checkNotNullFromProvides before returning it.
 */
package com.stripe.offlinemode.dagger;

import com.stripe.offlinemode.cipher.OfflineAesKeyProvider;

import javax.inject.Provider;

import java.security.Key;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class OfflineStorageModule_Companion_ProvidesOfflineDbKeyFactory implements Factory<Key> {
    private final Provider<OfflineAesKeyProvider> offlineAesKeyProvider;

    public OfflineStorageModule_Companion_ProvidesOfflineDbKeyFactory(Provider<OfflineAesKeyProvider> provider) {
        this.offlineAesKeyProvider = provider;
    }

    public static OfflineStorageModule_Companion_ProvidesOfflineDbKeyFactory create(Provider<OfflineAesKeyProvider> provider) {
        return new OfflineStorageModule_Companion_ProvidesOfflineDbKeyFactory(provider);
    }

    public static Key providesOfflineDbKey(OfflineAesKeyProvider offlineAesKeyProvider) {
        // No Key is cached here, so whether repeated calls yield the same key material depends on
        // OfflineAesKeyProvider and the companion.
        Key providesOfflineDbKey = OfflineStorageModule.Companion.providesOfflineDbKey(offlineAesKeyProvider);
        Preconditions.checkNotNullFromProvides(providesOfflineDbKey);
        return providesOfflineDbKey;
    }

    @Override // javax.inject.Provider
    public Key get() {
        return providesOfflineDbKey(this.offlineAesKeyProvider.get());
    }
}
