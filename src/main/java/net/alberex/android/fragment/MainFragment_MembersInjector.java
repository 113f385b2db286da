package net.alberex.android.fragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class MainFragment_MembersInjector
    implements MembersInjector<MainFragment> {
  private final Provider<EventBus> busProvider;

  public MainFragment_MembersInjector(Provider<EventBus> busProvider) {  
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  public static MembersInjector<MainFragment> create(Provider<EventBus> busProvider) {  
      return new MainFragment_MembersInjector(busProvider);
  }

  @Override
  public void injectMembers(MainFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.bus = busProvider.get();
  }

  public static void injectBus(MainFragment instance, Provider<EventBus> busProvider) {  
    instance.bus = busProvider.get();
  }
}
