package com.stripe.core.logginginterceptors;

import com.stripe.core.logging.MetricLogger;
import com.stripe.core.logging.TraceLogger;

import ha.a_2;

import app.di.providers.d_2;

/**
 * Each get() reads both held sources again and builds a new interceptor. Nothing is cached between
 * calls.
 */
public final class TraceLoggingRestClientInterceptor_Factory implements d_2<TraceLoggingRestClientInterceptor> {
  private final a_2<MetricLogger> metricLoggerProvider;

  private final a_2<TraceLogger> traceLoggerProvider;

  public TraceLoggingRestClientInterceptor_Factory(a_2<MetricLogger> metricLoggerProvider,
      a_2<TraceLogger> traceLoggerProvider) {
    this.metricLoggerProvider = metricLoggerProvider;
    this.traceLoggerProvider = traceLoggerProvider;
  }

  @Override
  public TraceLoggingRestClientInterceptor get() {
    // The metric logger comes before the trace logger. Keep this order in step with create() and
    // newInstance().
    return newInstance(metricLoggerProvider.get(), traceLoggerProvider.get());
  }

  public static TraceLoggingRestClientInterceptor_Factory create(
      a_2<MetricLogger> metricLoggerProvider,
      a_2<TraceLogger> traceLoggerProvider) {
    return new TraceLoggingRestClientInterceptor_Factory(metricLoggerProvider, traceLoggerProvider);
  }

  public static TraceLoggingRestClientInterceptor newInstance(MetricLogger metricLogger,
      TraceLogger traceLogger) {
    return new TraceLoggingRestClientInterceptor(metricLogger, traceLogger);
  }
}
