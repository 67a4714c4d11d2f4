/*
 * Yields a Collector of ProxySpanPb values by passing an Android Context from the injected
 * Provider to the provideCollector method of the stored TraceLoggerCollectorModule. Every get()
 * call fetches the Context, calls the module anew and returns the result through checkNotNull
 * without caching it.
 */
package com.stripe.core.logging.dagger;

import android.content.Context;

import com.stripe.core.batchdispatcher.Collector;
import com.stripe.proto.api.gator.ProxySpanPb;

import javax.inject.Provider;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class TraceLoggerCollectorModule_ProvideCollectorFactory implements Factory<Collector<ProxySpanPb>> {
  /**
   * Held as an instance field rather than reached through a static singleton, so the module object
   * given at construction decides how collectors are built.
   */
  private final TraceLoggerCollectorModule module;

  private final Provider<Context> contextProvider;

  public TraceLoggerCollectorModule_ProvideCollectorFactory(TraceLoggerCollectorModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Collector<ProxySpanPb> get() {
    return provideCollector(module, contextProvider.get());
  }

  public static TraceLoggerCollectorModule_ProvideCollectorFactory create(
      TraceLoggerCollectorModule module, Provider<Context> contextProvider) {
    return new TraceLoggerCollectorModule_ProvideCollectorFactory(module, contextProvider);
  }

  public static Collector<ProxySpanPb> provideCollector(TraceLoggerCollectorModule instance,
      Context context) {
    return Preconditions.checkNotNull(instance.provideCollector(context));
  }
}
