/*
 * Supplies a UsbManager by resolving a Context on each get call and handing it to the discovery
 * module's provider method, whose result is checked for null before return.
 */
package com.stripe.core.bbpos.hardware.dagger;

import android.content.Context;
import android.hardware.usb.UsbManager;

import javax.inject.Provider;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class BbposDiscoveryModule_ProvideUsbManagerFactory implements Factory<UsbManager> {
  private final Provider<Context> contextProvider;

  public BbposDiscoveryModule_ProvideUsbManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static BbposDiscoveryModule_ProvideUsbManagerFactory create(
      Provider<Context> contextProvider) {
    return new BbposDiscoveryModule_ProvideUsbManagerFactory(contextProvider);
  }

  /**
   * Static path for callers that already hold a Context; unlike the scanner provider, a null
   * result is rejected here.
   */
  public static UsbManager provideUsbManager(Context context) {
    return Preconditions.checkNotNullFromProvides(BbposDiscoveryModule.INSTANCE.provideUsbManager(context));
  }

  @Override
  public UsbManager get() {
    return provideUsbManager(contextProvider.get());
  }
}
