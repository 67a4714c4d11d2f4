/*
 * Builds an AudioRepository from an injected CoroutineDispatcher; create() wraps the dispatcher
 * provider, and newInstance() builds a repository from a dispatcher the caller already holds.
 */
package com.stripe.core.transaction;

import kotlinx.coroutines.CoroutineDispatcher;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class AudioRepository_Factory implements Factory<AudioRepository> {
    private final Provider<CoroutineDispatcher> ioProvider;

    public AudioRepository_Factory(Provider<CoroutineDispatcher> provider) {
        this.ioProvider = provider;
    }

    public static AudioRepository_Factory create(Provider<CoroutineDispatcher> provider) {
        return new AudioRepository_Factory(provider);
    }

    public static AudioRepository newInstance(CoroutineDispatcher coroutineDispatcher) {
        return new AudioRepository(coroutineDispatcher);
    }

    @Override // javax.inject.Provider
    public AudioRepository get() {
        // The dispatcher is looked up only here, at get time, and each call constructs a new
        // repository.
        return newInstance(this.ioProvider.get());
    }
}
