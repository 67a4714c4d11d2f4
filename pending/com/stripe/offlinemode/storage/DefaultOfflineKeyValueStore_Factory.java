package com.stripe.offlinemode.storage;

import com.stripe.core.storage.SharedPrefs;

import ha.a_2;

import app.di.providers.d_2;

public final class DefaultOfflineKeyValueStore_Factory implements d_2<DefaultOfflineKeyValueStore> {
  private final a_2<SharedPrefs> sharedPrefsProvider;

  public DefaultOfflineKeyValueStore_Factory(a_2<SharedPrefs> sharedPrefsProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  @Override
  public DefaultOfflineKeyValueStore get() {
    // SharedPrefs is fetched on every get(), so each store returned wraps whatever the provider
    // yields at that moment.
    return newInstance(sharedPrefsProvider.get());
  }

  public static DefaultOfflineKeyValueStore_Factory create(
      a_2<SharedPrefs> sharedPrefsProvider) {
    return new DefaultOfflineKeyValueStore_Factory(sharedPrefsProvider);
  }

  public static DefaultOfflineKeyValueStore newInstance(SharedPrefs sharedPrefs) {
    return new DefaultOfflineKeyValueStore(sharedPrefs);
  }
}
