/*
 * Supplies a BbposKernelController whose DeviceControllerWrapper dependency is handed over as a
 * dagger.Lazy rather than an instance. get wraps the wrapper's Provider with
 * SynchronizedScopedProvider.lazy, so building the controller does not itself resolve the wrapper;
 * resolution waits until the module's code calls get on the Lazy.
 */
package com.stripe.core.bbpos.hardware.dagger;

import com.stripe.core.bbpos.hardware.api.DeviceControllerWrapper;
import com.stripe.core.bbpos.hardware.emv.BbposKernelController;

import javax.inject.Provider;

import app.di.providers.SynchronizedScopedProvider;
import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class BbposEmvModule_ProvideBbposKernelController$bbpos_hardware_releaseFactory implements Factory<BbposKernelController> {
  private final Provider<DeviceControllerWrapper> deviceControllerProvider;

  public BbposEmvModule_ProvideBbposKernelController$bbpos_hardware_releaseFactory(
      Provider<DeviceControllerWrapper> deviceControllerProvider) {
    this.deviceControllerProvider = deviceControllerProvider;
  }

  public static BbposEmvModule_ProvideBbposKernelController$bbpos_hardware_releaseFactory create(
      Provider<DeviceControllerWrapper> deviceControllerProvider) {
    return new BbposEmvModule_ProvideBbposKernelController$bbpos_hardware_releaseFactory(deviceControllerProvider);
  }

  public static BbposKernelController provideBbposKernelController$bbpos_hardware_release(
      dagger.Lazy<DeviceControllerWrapper> deviceController) {
    return Preconditions.checkNotNullFromProvides(BbposEmvModule.INSTANCE.provideBbposKernelController$bbpos_hardware_release(deviceController));
  }

  @Override
  public BbposKernelController get() {
    // Each get call makes a new Lazy, so a wrapper cached by one Lazy is not reused through
    // another unless the Provider itself is scoped.
    return provideBbposKernelController$bbpos_hardware_release(SynchronizedScopedProvider.lazy(deviceControllerProvider));
  }
}
