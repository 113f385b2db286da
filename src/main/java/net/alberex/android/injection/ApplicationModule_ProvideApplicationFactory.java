package net.alberex.android.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.alberex.android.CarSharingApplication;

public final class ApplicationModule_ProvideApplicationFactory implements Factory<CarSharingApplication> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideApplicationFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CarSharingApplication get() {
    return Preconditions.checkNotNull(
        module.provideApplication(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CarSharingApplication> create(ApplicationModule module) {
    return new ApplicationModule_ProvideApplicationFactory(module);
  }

  /** Proxies {@link ApplicationModule#provideApplication()}. */
  public static CarSharingApplication proxyProvideApplication(ApplicationModule instance) {
    return instance.provideApplication();
  }
}
