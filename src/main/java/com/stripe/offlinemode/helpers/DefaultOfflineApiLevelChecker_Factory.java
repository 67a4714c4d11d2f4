/*
 * Supplies DefaultOfflineApiLevelChecker instances through one shared factory; the checker needs
 * no dependencies, so get() simply constructs a new one.
 */
package com.stripe.offlinemode.helpers;

import app.di.providers.Factory;

public final class DefaultOfflineApiLevelChecker_Factory implements Factory<DefaultOfflineApiLevelChecker> {
  @Override
  public DefaultOfflineApiLevelChecker get() {
    return newInstance();
  }

  public static DefaultOfflineApiLevelChecker_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DefaultOfflineApiLevelChecker newInstance() {
    return new DefaultOfflineApiLevelChecker();
  }

  /**
   * The JVM initialises this holder on the first create() call, so the shared factory is made once
   * without locking.
   */
  private static final class InstanceHolder {
    private static final DefaultOfflineApiLevelChecker_Factory INSTANCE = new DefaultOfflineApiLevelChecker_Factory();
  }
}
