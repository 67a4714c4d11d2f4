/*
 * Builds a HealthMetricListenersProvider for dependency injection: get() pulls the current
 * HealthMetricListener set from the injected Provider, passes it to the module's provider method
 * and returns the result through checkNotNull. Nothing is cached, so every get() repeats both
 * steps.
 */
package com.stripe.core.logging.dagger;

import com.stripe.core.logging.HealthMetricListener;
import com.stripe.core.logging.HealthMetricListenersProvider;

import javax.inject.Provider;

import java.util.Set;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class HealthMetricListenersModule_ProvideHealthMetricListenersProviderFactory implements Factory<HealthMetricListenersProvider> {
  private final Provider<Set<HealthMetricListener>> healthMetricListenersProvider;

  public HealthMetricListenersModule_ProvideHealthMetricListenersProviderFactory(
      Provider<Set<HealthMetricListener>> healthMetricListenersProvider) {
    this.healthMetricListenersProvider = healthMetricListenersProvider;
  }

  @Override
  public HealthMetricListenersProvider get() {
    return provideHealthMetricListenersProvider(healthMetricListenersProvider.get());
  }

  public static HealthMetricListenersModule_ProvideHealthMetricListenersProviderFactory create(
      Provider<Set<HealthMetricListener>> healthMetricListenersProvider) {
    return new HealthMetricListenersModule_ProvideHealthMetricListenersProviderFactory(healthMetricListenersProvider);
  }

  public static HealthMetricListenersProvider provideHealthMetricListenersProvider(
      Set<HealthMetricListener> healthMetricListeners) {
    // The module is reached through its static INSTANCE field, so no module object is stored in
    // the factory or passed to this method.
    return Preconditions.checkNotNull(HealthMetricListenersModule.INSTANCE.provideHealthMetricListenersProvider(healthMetricListeners));
  }
}
