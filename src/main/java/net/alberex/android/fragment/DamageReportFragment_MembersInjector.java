/*
 * Sets a DamageReportFragment's callFeature field from a Provider of CallFeature; injectMembers
 * rejects a null target with NullPointerException, while the static injectCallFeature assigns
 * without that check.
 */
package net.alberex.android.fragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.alberex.android.features.CallFeature;

public final class DamageReportFragment_MembersInjector
    implements MembersInjector<DamageReportFragment> {
  private final Provider<CallFeature> callFeatureProvider;

  public DamageReportFragment_MembersInjector(Provider<CallFeature> callFeatureProvider) {  
    // The null check is an assert, so it runs only when the VM has assertions enabled; otherwise a
    // null provider surfaces at injection time.
    assert callFeatureProvider != null;
    this.callFeatureProvider = callFeatureProvider;
  }

  public static MembersInjector<DamageReportFragment> create(Provider<CallFeature> callFeatureProvider) {  
      return new DamageReportFragment_MembersInjector(callFeatureProvider);
  }

  @Override
  public void injectMembers(DamageReportFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.callFeature = callFeatureProvider.get();
  }

  public static void injectCallFeature(
      DamageReportFragment instance, Provider<CallFeature> callFeatureProvider) {  
    instance.callFeature = callFeatureProvider.get();
  }
}
