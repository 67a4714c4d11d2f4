package com.stripe.offlinemode.storage;

import com.stripe.offlinemode.helpers.OfflineApiLevelChecker;

import ha.a_2;

import app.di.providers.d_2;

public final class ProxyOfflineRepository_Factory implements d_2<ProxyOfflineRepository> {
  private final a_2<OfflineApiLevelChecker> offlineApiLevelCheckerProvider;

  private final a_2<UnsupportedOfflineRepository> unsupportedOfflineRepositoryProvider;

  private final a_2<DefaultOfflineRepository> defaultOfflineRepositoryProvider;

  public ProxyOfflineRepository_Factory(
      a_2<OfflineApiLevelChecker> offlineApiLevelCheckerProvider,
      a_2<UnsupportedOfflineRepository> unsupportedOfflineRepositoryProvider,
      a_2<DefaultOfflineRepository> defaultOfflineRepositoryProvider) {
    this.offlineApiLevelCheckerProvider = offlineApiLevelCheckerProvider;
    this.unsupportedOfflineRepositoryProvider = unsupportedOfflineRepositoryProvider;
    this.defaultOfflineRepositoryProvider = defaultOfflineRepositoryProvider;
  }

  @Override
  public ProxyOfflineRepository get() {
    // The default repository is handed over as its provider, not resolved with get(). Building the
    // proxy therefore does not construct DefaultOfflineRepository or its eleven dependencies;
    // resolving it is left to ProxyOfflineRepository.
    return newInstance(offlineApiLevelCheckerProvider.get(), unsupportedOfflineRepositoryProvider.get(), defaultOfflineRepositoryProvider);
  }

  public static ProxyOfflineRepository_Factory create(
      a_2<OfflineApiLevelChecker> offlineApiLevelCheckerProvider,
      a_2<UnsupportedOfflineRepository> unsupportedOfflineRepositoryProvider,
      a_2<DefaultOfflineRepository> defaultOfflineRepositoryProvider) {
    return new ProxyOfflineRepository_Factory(offlineApiLevelCheckerProvider, unsupportedOfflineRepositoryProvider, defaultOfflineRepositoryProvider);
  }

  /**
   * Unlike the other two parameters, the third is a provider. Keep it that way or the deferred
   * construction above is lost.
   */
  public static ProxyOfflineRepository newInstance(
      OfflineApiLevelChecker offlineApiLevelChecker,
      UnsupportedOfflineRepository unsupportedOfflineRepository,
      a_2<DefaultOfflineRepository> defaultOfflineRepository) {
    return new ProxyOfflineRepository(offlineApiLevelChecker, unsupportedOfflineRepository, defaultOfflineRepository);
  }
}
