/*
 * Builds ActiveReaderConfigRepository instances, which need no dependencies. One factory is shared
 * through InstanceHolder, whose field the JVM initializes on the first call to create; each get
 * still returns a new repository.
 */
package com.stripe.core.device;

import app.di.providers.Factory;

public final class ActiveReaderConfigRepository_Factory implements Factory<ActiveReaderConfigRepository> {
  @Override
  public ActiveReaderConfigRepository get() {
    return newInstance();
  }

  public static ActiveReaderConfigRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ActiveReaderConfigRepository newInstance() {
    return new ActiveReaderConfigRepository();
  }

  private static final class InstanceHolder {
    private static final ActiveReaderConfigRepository_Factory INSTANCE = new ActiveReaderConfigRepository_Factory();
  }
}
