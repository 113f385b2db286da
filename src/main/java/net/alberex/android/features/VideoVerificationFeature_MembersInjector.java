/*
 * Assigns a Context from a provider to the context field of a VideoVerificationFeature. Both
 * injectMembers and the static injectContext take a value from the provider on each call, but only
 * injectMembers rejects a null instance. create is the factory that wraps a given provider.
 */
package net.alberex.android.features;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoVerificationFeature_MembersInjector implements MembersInjector<VideoVerificationFeature> {
  private final Provider<Context> contextProvider;

  public VideoVerificationFeature_MembersInjector(Provider<Context> contextProvider) {  
    // The null check runs only when the JVM has assertions enabled.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<VideoVerificationFeature> create(Provider<Context> contextProvider) {  
      return new VideoVerificationFeature_MembersInjector(contextProvider);
  }

  @Override
  public void injectMembers(VideoVerificationFeature instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.context = contextProvider.get();
  }

  public static void injectContext(VideoVerificationFeature instance, Provider<Context> contextProvider) {  
    instance.context = contextProvider.get();
  }
}
