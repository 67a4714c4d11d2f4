/*
 * Supplies a BluetoothLeScanner by resolving a BluetoothAdapter and passing it to the discovery
 * module's provider method.
 */
package com.stripe.core.bbpos.hardware.dagger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class BbposDiscoveryModule_ProvideBluetoothLeScannerFactory implements Factory<BluetoothLeScanner> {
  private final Provider<BluetoothAdapter> adapterProvider;

  public BbposDiscoveryModule_ProvideBluetoothLeScannerFactory(
      Provider<BluetoothAdapter> adapterProvider) {
    this.adapterProvider = adapterProvider;
  }

  public static BbposDiscoveryModule_ProvideBluetoothLeScannerFactory create(
      Provider<BluetoothAdapter> adapterProvider) {
    return new BbposDiscoveryModule_ProvideBluetoothLeScannerFactory(adapterProvider);
  }

  /**
   * Unlike the other provide methods shown, the module's result is returned without a null check,
   * so if the module returns null, that null reaches the caller.
   */
  public static BluetoothLeScanner provideBluetoothLeScanner(BluetoothAdapter adapter) {
    return BbposDiscoveryModule.INSTANCE.provideBluetoothLeScanner(adapter);
  }

  @Override
  public BluetoothLeScanner get() {
    // Resolves the adapter on every call; no scanner is cached here.
    return provideBluetoothLeScanner(adapterProvider.get());
  }
}
