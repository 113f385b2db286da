/*
 * Adapts ApplicationModule.provideConnectionCheckFeature to Factory<ConnectionCheckFeature>, so
 * the component can ask for the feature on demand through get.
 */
package net.alberex.android.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.alberex.android.features.ConnectionCheckFeature;

public final class ApplicationModule_ProvideConnectionCheckFeatureFactory implements Factory<ConnectionCheckFeature> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideConnectionCheckFeatureFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ConnectionCheckFeature get() {
    // Calls the module on each get, which here builds a new ConnectionCheckFeature every time; a
    // null result is rejected with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideConnectionCheckFeature(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ConnectionCheckFeature> create(ApplicationModule module) {
    return new ApplicationModule_ProvideConnectionCheckFeatureFactory(module);
  }

  /** Proxies {@link ApplicationModule#provideConnectionCheckFeature()}. */
  public static ConnectionCheckFeature proxyProvideConnectionCheckFeature(ApplicationModule instance) {
    return instance.provideConnectionCheckFeature();
  }
}
