package com.stripe.core.bbpos.hardware.dagger;

import android.content.Context;
import android.hardware.usb.UsbManager;

import ha.a_2;

import app.di.providers.d_2;
import app.di.providers.f_2;

public final class BbposDiscoveryModule_ProvideUsbManagerFactory implements d_2<UsbManager> {
  private final a_2<Context> contextProvider;

  /**
   * Only the provider is kept. The Context itself is fetched on each get(), never stored here.
   */
  public BbposDiscoveryModule_ProvideUsbManagerFactory(a_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static BbposDiscoveryModule_ProvideUsbManagerFactory create(
      a_2<Context> contextProvider) {
    return new BbposDiscoveryModule_ProvideUsbManagerFactory(contextProvider);
  }

  /**
   * The value from the module goes through f_2.d before it is returned.
   */
  public static UsbManager provideUsbManager(Context context) {
    return f_2.d(BbposDiscoveryModule.INSTANCE.provideUsbManager(context));
  }

  @Override
  public UsbManager get() {
    return provideUsbManager(contextProvider.get());
  }
}
