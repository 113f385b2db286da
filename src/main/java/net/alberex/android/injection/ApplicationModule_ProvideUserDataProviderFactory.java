/*
 * Delegates to ApplicationModule.provideUserDataProvider so the component can build the provider
 * that holds the current UserAccount.
 */
package net.alberex.android.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.alberex.android.global.UserDataProvider;

public final class ApplicationModule_ProvideUserDataProviderFactory implements Factory<UserDataProvider> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideUserDataProviderFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UserDataProvider get() {
    // Each get builds a new provider that registers itself on the shared EventBus, so calling it
    // repeatedly adds more subscribers; null results raise NullPointerException.
    return Preconditions.checkNotNull(
        module.provideUserDataProvider(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserDataProvider> create(ApplicationModule module) {
    return new ApplicationModule_ProvideUserDataProviderFactory(module);
  }

  /** Proxies {@link ApplicationModule#provideUserDataProvider()}. */
  public static UserDataProvider proxyProvideUserDataProvider(ApplicationModule instance) {
    return instance.provideUserDataProvider();
  }
}
