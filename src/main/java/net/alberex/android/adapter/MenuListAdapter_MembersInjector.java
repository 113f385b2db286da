/*
 * Sets the two injected fields of a MenuListAdapter from providers held since construction.
 * injectMembers takes one value from each provider and writes insideBusinessTerritoryFeature, then
 * context. The static helpers write a single field each, and create wraps the constructor.
 */
package net.alberex.android.adapter;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.alberex.android.features.InsideBusinessTerritoryFeature;

public final class MenuListAdapter_MembersInjector implements MembersInjector<MenuListAdapter> {
  private final Provider<InsideBusinessTerritoryFeature> insideBusinessTerritoryFeatureProvider;
  private final Provider<Context> contextProvider;

  public MenuListAdapter_MembersInjector(
      Provider<InsideBusinessTerritoryFeature> insideBusinessTerritoryFeatureProvider,
      Provider<Context> contextProvider) {  
    // These asserts reject null providers only when the JVM runs with assertions enabled;
    // otherwise a null provider fails later, in injectMembers.
    assert insideBusinessTerritoryFeatureProvider != null;
    this.insideBusinessTerritoryFeatureProvider = insideBusinessTerritoryFeatureProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<MenuListAdapter> create(
      Provider<InsideBusinessTerritoryFeature> insideBusinessTerritoryFeatureProvider,
      Provider<Context> contextProvider) { 
    return new MenuListAdapter_MembersInjector(insideBusinessTerritoryFeatureProvider, contextProvider);
  }

  @Override
  public void injectMembers(MenuListAdapter instance) {
    // A null adapter is rejected before any provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.insideBusinessTerritoryFeature = insideBusinessTerritoryFeatureProvider.get();
    instance.context = contextProvider.get();
  }

  public static void injectInsideBusinessTerritoryFeature(
      MenuListAdapter instance,
      Provider<InsideBusinessTerritoryFeature> insideBusinessTerritoryFeatureProvider) {
    // The static helpers have no null check, so a null instance fails at the field write.
    instance.insideBusinessTerritoryFeature = insideBusinessTerritoryFeatureProvider.get();
  }

  public static void injectContext(MenuListAdapter instance, Provider<Context> contextProvider) {
    instance.context = contextProvider.get();
  }
}
