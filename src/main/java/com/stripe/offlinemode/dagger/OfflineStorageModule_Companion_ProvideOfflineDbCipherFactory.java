/*
 * Yields a javax.crypto Cipher that the storage module's companion builds from an
 * OfflineCipherProvider. get() resolves that provider and passes the companion's result through
 * checkNotNullFromProvides.
 */
package com.stripe.offlinemode.dagger;

import com.stripe.offlinemode.cipher.OfflineCipherProvider;

import javax.inject.Provider;

import javax.crypto.Cipher;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class OfflineStorageModule_Companion_ProvideOfflineDbCipherFactory implements Factory<Cipher> {
    /**
     * Resolved in get() to the OfflineCipherProvider instance handed to the companion.
     */
    private final Provider<OfflineCipherProvider> offlineCipherProvider;

    public OfflineStorageModule_Companion_ProvideOfflineDbCipherFactory(Provider<OfflineCipherProvider> provider) {
        this.offlineCipherProvider = provider;
    }

    public static OfflineStorageModule_Companion_ProvideOfflineDbCipherFactory create(Provider<OfflineCipherProvider> provider) {
        return new OfflineStorageModule_Companion_ProvideOfflineDbCipherFactory(provider);
    }

    public static Cipher provideOfflineDbCipher(OfflineCipherProvider offlineCipherProvider) {
        // A Cipher carries mutable mode and state. This factory keeps no previous result and asks
        // the companion again on every call.
        Cipher provideOfflineDbCipher = OfflineStorageModule.Companion.provideOfflineDbCipher(offlineCipherProvider);
        Preconditions.checkNotNullFromProvides(provideOfflineDbCipher);
        return provideOfflineDbCipher;
    }

    @Override // javax.inject.Provider
    public Cipher get() {
        return provideOfflineDbCipher(this.offlineCipherProvider.get());
    }
}
