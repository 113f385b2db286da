package net.alberex.android;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.alberex.android.global.TimeManager;

public final class CarSharingApplication_MembersInjector implements MembersInjector<CarSharingApplication> {
  private final Provider<TimeManager> timeManagerProvider;

  public CarSharingApplication_MembersInjector(Provider<TimeManager> timeManagerProvider) {
    assert timeManagerProvider != null;
    this.timeManagerProvider = timeManagerProvider;
  }

  public static MembersInjector<CarSharingApplication> create(Provider<TimeManager> timeManagerProvider) {
    return new CarSharingApplication_MembersInjector(timeManagerProvider);
  }

  @Override
  public void injectMembers(CarSharingApplication instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.timeManager = timeManagerProvider.get();
  }

  public static void injectTimeManager(CarSharingApplication instance, Provider<TimeManager> timeManagerProvider) {
    instance.timeManager = timeManagerProvider.get();
  }
}
