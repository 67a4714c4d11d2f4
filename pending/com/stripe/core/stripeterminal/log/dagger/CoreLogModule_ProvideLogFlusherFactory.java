package com.stripe.core.stripeterminal.log.dagger;

import com.stripe.core.stripeterminal.log.LogFlusher;
import com.stripe.core.stripeterminal.log.LogUploader;

import ha.a_2;

import app.di.providers.d_2;
import app.di.providers.f_2;

/**
 * Takes the same inputs as LogFlusher_Factory, but the flusher is built through CoreLogModule
 * rather than by calling the constructor directly.
 */
public final class CoreLogModule_ProvideLogFlusherFactory implements d_2<LogFlusher> {
  private final a_2<Long> delayMsProvider;

  private final a_2<LogUploader> logUploaderProvider;

  public CoreLogModule_ProvideLogFlusherFactory(a_2<Long> delayMsProvider,
      a_2<LogUploader> logUploaderProvider) {
    this.delayMsProvider = delayMsProvider;
    this.logUploaderProvider = logUploaderProvider;
  }

  @Override
  public LogFlusher get() {
    // Unboxing the Long delay throws NullPointerException when its provider yields null.
    return provideLogFlusher(delayMsProvider.get(), logUploaderProvider.get());
  }

  public static CoreLogModule_ProvideLogFlusherFactory create(
      a_2<Long> delayMsProvider,
      a_2<LogUploader> logUploaderProvider) {
    return new CoreLogModule_ProvideLogFlusherFactory(delayMsProvider, logUploaderProvider);
  }

  public static LogFlusher provideLogFlusher(long delayMs, LogUploader logUploader) {
    return f_2.d(CoreLogModule.INSTANCE.provideLogFlusher(delayMs, logUploader));
  }
}
