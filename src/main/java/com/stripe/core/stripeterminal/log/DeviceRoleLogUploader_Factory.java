/*
 * Builds a new DeviceRoleLogUploader on each get() from a device UUID string, a role string and a
 * ClientLoggerApi. Each input is resolved from its provider at call time and passed to the
 * constructor through newInstance.
 */
package com.stripe.core.stripeterminal.log;

import com.stripe.proto.terminal.clientlogger.pub.api.ClientLoggerApi;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class DeviceRoleLogUploader_Factory implements Factory<DeviceRoleLogUploader> {
  private final Provider<String> deviceUuidProvider;

  /**
   * Same type as deviceUuidProvider, so only argument position tells them apart; swapping the two
   * in create() or the constructor still compiles but mixes up the values.
   */
  private final Provider<String> roleProvider;

  private final Provider<ClientLoggerApi> clientLoggerApiProvider;

  public DeviceRoleLogUploader_Factory(Provider<String> deviceUuidProvider,
      Provider<String> roleProvider,
      Provider<ClientLoggerApi> clientLoggerApiProvider) {
    this.deviceUuidProvider = deviceUuidProvider;
    this.roleProvider = roleProvider;
    this.clientLoggerApiProvider = clientLoggerApiProvider;
  }

  @Override
  public DeviceRoleLogUploader get() {
    // Providers are queried left to right: UUID first, then role, then the API.
    return newInstance(deviceUuidProvider.get(), roleProvider.get(), clientLoggerApiProvider.get());
  }

  public static DeviceRoleLogUploader_Factory create(
      Provider<String> deviceUuidProvider, Provider<String> roleProvider,
      Provider<ClientLoggerApi> clientLoggerApiProvider) {
    return new DeviceRoleLogUploader_Factory(deviceUuidProvider, roleProvider, clientLoggerApiProvider);
  }

  public static DeviceRoleLogUploader newInstance(String deviceUuid, String role,
      ClientLoggerApi clientLoggerApi) {
    return new DeviceRoleLogUploader(deviceUuid, role, clientLoggerApi);
  }
}
