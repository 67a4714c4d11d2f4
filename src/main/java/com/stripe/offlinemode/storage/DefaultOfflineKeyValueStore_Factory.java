/*
 * Wraps a SharedPrefs provider in a factory for DefaultOfflineKeyValueStore, resolving the
 * preferences only when get() runs.
 */
package com.stripe.offlinemode.storage;

import com.stripe.core.storage.SharedPrefs;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class DefaultOfflineKeyValueStore_Factory implements Factory<DefaultOfflineKeyValueStore> {
  private final Provider<SharedPrefs> sharedPrefsProvider;

  public DefaultOfflineKeyValueStore_Factory(Provider<SharedPrefs> sharedPrefsProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  @Override
  public DefaultOfflineKeyValueStore get() {
    // A new store is constructed on each call; any sharing comes from the SharedPrefs provider.
    return newInstance(sharedPrefsProvider.get());
  }

  public static DefaultOfflineKeyValueStore_Factory create(
      Provider<SharedPrefs> sharedPrefsProvider) {
    return new DefaultOfflineKeyValueStore_Factory(sharedPrefsProvider);
  }

  public static DefaultOfflineKeyValueStore newInstance(SharedPrefs sharedPrefs) {
    return new DefaultOfflineKeyValueStore(sharedPrefs);
  }
}
