/*
 * Supplies a TraceManager from CoreLogModule.INSTANCE.provideTraceManager through one shared
 * factory with no fields, whose get() forwards to the static provideTraceManager.
 */
package com.stripe.core.stripeterminal.log.dagger;

import com.stripe.core.stripeterminal.log.TraceManager;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class CoreLogModule_ProvideTraceManagerFactory implements Factory<TraceManager> {
  @Override
  public TraceManager get() {
    return provideTraceManager();
  }

  public static CoreLogModule_ProvideTraceManagerFactory create() {
    // Every call returns the same factory object, initialised once when InstanceHolder is first
    // loaded.
    return CoreLogModule_ProvideTraceManagerFactory.InstanceHolder.INSTANCE;
  }

  public static TraceManager provideTraceManager() {
    // Whether repeated calls yield the same TraceManager depends on the module; this method caches
    // nothing.
    return Preconditions.checkNotNullFromProvides(CoreLogModule.INSTANCE.provideTraceManager());
  }

  private static final class InstanceHolder {
    private static final CoreLogModule_ProvideTraceManagerFactory INSTANCE = new CoreLogModule_ProvideTraceManagerFactory();
  }
}
