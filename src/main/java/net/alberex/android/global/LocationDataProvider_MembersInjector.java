/*
 * Sets the injected Context field of a LocationDataProvider from a Context provider. injectMembers
 * rejects a null instance with a NullPointerException and then assigns provider.get(); the static
 * injectContext does the same assignment with no null check. Each call asks the provider again.
 */
package net.alberex.android.global;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationDataProvider_MembersInjector
    implements MembersInjector<LocationDataProvider> {
  private final Provider<Context> contextProvider;

  public LocationDataProvider_MembersInjector(
        Provider<Context> contextProvider) {  
    // Checked only when Java assertions are enabled; otherwise a null provider fails later, on the
    // first get.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<LocationDataProvider> create(
      Provider<Context> contextProvider) {  
      return new LocationDataProvider_MembersInjector(contextProvider);
  }

  @Override
  public void injectMembers(LocationDataProvider instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Writes the protected field directly, which works because both classes share a package.
    instance.context = contextProvider.get();
  }
  
  public static void injectContext(LocationDataProvider instance, Provider<Context> contextProvider) { 
    instance.context = contextProvider.get();
  }
}
