/*
 * Assembles a DefaultOfflineEventHandler from eleven injected collaborators, among them a clock,
 * offline storage, a forwarding manager, a flow of network status updates and a health logger for
 * offline discrete scopes. The factory only holds providers, and nothing is resolved until get().
 * get() resolves all eleven in constructor order and builds a fresh handler each time. create()
 * and the constructor take the same eleven providers in the same order, and newInstance() accepts
 * values already resolved, in that order, for callers that wire dependencies by hand.
 */
package com.stripe.offlinemode;

import com.stripe.core.device.ActiveReaderConfigListener;
import com.stripe.core.logging.HealthLogger;
import com.stripe.core.time.Clock;
import com.stripe.offlinemode.forwarding.OfflineForwardingManager;
import com.stripe.offlinemode.helpers.OfflineApiLevelChecker;
import com.stripe.offlinemode.helpers.OfflineConfigHelper;
import com.stripe.offlinemode.storage.OfflineRepository;
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.offline.DiscreteScope;
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.offline.OfflineDomain;
import com.stripe.stripeterminal.external.models.NetworkStatus;
import com.stripe.stripeterminal.internal.common.api.PosInfoFactory;

import kotlinx.coroutines.CoroutineDispatcher;

import javax.inject.Provider;

import kotlinx.coroutines.flow.Flow;

import app.di.providers.Factory;

public final class DefaultOfflineEventHandler_Factory implements Factory<DefaultOfflineEventHandler> {
    /**
     * Holds the ActiveReaderConfigListener provider and is filled from the fifth constructor
     * argument.
     */
    private final Provider<ActiveReaderConfigListener> activeReaderConfigRepositoryProvider;
    private final Provider<Clock> clockProvider;
    private final Provider<CoroutineDispatcher> dispatcherProvider;
    private final Provider<OfflineApiLevelChecker> offlineApiLevelCheckerProvider;
    private final Provider<OfflineConfigHelper> offlineConfigHelperProvider;
    /**
     * Its four type arguments must match those of the eleventh constructor parameter exactly:
     * offline domain, its builder, discrete scope and its builder.
     */
    private final Provider<HealthLogger<OfflineDomain, OfflineDomain.Builder, DiscreteScope, DiscreteScope.Builder>> offlineDiscreteLoggerProvider;
    private final Provider<OfflineForwardingManager> offlineForwardingManagerProvider;
    private final Provider<OfflineIdGenerator> offlineIdGeneratorProvider;
    private final Provider<OfflineRepository> offlineRepositoryProvider;
    private final Provider<PosInfoFactory> posInfoFactoryProvider;
    /**
     * Provides the Flow of NetworkStatus itself, not a single status value; get() passes the
     * resolved Flow straight to the handler.
     */
    private final Provider<Flow<NetworkStatus>> stripeNetworkStatusFlowProvider;

    /**
     * Providers are matched by position, so the fourth argument becomes dispatcherProvider and the
     * tenth becomes stripeNetworkStatusFlowProvider. Every parameter has a distinct type, so a
     * call with the providers out of order fails to compile.
     */
    public DefaultOfflineEventHandler_Factory(Provider<Clock> provider, Provider<OfflineRepository> provider2, Provider<OfflineIdGenerator> provider3, Provider<CoroutineDispatcher> provider4, Provider<ActiveReaderConfigListener> provider5, Provider<OfflineApiLevelChecker> provider6, Provider<PosInfoFactory> provider7, Provider<OfflineForwardingManager> provider8, Provider<OfflineConfigHelper> provider9, Provider<Flow<NetworkStatus>> provider10, Provider<HealthLogger<OfflineDomain, OfflineDomain.Builder, DiscreteScope, DiscreteScope.Builder>> provider11) {
        this.clockProvider = provider;
        this.offlineRepositoryProvider = provider2;
        this.offlineIdGeneratorProvider = provider3;
        this.dispatcherProvider = provider4;
        this.activeReaderConfigRepositoryProvider = provider5;
        this.offlineApiLevelCheckerProvider = provider6;
        this.posInfoFactoryProvider = provider7;
        this.offlineForwardingManagerProvider = provider8;
        this.offlineConfigHelperProvider = provider9;
        this.stripeNetworkStatusFlowProvider = provider10;
        this.offlineDiscreteLoggerProvider = provider11;
    }

    public static DefaultOfflineEventHandler_Factory create(Provider<Clock> provider, Provider<OfflineRepository> provider2, Provider<OfflineIdGenerator> provider3, Provider<CoroutineDispatcher> provider4, Provider<ActiveReaderConfigListener> provider5, Provider<OfflineApiLevelChecker> provider6, Provider<PosInfoFactory> provider7, Provider<OfflineForwardingManager> provider8, Provider<OfflineConfigHelper> provider9, Provider<Flow<NetworkStatus>> provider10, Provider<HealthLogger<OfflineDomain, OfflineDomain.Builder, DiscreteScope, DiscreteScope.Builder>> provider11) {
        return new DefaultOfflineEventHandler_Factory(provider, provider2, provider3, provider4, provider5, provider6, provider7, provider8, provider9, provider10, provider11);
    }

    /**
     * Builds the handler directly from resolved dependencies in constructor order, and get()
     * delegates to it; it adds no checks of its own.
     */
    public static DefaultOfflineEventHandler newInstance(Clock clock, OfflineRepository offlineRepository, OfflineIdGenerator offlineIdGenerator, CoroutineDispatcher coroutineDispatcher, ActiveReaderConfigListener activeReaderConfigListener, OfflineApiLevelChecker offlineApiLevelChecker, PosInfoFactory posInfoFactory, OfflineForwardingManager offlineForwardingManager, OfflineConfigHelper offlineConfigHelper, Flow<NetworkStatus> flow, HealthLogger<OfflineDomain, OfflineDomain.Builder, DiscreteScope, DiscreteScope.Builder> offlineDiscreteLogger) {
        return new DefaultOfflineEventHandler(clock, offlineRepository, offlineIdGenerator, coroutineDispatcher, activeReaderConfigListener, offlineApiLevelChecker, posInfoFactory, offlineForwardingManager, offlineConfigHelper, flow, offlineDiscreteLogger);
    }

    @Override // javax.inject.Provider
    public DefaultOfflineEventHandler get() {
        // Every provider is resolved on each call, so each handler gets dependencies that are only
        // as shared as their own bindings make them.
        return newInstance(this.clockProvider.get(), this.offlineRepositoryProvider.get(), this.offlineIdGeneratorProvider.get(), this.dispatcherProvider.get(), this.activeReaderConfigRepositoryProvider.get(), this.offlineApiLevelCheckerProvider.get(), this.posInfoFactoryProvider.get(), this.offlineForwardingManagerProvider.get(), this.offlineConfigHelperProvider.get(), this.stripeNetworkStatusFlowProvider.get(), this.offlineDiscreteLoggerProvider.get());
    }
}
