package com.stripe.core.stripeterminal.log;

import ha.a_2;

import app.di.providers.d_2;

public final class LogFlusher_Factory implements d_2<LogFlusher> {
  private final a_2<Long> delayMsProvider;

  private final a_2<LogUploader> logUploaderProvider;

  public LogFlusher_Factory(a_2<Long> delayMsProvider,
      a_2<LogUploader> logUploaderProvider) {
    this.delayMsProvider = delayMsProvider;
    this.logUploaderProvider = logUploaderProvider;
  }

  @Override
  public LogFlusher get() {
    // The boxed Long is unboxed for newInstance, so a provider returning null throws
    // NullPointerException before any flusher is built. delayMs is not range-checked here.
    return newInstance(delayMsProvider.get(), logUploaderProvider.get());
  }

  public static LogFlusher_Factory create(a_2<Long> delayMsProvider,
      a_2<LogUploader> logUploaderProvider) {
    return new LogFlusher_Factory(delayMsProvider, logUploaderProvider);
  }

  public static LogFlusher newInstance(long delayMs, LogUploader logUploader) {
    return new LogFlusher(delayMs, logUploader);
  }
}
