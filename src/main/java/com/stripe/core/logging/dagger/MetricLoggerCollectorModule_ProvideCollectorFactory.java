/*
 * Yields a Collector of ProxyEventPb values by asking the stored MetricLoggerCollectorModule to
 * build one from an Android Context taken from the injected Provider. get() does no caching: each
 * call fetches a Context, calls the module again and passes the result through checkNotNull.
 */
package com.stripe.core.logging.dagger;

import android.content.Context;

import com.stripe.core.batchdispatcher.Collector;
import com.stripe.proto.api.gator.ProxyEventPb;

import javax.inject.Provider;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class MetricLoggerCollectorModule_ProvideCollectorFactory implements Factory<Collector<ProxyEventPb>> {
  private final MetricLoggerCollectorModule module;

  private final Provider<Context> contextProvider;

  public MetricLoggerCollectorModule_ProvideCollectorFactory(MetricLoggerCollectorModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Collector<ProxyEventPb> get() {
    return provideCollector(module, contextProvider.get());
  }

  public static MetricLoggerCollectorModule_ProvideCollectorFactory create(
      MetricLoggerCollectorModule module, Provider<Context> contextProvider) {
    return new MetricLoggerCollectorModule_ProvideCollectorFactory(module, contextProvider);
  }

  /**
   * Static, so a caller that already holds a module and a Context can get the collector without
   * building a factory.
   */
  public static Collector<ProxyEventPb> provideCollector(MetricLoggerCollectorModule instance,
      Context context) {
    return Preconditions.checkNotNull(instance.provideCollector(context));
  }
}
