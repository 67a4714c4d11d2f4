package com.stripe.core.logging.dagger;

import android.content.Context;

import com.stripe.core.batchdispatcher.Collector;
import com.stripe.proto.api.gator.ProxyEventPb;

import provision.InstanceProvider;

import binding.BindingFactory;
import binding.ProvisionChecks;

/**
 * Builds the ProxyEventPb collector from an Android Context, using the module instance passed in
 * at construction.
 */
public final class MetricLoggerCollectorModule_ProvideCollectorFactory implements BindingFactory<Collector<ProxyEventPb>> {
  private final MetricLoggerCollectorModule module;

  private final InstanceProvider<Context> contextProvider;

  public MetricLoggerCollectorModule_ProvideCollectorFactory(MetricLoggerCollectorModule module,
      InstanceProvider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Collector<ProxyEventPb> get() {
    // The Context is fetched on each call, and every get() asks the module for a collector again.
    // This class does no caching.
    return provideCollector(module, contextProvider.get());
  }

  public static MetricLoggerCollectorModule_ProvideCollectorFactory create(
      MetricLoggerCollectorModule module, InstanceProvider<Context> contextProvider) {
    return new MetricLoggerCollectorModule_ProvideCollectorFactory(module, contextProvider);
  }

  /**
   * Takes an already-resolved Context, bypassing the provider.
   */
  public static Collector<ProxyEventPb> provideCollector(MetricLoggerCollectorModule instance,
      Context context) {
    return ProvisionChecks.checkNotNull(instance.provideCollector(context));
  }
}
