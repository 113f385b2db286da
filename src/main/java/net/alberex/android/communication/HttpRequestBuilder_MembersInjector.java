/*
 * Supplies an HttpRequestBuilder's injected Context field from a Dagger Provider, read afresh on
 * each injection; injectMembers overwrites whatever Context the builder's constructor stored.
 */
package net.alberex.android.communication;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HttpRequestBuilder_MembersInjector implements MembersInjector<HttpRequestBuilder> {
  private final Provider<Context> _contextProvider;

  public HttpRequestBuilder_MembersInjector(Provider<Context> _contextProvider) {
    assert _contextProvider != null;
    this._contextProvider = _contextProvider;
  }

  public static MembersInjector<HttpRequestBuilder> create(Provider<Context> _contextProvider) {
    return new HttpRequestBuilder_MembersInjector(_contextProvider);
  }

  @Override
  public void injectMembers(HttpRequestBuilder instance) {
    // A null target fails with NullPointerException before the provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance._context = _contextProvider.get();
  }

  /**
   * Sets the same field as injectMembers but without the null check.
   */
  public static void inject_context(HttpRequestBuilder instance, Provider<Context> _contextProvider) {
    instance._context = _contextProvider.get();
  }
}
