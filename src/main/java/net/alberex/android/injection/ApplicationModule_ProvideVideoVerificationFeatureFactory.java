/*
 * Supplies VideoVerificationFeature through a Factory that forwards to
 * ApplicationModule.provideVideoVerificationFeature.
 */
package net.alberex.android.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.alberex.android.features.VideoVerificationFeature;

public final class ApplicationModule_ProvideVideoVerificationFeatureFactory implements Factory<VideoVerificationFeature> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideVideoVerificationFeatureFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public VideoVerificationFeature get() {
    // Each get returns a new feature from the module; if the module ever returned null, this
    // throws NullPointerException with the given message instead of passing it on.
    return Preconditions.checkNotNull(
        module.provideVideoVerificationFeature(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VideoVerificationFeature> create(ApplicationModule module) {
    return new ApplicationModule_ProvideVideoVerificationFeatureFactory(module);
  }

  /** Proxies {@link ApplicationModule#provideVideoVerificationFeature()}. */
  public static VideoVerificationFeature proxyProvideVideoVerificationFeature(ApplicationModule instance) {
    // This path skips the null check that get applies.
    return instance.provideVideoVerificationFeature();
  }
}
