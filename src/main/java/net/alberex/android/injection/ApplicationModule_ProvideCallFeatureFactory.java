/*
 * Wraps ApplicationModule.provideCallFeature as a Factory<CallFeature>: get calls the module every
 * time and throws NullPointerException if it returns null, while the static proxy calls the same
 * method with no null check.
 */
package net.alberex.android.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.alberex.android.features.CallFeature;

public final class ApplicationModule_ProvideCallFeatureFactory implements Factory<CallFeature> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideCallFeatureFactory(ApplicationModule module) {
    // The assert only runs when assertions are enabled; otherwise a null module fails later, in
    // get.
    assert module != null;
    this.module = module;
  }

  @Override
  public CallFeature get() {
    return Preconditions.checkNotNull(
        module.provideCallFeature(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CallFeature> create(ApplicationModule module) {
    return new ApplicationModule_ProvideCallFeatureFactory(module);
  }

  /** Proxies {@link ApplicationModule#provideCallFeature()}. */
  public static CallFeature proxyProvideCallFeature(ApplicationModule instance) {
    return instance.provideCallFeature();
  }
}
