/*
 * Produces OfflinePaymentIntentRequestCipher instances from a javax.crypto Cipher and a
 * java.security Key. get() resolves both providers anew each time, and create() only stores the
 * two providers for later resolution.
 */
package com.stripe.offlinemode.cipher;

import javax.inject.Provider;

import java.security.Key;

import javax.crypto.Cipher;

import app.di.providers.Factory;

public final class OfflinePaymentIntentRequestCipher_Factory implements Factory<OfflinePaymentIntentRequestCipher> {
    private final Provider<Cipher> cipherProvider;
    private final Provider<Key> keyProvider;

    public OfflinePaymentIntentRequestCipher_Factory(Provider<Cipher> provider, Provider<Key> provider2) {
        this.cipherProvider = provider;
        this.keyProvider = provider2;
    }

    public static OfflinePaymentIntentRequestCipher_Factory create(Provider<Cipher> provider, Provider<Key> provider2) {
        return new OfflinePaymentIntentRequestCipher_Factory(provider, provider2);
    }

    public static OfflinePaymentIntentRequestCipher newInstance(Cipher cipher, Key key) {
        // Used by get() and usable on its own when the Cipher and Key are already resolved;
        // nothing is checked for null here.
        return new OfflinePaymentIntentRequestCipher(cipher, key);
    }

    @Override // javax.inject.Provider
    public OfflinePaymentIntentRequestCipher get() {
        return newInstance(this.cipherProvider.get(), this.keyProvider.get());
    }
}
