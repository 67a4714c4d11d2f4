/*
 * Builds DefaultOfflineConfigHelper objects for the injection framework from three providers: the
 * settings repository, the offline repository and the offline listener proxy. The constructor and
 * create() only store the providers, so nothing is resolved until get(). get() pulls one value
 * from each provider and passes them to newInstance in constructor order. newInstance can also be
 * called directly with ready objects, bypassing the providers.
 */
package com.stripe.offlinemode.helpers;

import com.stripe.core.transaction.SettingsRepository;
import com.stripe.offlinemode.storage.OfflineRepository;
import com.stripe.stripeterminal.internal.common.callable.ProxyOfflineListener;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class DefaultOfflineConfigHelper_Factory implements Factory<DefaultOfflineConfigHelper> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<OfflineRepository> offlineRepositoryProvider;

  private final Provider<ProxyOfflineListener> proxyOfflineListenerProvider;

  public DefaultOfflineConfigHelper_Factory(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<OfflineRepository> offlineRepositoryProvider,
      Provider<ProxyOfflineListener> proxyOfflineListenerProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.offlineRepositoryProvider = offlineRepositoryProvider;
    this.proxyOfflineListenerProvider = proxyOfflineListenerProvider;
  }

  @Override
  public DefaultOfflineConfigHelper get() {
    // Every call asks each provider again, so whether helpers share dependencies depends on how
    // those providers are scoped. An exception from any provider escapes before the helper is
    // built.
    return newInstance(settingsRepositoryProvider.get(), offlineRepositoryProvider.get(), proxyOfflineListenerProvider.get());
  }

  public static DefaultOfflineConfigHelper_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<OfflineRepository> offlineRepositoryProvider,
      Provider<ProxyOfflineListener> proxyOfflineListenerProvider) {
    return new DefaultOfflineConfigHelper_Factory(settingsRepositoryProvider, offlineRepositoryProvider, proxyOfflineListenerProvider);
  }

  public static DefaultOfflineConfigHelper newInstance(
      SettingsRepository settingsRepository, OfflineRepository offlineRepository,
      ProxyOfflineListener proxyOfflineListener) {
    return new DefaultOfflineConfigHelper(settingsRepository, offlineRepository, proxyOfflineListener);
  }
}
