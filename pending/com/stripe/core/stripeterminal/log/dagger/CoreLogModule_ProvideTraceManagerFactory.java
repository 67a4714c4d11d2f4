package com.stripe.core.stripeterminal.log.dagger;

import com.stripe.core.stripeterminal.log.TraceManager;

import app.di.providers.d_2;
import app.di.providers.f_2;

public final class CoreLogModule_ProvideTraceManagerFactory implements d_2<TraceManager> {
  @Override
  public TraceManager get() {
    return provideTraceManager();
  }

  public static CoreLogModule_ProvideTraceManagerFactory create() {
    return CoreLogModule_ProvideTraceManagerFactory.InstanceHolder.INSTANCE;
  }

  public static TraceManager provideTraceManager() {
    return f_2.d(CoreLogModule.INSTANCE.provideTraceManager());
  }

  /**
   * One shared factory instance, created lazily by the holder idiom on the first create(). get()
   * calls the module for the manager every time.
   */
  private static final class InstanceHolder {
    private static final CoreLogModule_ProvideTraceManagerFactory INSTANCE = new CoreLogModule_ProvideTraceManagerFactory();
  }
}
