/*
 * Sets a CarDetailFragment's bus field to the EventBus taken from a provider; injectMembers
 * rejects a null target first, while the static injectBus assigns directly.
 */
package net.alberex.android.fragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class CarDetailFragment_MembersInjector
    implements MembersInjector<CarDetailFragment> {
  private final Provider<EventBus> busProvider;

  public CarDetailFragment_MembersInjector(Provider<EventBus> busProvider) {  
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  public static MembersInjector<CarDetailFragment> create(Provider<EventBus> busProvider) {  
      return new CarDetailFragment_MembersInjector(busProvider);
  }

  @Override
  public void injectMembers(CarDetailFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on every call, so whether fragments share one EventBus depends on the
    // provider's scoping.
    instance.bus = busProvider.get();
  }

  public static void injectBus(CarDetailFragment instance, Provider<EventBus> busProvider) {  
    instance.bus = busProvider.get();
  }
}
