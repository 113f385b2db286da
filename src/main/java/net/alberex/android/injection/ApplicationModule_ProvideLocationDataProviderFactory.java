/*
 * Produces LocationDataProvider instances for the component by delegating to ApplicationModule,
 * which builds each one around the module's shared EventBus.
 */
package net.alberex.android.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.alberex.android.global.LocationDataProvider;

public final class ApplicationModule_ProvideLocationDataProviderFactory implements Factory<LocationDataProvider> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideLocationDataProviderFactory(ApplicationModule module) {
    // A null module is only caught here when assertions are on.
    assert module != null;
    this.module = module;
  }

  @Override
  public LocationDataProvider get() {
    // Each get constructs a new provider on the same bus; a null from the module triggers
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideLocationDataProvider(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocationDataProvider> create(ApplicationModule module) {
    return new ApplicationModule_ProvideLocationDataProviderFactory(module);
  }

  /** Proxies {@link ApplicationModule#provideLocationDataProvider()}. */
  public static LocationDataProvider proxyProvideLocationDataProvider(ApplicationModule instance) {
    return instance.provideLocationDataProvider();
  }
}
