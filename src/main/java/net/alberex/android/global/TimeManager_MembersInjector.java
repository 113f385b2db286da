/*
 * Sets the injected EventBus field of a TimeManager from a bus provider. injectMembers rejects a
 * null instance with a NullPointerException and then assigns provider.get(); the static injectBus
 * does the same assignment without that check. Each call asks the provider again.
 */
package net.alberex.android.global;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class TimeManager_MembersInjector implements MembersInjector<TimeManager> {
  private final Provider<EventBus> busProvider;

  public TimeManager_MembersInjector(Provider<EventBus> busProvider) {  
    // Checked only when Java assertions are enabled; otherwise a null provider fails on the first
    // get.
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  public static MembersInjector<TimeManager> create(Provider<EventBus> busProvider) {  
      return new TimeManager_MembersInjector(busProvider);
  }

  @Override
  public void injectMembers(TimeManager instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Writes the protected bus field directly, which works because both classes share a package.
    instance.bus = busProvider.get();
  }
  
  public static void injectBus(TimeManager instance, Provider<EventBus> busProvider) {
    instance.bus = busProvider.get();
  }
}
