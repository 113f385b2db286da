package net.alberex.android;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.alberex.android.features.VideoVerificationFeature;

import org.greenrobot.eventbus.EventBus;

public final class VideoVerificationActivity_MembersInjector implements MembersInjector<VideoVerificationActivity> {
  private final Provider<EventBus> busProvider;
  private final Provider<VideoVerificationFeature> videoVerificationFeatureProvider;

  public VideoVerificationActivity_MembersInjector(
      Provider<EventBus> busProvider,
      Provider<VideoVerificationFeature> videoVerificationFeatureProvider) {
    assert busProvider != null;
    this.busProvider = busProvider;
    assert videoVerificationFeatureProvider != null;
    this.videoVerificationFeatureProvider = videoVerificationFeatureProvider;
  }

  public static MembersInjector<VideoVerificationActivity> create(
      Provider<EventBus> busProvider,
      Provider<VideoVerificationFeature> videoVerificationFeatureProvider) {
    return new VideoVerificationActivity_MembersInjector(busProvider, videoVerificationFeatureProvider);
  }

  @Override
  public void injectMembers(VideoVerificationActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.videoVerificationFeature = videoVerificationFeatureProvider.get();
    instance.bus = busProvider.get();
  }

  public static void injectVideoVerificationFeature(VideoVerificationActivity instance, Provider<VideoVerificationFeature> videoVerificationFeatureProvider) {
    instance.videoVerificationFeature = videoVerificationFeatureProvider.get();
  }

  public static void injectBus(VideoVerificationActivity instance, Provider<EventBus> busProvider) {
    instance.bus = busProvider.get();
  }
}
