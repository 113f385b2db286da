/*
 * Fills a BaseRequest's EventBus and Context fields from two Dagger Providers; both are read
 * afresh on every injection, so a request keeps whatever instances the providers return at that
 * moment.
 */
package net.alberex.android.communication.requests;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class BaseRequest_MembersInjector implements MembersInjector<BaseRequest> {
  private final Provider<EventBus> _eventBusProvider;

  private final Provider<Context> _contextProvider;

  public BaseRequest_MembersInjector(
      Provider<EventBus> _eventBusProvider, Provider<Context> _contextProvider) {  
    assert _eventBusProvider != null;
    this._eventBusProvider = _eventBusProvider;
    assert _contextProvider != null;
    this._contextProvider = _contextProvider;
  }

  public static MembersInjector<BaseRequest> create(
      Provider<EventBus> _eventBusProvider, Provider<Context> _contextProvider) {  
    return new BaseRequest_MembersInjector(_eventBusProvider, _contextProvider);
  }

  @Override
  public void injectMembers(BaseRequest instance) {
    // A null target fails with NullPointerException before either provider is read, leaving
    // neither field half-set.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance._eventBus = _eventBusProvider.get();
    instance._context = _contextProvider.get();
  }

  /**
   * Sets only the EventBus field and, unlike injectMembers, has no null check, so a null instance
   * throws on the field write.
   */
  public static void inject_eventBus(BaseRequest instance, Provider<EventBus> _eventBusProvider) {
    instance._eventBus = _eventBusProvider.get();
  }

  public static void inject_context(BaseRequest instance, Provider<Context> _contextProvider) {
    instance._context = _contextProvider.get();
  }
}
