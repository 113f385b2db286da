/*
 * Dagger members injector that sets MapMarkerController's package-visible locationDataProvider
 * field by calling get() on the stored Provider for each injection.
 */
package net.alberex.android.map;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.alberex.android.global.LocationDataProvider;

public final class MapMarkerController_MembersInjector implements MembersInjector<MapMarkerController> {
  private final Provider<LocationDataProvider> locationDataProvider;

  public MapMarkerController_MembersInjector(Provider<LocationDataProvider> locationDataProvider) {  
    // The assert runs only when assertions are enabled; otherwise a null provider is not noticed
    // until injectMembers calls get().
    assert locationDataProvider != null;
    this.locationDataProvider = locationDataProvider;
  }

  public static MembersInjector<MapMarkerController> create(Provider<LocationDataProvider> locationDataProvider) {  
      return new MapMarkerController_MembersInjector(locationDataProvider);
  }

  @Override
  public void injectMembers(MapMarkerController instance) {  
    // A null target fails with an explicit message rather than when the field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.locationDataProvider = locationDataProvider.get();
  }

  /**
   * Static form that sets the field on a given instance without checking it for null.
   */
  public static void injectLocationDataProvider(MapMarkerController instance, Provider<LocationDataProvider> locationDataProvider) {
    instance.locationDataProvider = locationDataProvider.get();
  }
}
