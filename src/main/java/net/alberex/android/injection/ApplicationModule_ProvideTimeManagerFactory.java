/*
 * Hands out TimeManager objects via ApplicationModule.provideTimeManager; get checks the result
 * for null, while the static proxy returns it directly.
 */
package net.alberex.android.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.alberex.android.global.TimeManager;

public final class ApplicationModule_ProvideTimeManagerFactory implements Factory<TimeManager> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideTimeManagerFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public TimeManager get() {
    // Every call reaches the module and yields a new TimeManager, so sharing one instance depends
    // on the component's @Singleton scope.
    return Preconditions.checkNotNull(
        module.provideTimeManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TimeManager> create(ApplicationModule module) {
    return new ApplicationModule_ProvideTimeManagerFactory(module);
  }

  /** Proxies {@link ApplicationModule#provideTimeManager()}. */
  public static TimeManager proxyProvideTimeManager(ApplicationModule instance) {
    return instance.provideTimeManager();
  }
}
