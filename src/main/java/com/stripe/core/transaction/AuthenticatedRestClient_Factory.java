/*
 * Builds an AuthenticatedRestClient from a base RestClient, a UserAgent provider and a
 * TransactionRepository. get() resolves the rest client and the repository at once but hands over
 * the UserAgent provider itself, so the client decides when to fetch the user agent.
 */
package com.stripe.core.transaction;

import com.stripe.core.restclient.RestClient;
import com.stripe.proto.model.rest.UserAgent;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class AuthenticatedRestClient_Factory implements Factory<AuthenticatedRestClient> {
    private final Provider<RestClient> baseRestClientProvider;
    private final Provider<TransactionRepository> transactionRepositoryProvider;
    private final Provider<UserAgent> userAgentProvider;

    /**
     * Arguments are positional: rest client, then user agent, then transaction repository, which
     * is not the order the fields are declared in.
     */
    public AuthenticatedRestClient_Factory(Provider<RestClient> provider, Provider<UserAgent> provider2, Provider<TransactionRepository> provider3) {
        this.baseRestClientProvider = provider;
        this.userAgentProvider = provider2;
        this.transactionRepositoryProvider = provider3;
    }

    public static AuthenticatedRestClient_Factory create(Provider<RestClient> provider, Provider<UserAgent> provider2, Provider<TransactionRepository> provider3) {
        return new AuthenticatedRestClient_Factory(provider, provider2, provider3);
    }

    public static AuthenticatedRestClient newInstance(RestClient restClient, Provider<UserAgent> provider, TransactionRepository transactionRepository) {
        return new AuthenticatedRestClient(restClient, provider, transactionRepository);
    }

    @Override // javax.inject.Provider
    public AuthenticatedRestClient get() {
        // Each call yields a new client; userAgentProvider goes in unresolved, unlike the other
        // two providers.
        return newInstance(this.baseRestClientProvider.get(), this.userAgentProvider, this.transactionRepositoryProvider.get());
    }
}
