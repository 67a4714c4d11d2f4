/*
 * Exposes the ContentResolver that an ApplicationModule instance provides. Unlike the
 * provider-based factories, it holds the module object itself and calls that module's instance
 * method on each get. The result is returned through Preconditions.checkNotNullFromProvides.
 */
package com.stripe.core.dagger.modules;

import android.content.ContentResolver;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class ApplicationModule_ProvideContentResolverFactory implements Factory<ContentResolver> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideContentResolverFactory(ApplicationModule module) {
    this.module = module;
  }

  public static ApplicationModule_ProvideContentResolverFactory create(
      ApplicationModule module) {
    return new ApplicationModule_ProvideContentResolverFactory(module);
  }

  public static ContentResolver provideContentResolver(ApplicationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideContentResolver());
  }

  @Override
  public ContentResolver get() {
    return provideContentResolver(module);
  }
}
