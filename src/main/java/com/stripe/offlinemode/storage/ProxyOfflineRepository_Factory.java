/*
 * Builds ProxyOfflineRepository from an API level checker, a repository for the unsupported case
 * and a provider of the default repository. get() resolves the first two. The third is passed on
 * as the Provider itself, so the proxy holds the means to build DefaultOfflineRepository rather
 * than a built instance.
 */
package com.stripe.offlinemode.storage;

import com.stripe.offlinemode.helpers.OfflineApiLevelChecker;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class ProxyOfflineRepository_Factory implements Factory<ProxyOfflineRepository> {
  private final Provider<OfflineApiLevelChecker> offlineApiLevelCheckerProvider;

  private final Provider<UnsupportedOfflineRepository> unsupportedOfflineRepositoryProvider;

  private final Provider<DefaultOfflineRepository> defaultOfflineRepositoryProvider;

  public ProxyOfflineRepository_Factory(
      Provider<OfflineApiLevelChecker> offlineApiLevelCheckerProvider,
      Provider<UnsupportedOfflineRepository> unsupportedOfflineRepositoryProvider,
      Provider<DefaultOfflineRepository> defaultOfflineRepositoryProvider) {
    this.offlineApiLevelCheckerProvider = offlineApiLevelCheckerProvider;
    this.unsupportedOfflineRepositoryProvider = unsupportedOfflineRepositoryProvider;
    this.defaultOfflineRepositoryProvider = defaultOfflineRepositoryProvider;
  }

  @Override
  public ProxyOfflineRepository get() {
    // This call creates no DefaultOfflineRepository and none of its eleven dependencies. That
    // happens only if the proxy later calls get on the provider it was given.
    return newInstance(offlineApiLevelCheckerProvider.get(), unsupportedOfflineRepositoryProvider.get(), defaultOfflineRepositoryProvider);
  }

  public static ProxyOfflineRepository_Factory create(
      Provider<OfflineApiLevelChecker> offlineApiLevelCheckerProvider,
      Provider<UnsupportedOfflineRepository> unsupportedOfflineRepositoryProvider,
      Provider<DefaultOfflineRepository> defaultOfflineRepositoryProvider) {
    return new ProxyOfflineRepository_Factory(offlineApiLevelCheckerProvider, unsupportedOfflineRepositoryProvider, defaultOfflineRepositoryProvider);
  }

  /**
   * Unlike the other two parameters, the last one is a Provider, so direct callers must wrap the
   * default repository as well.
   */
  public static ProxyOfflineRepository newInstance(
      OfflineApiLevelChecker offlineApiLevelChecker,
      UnsupportedOfflineRepository unsupportedOfflineRepository,
      Provider<DefaultOfflineRepository> defaultOfflineRepository) {
    return new ProxyOfflineRepository(offlineApiLevelChecker, unsupportedOfflineRepository, defaultOfflineRepository);
  }
}
