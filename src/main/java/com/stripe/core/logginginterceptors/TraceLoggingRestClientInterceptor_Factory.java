/*
 * Builds a TraceLoggingRestClientInterceptor from a metric logger and a trace logger, both looked
 * up through injected providers only when get() is called, not when the factory is made. create()
 * wraps the two providers in a new factory, get() resolves them and passes them to newInstance(),
 * and newInstance() builds the interceptor directly for callers that already hold both loggers.
 */
package com.stripe.core.logginginterceptors;

import com.stripe.core.logging.MetricLogger;
import com.stripe.core.logging.TraceLogger;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class TraceLoggingRestClientInterceptor_Factory implements Factory<TraceLoggingRestClientInterceptor> {
  private final Provider<MetricLogger> metricLoggerProvider;

  private final Provider<TraceLogger> traceLoggerProvider;

  public TraceLoggingRestClientInterceptor_Factory(Provider<MetricLogger> metricLoggerProvider,
      Provider<TraceLogger> traceLoggerProvider) {
    this.metricLoggerProvider = metricLoggerProvider;
    this.traceLoggerProvider = traceLoggerProvider;
  }

  @Override
  public TraceLoggingRestClientInterceptor get() {
    // The metric logger is resolved before the trace logger, in the same order as the
    // interceptor's constructor parameters.
    return newInstance(metricLoggerProvider.get(), traceLoggerProvider.get());
  }

  public static TraceLoggingRestClientInterceptor_Factory create(
      Provider<MetricLogger> metricLoggerProvider,
      Provider<TraceLogger> traceLoggerProvider) {
    return new TraceLoggingRestClientInterceptor_Factory(metricLoggerProvider, traceLoggerProvider);
  }

  public static TraceLoggingRestClientInterceptor newInstance(MetricLogger metricLogger,
      TraceLogger traceLogger) {
    return new TraceLoggingRestClientInterceptor(metricLogger, traceLogger);
  }
}
