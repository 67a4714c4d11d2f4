package com.stripe.core.stripeterminal.log;

import com.stripe.proto.terminal.clientlogger.pub.api.ClientLoggerApi;

import ha.a_2;

import app.di.providers.d_2;

public final class DeviceRoleLogUploader_Factory implements d_2<DeviceRoleLogUploader> {
  private final a_2<String> deviceUuidProvider;

  private final a_2<String> roleProvider;

  private final a_2<ClientLoggerApi> clientLoggerApiProvider;

  /**
   * Both string providers have the same type, so swapping deviceUuid and role at a call site
   * compiles cleanly and silently mixes up the values.
   */
  public DeviceRoleLogUploader_Factory(a_2<String> deviceUuidProvider,
      a_2<String> roleProvider,
      a_2<ClientLoggerApi> clientLoggerApiProvider) {
    this.deviceUuidProvider = deviceUuidProvider;
    this.roleProvider = roleProvider;
    this.clientLoggerApiProvider = clientLoggerApiProvider;
  }

  @Override
  public DeviceRoleLogUploader get() {
    // All three providers are asked on every get(), so each call builds a new uploader.
    return newInstance(deviceUuidProvider.get(), roleProvider.get(), clientLoggerApiProvider.get());
  }

  public static DeviceRoleLogUploader_Factory create(
      a_2<String> deviceUuidProvider, a_2<String> roleProvider,
      a_2<ClientLoggerApi> clientLoggerApiProvider) {
    return new DeviceRoleLogUploader_Factory(deviceUuidProvider, roleProvider, clientLoggerApiProvider);
  }

  public static DeviceRoleLogUploader newInstance(String deviceUuid, String role,
      ClientLoggerApi clientLoggerApi) {
    return new DeviceRoleLogUploader(deviceUuid, role, clientLoggerApi);
  }
}
