/*
 * Fills the three injected fields of UserLocationService from Dagger providers. injectMembers
 * calls get on each provider and assigns the results, while the static methods each set one field
 * from a given provider.
 */
package net.alberex.android.map;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.global.LocationDataProvider;

public final class UserLocationService_MembersInjector implements MembersInjector<UserLocationService> {
  private final Provider<LocationDataProvider> locationDataProvider;
  private final Provider<Context> contextProvider;
  private final Provider<CarSharingApplication> appProvider;

  public UserLocationService_MembersInjector(
      Provider<LocationDataProvider> locationDataProvider,
      Provider<Context> contextProvider,
      Provider<CarSharingApplication> appProvider) {  
    // These asserts run only when Java assertions are enabled; otherwise a null provider is stored
    // and fails when injectMembers calls get on it.
    assert locationDataProvider != null;
    this.locationDataProvider = locationDataProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  public static MembersInjector<UserLocationService> create(
      Provider<LocationDataProvider> locationDataProvider,
      Provider<Context> contextProvider,
      Provider<CarSharingApplication> appProvider) {  
    return new UserLocationService_MembersInjector(locationDataProvider, contextProvider, appProvider);
  }

  @Override
  public void injectMembers(UserLocationService instance) {
    // A null service is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.locationDataProvider = locationDataProvider.get();
    instance.context = contextProvider.get();
    instance.app = appProvider.get();
  }

  /**
   * There is no null check here, so a null instance throws NullPointerException after the
   * provider's get has already been called.
   */
  public static void injectLocationDataProvider(UserLocationService instance, Provider<LocationDataProvider> locationDataProvider) {
    instance.locationDataProvider = locationDataProvider.get();
  }

  public static void injectContext(UserLocationService instance, Provider<Context> contextProvider) {
    instance.context = contextProvider.get();
  }

  public static void injectApp(UserLocationService instance, Provider<CarSharingApplication> appProvider) {
    instance.app = appProvider.get();
  }
}
