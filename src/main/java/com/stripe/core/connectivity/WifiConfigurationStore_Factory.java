/*
 * Supplies WifiConfigurationStore instances to the injection graph: the factory holds a Context
 * provider and, on each get, builds a new store from the Context it returns.
 */
package com.stripe.core.connectivity;

import android.content.Context;

import app.di.providers.Factory;

import javax.inject.Provider;

public final class WifiConfigurationStore_Factory implements Factory<WifiConfigurationStore> {
  private final Provider<Context> contextProvider;

  public WifiConfigurationStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static WifiConfigurationStore_Factory create(Provider<Context> contextProvider) {
    return new WifiConfigurationStore_Factory(contextProvider);
  }

  /**
   * Static path for building a store from a Context the caller already holds, without going
   * through the provider.
   */
  public static WifiConfigurationStore newInstance(Context context) {
    return new WifiConfigurationStore(context);
  }

  @Override public WifiConfigurationStore get() {
    return newInstance(contextProvider.get());
  }
}
