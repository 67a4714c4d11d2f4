/*
 * Produces OfflineConnectionCipher instances by pairing a javax.crypto Cipher with a java.security
 * Key. Both are resolved from providers on each get() call, and newInstance() builds a wrapper
 * from values already in hand.
 */
package com.stripe.offlinemode.cipher;

import javax.inject.Provider;

import java.security.Key;

import javax.crypto.Cipher;

import app.di.providers.Factory;

public final class OfflineConnectionCipher_Factory implements Factory<OfflineConnectionCipher> {
    private final Provider<Cipher> cipherProvider;
    private final Provider<Key> keyProvider;

    public OfflineConnectionCipher_Factory(Provider<Cipher> provider, Provider<Key> provider2) {
        this.cipherProvider = provider;
        this.keyProvider = provider2;
    }

    public static OfflineConnectionCipher_Factory create(Provider<Cipher> provider, Provider<Key> provider2) {
        return new OfflineConnectionCipher_Factory(provider, provider2);
    }

    public static OfflineConnectionCipher newInstance(Cipher cipher, Key key) {
        return new OfflineConnectionCipher(cipher, key);
    }

    @Override // javax.inject.Provider
    public OfflineConnectionCipher get() {
        // The Cipher is resolved before the Key, and each call makes a new wrapper around them.
        return newInstance(this.cipherProvider.get(), this.keyProvider.get());
    }
}
