/*
 * Fills UserVerificationBannerView's bus and videoVerificationFeature fields from two providers.
 * injectMembers sets both in one call, while each static helper sets a single field from a
 * provider passed to it. Every assignment takes a fresh get() from its provider, so whether views
 * share instances depends on how those providers are bound.
 */
package net.alberex.android.view;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.alberex.android.features.VideoVerificationFeature;

import org.greenrobot.eventbus.EventBus;

public final class UserVerificationBannerView_MembersInjector implements MembersInjector<UserVerificationBannerView> {
  private final Provider<EventBus> busProvider;
  private final Provider<VideoVerificationFeature> videoVerificationFeatureProvider;

  public UserVerificationBannerView_MembersInjector(Provider<EventBus> busProvider, Provider<VideoVerificationFeature> videoVerificationFeatureProvider) {  
    // These asserts only run when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails with NullPointerException at its first get().
    assert busProvider != null;
    this.busProvider = busProvider;  
    assert videoVerificationFeatureProvider != null;
    this.videoVerificationFeatureProvider = videoVerificationFeatureProvider;
  }

  public static MembersInjector<UserVerificationBannerView> create(Provider<EventBus> busProvider, Provider<VideoVerificationFeature> videoVerificationFeatureProvider) {  
      return new UserVerificationBannerView_MembersInjector(busProvider, videoVerificationFeatureProvider);
  }

  @Override
  public void injectMembers(UserVerificationBannerView instance) {  
    // A null view is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    instance.bus = busProvider.get();  
    instance.videoVerificationFeature = videoVerificationFeatureProvider.get();
  }

  /**
   * Unlike injectMembers, neither static helper checks the instance for null.
   */
  public static void injectBus(UserVerificationBannerView instance, Provider<EventBus> busProvider) {
    instance.bus = busProvider.get();
  }

  public static void injectVideoVerificationFeature(UserVerificationBannerView instance, Provider<VideoVerificationFeature> videoVerificationFeatureProvider) {
    instance.videoVerificationFeature = videoVerificationFeatureProvider.get();
  }

}
