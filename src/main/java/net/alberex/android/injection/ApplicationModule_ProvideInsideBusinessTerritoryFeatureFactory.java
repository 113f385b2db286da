/*
 * Exposes ApplicationModule.provideInsideBusinessTerritoryFeature as a Factory, created through
 * the static create method from a module instance.
 */
package net.alberex.android.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.alberex.android.features.InsideBusinessTerritoryFeature;

public final class ApplicationModule_ProvideInsideBusinessTerritoryFeatureFactory implements Factory<InsideBusinessTerritoryFeature> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideInsideBusinessTerritoryFeatureFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public InsideBusinessTerritoryFeature get() {
    // No caching happens here: every get reaches the module, which returns a fresh
    // InsideBusinessTerritoryFeature, and a null would raise NullPointerException.
    return Preconditions.checkNotNull(
        module.provideInsideBusinessTerritoryFeature(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InsideBusinessTerritoryFeature> create(ApplicationModule module) {
    return new ApplicationModule_ProvideInsideBusinessTerritoryFeatureFactory(module);
  }

  /** Proxies {@link ApplicationModule#provideInsideBusinessTerritoryFeature()}. */
  public static InsideBusinessTerritoryFeature proxyProvideInsideBusinessTerritoryFeature(ApplicationModule instance) {
    // Unlike get, the proxy returns the module's result unchecked, so a null would pass through.
    return instance.provideInsideBusinessTerritoryFeature();
  }
}
