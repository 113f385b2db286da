package net.alberex.android;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.alberex.android.features.ConnectionCheckFeature;
import net.alberex.android.features.InsideBusinessTerritoryFeature;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<ConnectionCheckFeature> connectionCheckFeatureProvider;
  private final Provider<InsideBusinessTerritoryFeature> insideBusinessTerritoryFeatureProvider;

  public MainActivity_MembersInjector(
      Provider<ConnectionCheckFeature> connectionCheckFeatureProvider,
      Provider<InsideBusinessTerritoryFeature> insideBusinessTerritoryFeatureProvider) {
    assert connectionCheckFeatureProvider != null;
    this.connectionCheckFeatureProvider = connectionCheckFeatureProvider;
    assert insideBusinessTerritoryFeatureProvider != null;
    this.insideBusinessTerritoryFeatureProvider = insideBusinessTerritoryFeatureProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<ConnectionCheckFeature> connectionCheckFeatureProvider,
      Provider<InsideBusinessTerritoryFeature> insideBusinessTerritoryFeatureProvider) {
    return new MainActivity_MembersInjector(
        connectionCheckFeatureProvider, insideBusinessTerritoryFeatureProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.connectionCheckFeature = connectionCheckFeatureProvider.get();
    instance.insideBusinessTerritoryFeature = insideBusinessTerritoryFeatureProvider.get();
  }

  public static void injectConnectionCheckFeature(MainActivity instance, Provider<ConnectionCheckFeature> connectionCheckFeatureProvider) {
    instance.connectionCheckFeature = connectionCheckFeatureProvider.get();
  }

  public static void injectInsideBusinessTerritoryFeature(MainActivity instance, Provider<InsideBusinessTerritoryFeature> insideBusinessTerritoryFeatureProvider) {
    instance.insideBusinessTerritoryFeature = insideBusinessTerritoryFeatureProvider.get();
  }
}
