package com.stripe.core.logging.dagger;

import android.content.Context;

import com.stripe.core.batchdispatcher.Collector;
import com.stripe.proto.api.gator.ProxySpanPb;

import provision.InstanceProvider;

import binding.BindingFactory;
import binding.ProvisionChecks;

/**
 * Same shape as the metric collector factory, but for ProxySpanPb spans through a
 * TraceLoggerCollectorModule instance.
 */
public final class TraceLoggerCollectorModule_ProvideCollectorFactory implements BindingFactory<Collector<ProxySpanPb>> {
  private final TraceLoggerCollectorModule module;

  private final InstanceProvider<Context> contextProvider;

  public TraceLoggerCollectorModule_ProvideCollectorFactory(TraceLoggerCollectorModule module,
      InstanceProvider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Collector<ProxySpanPb> get() {
    // The Context is resolved on every call and this class does no caching, so each get() returns
    // whatever a fresh module call yields.
    return provideCollector(module, contextProvider.get());
  }

  public static TraceLoggerCollectorModule_ProvideCollectorFactory create(
      TraceLoggerCollectorModule module, InstanceProvider<Context> contextProvider) {
    return new TraceLoggerCollectorModule_ProvideCollectorFactory(module, contextProvider);
  }

  /**
   * Static form taking an already-resolved Context.
   */
  public static Collector<ProxySpanPb> provideCollector(TraceLoggerCollectorModule instance,
      Context context) {
    return ProvisionChecks.checkNotNull(instance.provideCollector(context));
  }
}
