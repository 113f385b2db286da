package net.alberex.android;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.alberex.android.global.LocationDataProvider;
import net.alberex.android.global.UserDataProvider;

import org.greenrobot.eventbus.EventBus;

public final class CarSharingApplication_AppProvider_MembersInjector
    implements MembersInjector<CarSharingApplication.AppProvider> {
  private final Provider<CarSharingApplication> appProvider;
  private final Provider<EventBus> busProvider;
  private final Provider<LocationDataProvider> locationDataProvider;
  private final Provider<UserDataProvider> userDataProvider;

  public CarSharingApplication_AppProvider_MembersInjector(
      Provider<CarSharingApplication> appProvider,
      Provider<EventBus> busProvider,
      Provider<LocationDataProvider> locationDataProvider,
      Provider<UserDataProvider> userDataProvider) {
    assert appProvider != null;
    this.appProvider = appProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert locationDataProvider != null;
    this.locationDataProvider = locationDataProvider;
    assert userDataProvider != null;
    this.userDataProvider = userDataProvider;
  }

  public static MembersInjector<CarSharingApplication.AppProvider> create(
      Provider<CarSharingApplication> appProvider,
      Provider<EventBus> busProvider,
      Provider<LocationDataProvider> locationDataProvider,
      Provider<UserDataProvider> userDataProvider) {
    return new CarSharingApplication_AppProvider_MembersInjector(
        appProvider, busProvider, locationDataProvider, userDataProvider);
  }

  @Override
  public void injectMembers(CarSharingApplication.AppProvider instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.app = appProvider.get();
    instance.userDataProvider = userDataProvider.get();
    instance.bus = busProvider.get();
    instance.locationDataProvider = locationDataProvider.get();
  }

  public static void injectApp(CarSharingApplication.AppProvider instance, Provider<CarSharingApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectUserDataProvider(CarSharingApplication.AppProvider instance, Provider<UserDataProvider> userDataProvider) {
    instance.userDataProvider = userDataProvider.get();
  }

  public static void injectBus(CarSharingApplication.AppProvider instance, Provider<EventBus> busProvider) {
    instance.bus = busProvider.get();
  }

  public static void injectLocationDataProvider(CarSharingApplication.AppProvider instance, Provider<LocationDataProvider> locationDataProvider) {
    instance.locationDataProvider = locationDataProvider.get();
  }
}
