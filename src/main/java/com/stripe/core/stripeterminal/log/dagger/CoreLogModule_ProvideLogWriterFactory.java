/*
 * Supplies a LogWriter from CoreLogModule.INSTANCE.provideLogWriter. It needs no inputs, so it
 * shares one factory instance, created lazily when the JVM initialises InstanceHolder.
 */
package com.stripe.core.stripeterminal.log.dagger;

import com.stripe.core.stripeterminal.log.writer.LogWriter;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class CoreLogModule_ProvideLogWriterFactory implements Factory<LogWriter> {
  @Override
  public LogWriter get() {
    // Nothing is cached here; each call asks the module again.
    return provideLogWriter();
  }

  public static CoreLogModule_ProvideLogWriterFactory create() {
    return CoreLogModule_ProvideLogWriterFactory.InstanceHolder.INSTANCE;
  }

  public static LogWriter provideLogWriter() {
    return Preconditions.checkNotNullFromProvides(CoreLogModule.INSTANCE.provideLogWriter());
  }

  private static final class InstanceHolder {
    private static final CoreLogModule_ProvideLogWriterFactory INSTANCE = new CoreLogModule_ProvideLogWriterFactory();
  }
}
