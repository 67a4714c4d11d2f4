package com.stripe.core.bbpos.hardware.dagger;

import com.stripe.core.bbpos.hardware.api.DeviceControllerWrapper;
import com.stripe.core.bbpos.hardware.emv.BbposKernelController;

import ha.a_2;

import app.di.providers.c_2;
import app.di.providers.d_2;
import app.di.providers.f_2;

public final class BbposEmvModule_ProvideBbposKernelController$bbpos_hardware_releaseFactory implements d_2<BbposKernelController> {
  private final a_2<DeviceControllerWrapper> deviceControllerProvider;

  public BbposEmvModule_ProvideBbposKernelController$bbpos_hardware_releaseFactory(
      a_2<DeviceControllerWrapper> deviceControllerProvider) {
    this.deviceControllerProvider = deviceControllerProvider;
  }

  public static BbposEmvModule_ProvideBbposKernelController$bbpos_hardware_releaseFactory create(
      a_2<DeviceControllerWrapper> deviceControllerProvider) {
    return new BbposEmvModule_ProvideBbposKernelController$bbpos_hardware_releaseFactory(deviceControllerProvider);
  }

  /**
   * This takes the provider wrapped by c_2.a, not a resolved DeviceControllerWrapper. So resolving
   * the controller is left to whatever receives it.
   */
  public static BbposKernelController provideBbposKernelController$bbpos_hardware_release(
      n9.a_2<DeviceControllerWrapper> deviceController) {
    return f_2.d(BbposEmvModule.INSTANCE.provideBbposKernelController$bbpos_hardware_release(deviceController));
  }

  @Override
  public BbposKernelController get() {
    // deviceControllerProvider.get() is never called here. Only the wrapped provider is passed on.
    return provideBbposKernelController$bbpos_hardware_release(c_2.a(deviceControllerProvider));
  }
}
