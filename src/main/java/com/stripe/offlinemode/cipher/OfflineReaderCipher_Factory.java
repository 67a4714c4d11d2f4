/*
 * Produces OfflineReaderCipher instances by resolving a Cipher provider and a Key provider on each
 * get() call and passing both, in that order, to the constructor.
 */
package com.stripe.offlinemode.cipher;

import javax.inject.Provider;

import java.security.Key;

import javax.crypto.Cipher;

import app.di.providers.Factory;

public final class OfflineReaderCipher_Factory implements Factory<OfflineReaderCipher> {
    private final Provider<Cipher> cipherProvider;
    private final Provider<Key> keyProvider;

    public OfflineReaderCipher_Factory(Provider<Cipher> provider, Provider<Key> provider2) {
        this.cipherProvider = provider;
        this.keyProvider = provider2;
    }

    public static OfflineReaderCipher_Factory create(Provider<Cipher> provider, Provider<Key> provider2) {
        return new OfflineReaderCipher_Factory(provider, provider2);
    }

    public static OfflineReaderCipher newInstance(Cipher cipher, Key key) {
        return new OfflineReaderCipher(cipher, key);
    }

    @Override // javax.inject.Provider
    public OfflineReaderCipher get() {
        // Nothing is cached, so repeated calls return distinct wrappers.
        return newInstance(this.cipherProvider.get(), this.keyProvider.get());
    }
}
