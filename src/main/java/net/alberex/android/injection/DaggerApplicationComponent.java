/*
 * Wires the app's dependency graph: one ApplicationModule supplies every shared object, and each
 * `inject` method fills the injectable fields of an object that was created elsewhere.
 * `initialize` wraps each module factory in `DoubleCheck`, so within one component the first
 * `get()` calls the module and every later `get()` returns that same instance. It then builds one
 * `MembersInjector` per injectable type from those providers. Each `inject(X)` call delegates to
 * the injector for X. The module must be set on the Builder before `build()`, and providers are
 * created before the injectors that capture them.
 */
package net.alberex.android.injection;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.CarSharingApplication_AppProvider_MembersInjector;
import net.alberex.android.CarSharingApplication_MembersInjector;
import net.alberex.android.MainActivity;
import net.alberex.android.MainActivity_MembersInjector;
import net.alberex.android.VideoVerificationActivity;
import net.alberex.android.VideoVerificationActivity_MembersInjector;
import net.alberex.android.adapter.MenuListAdapter;
import net.alberex.android.adapter.MenuListAdapter_MembersInjector;
import net.alberex.android.communication.requests.BaseRequest;
import net.alberex.android.communication.requests.BaseRequest_MembersInjector;
import net.alberex.android.features.CallFeature;
import net.alberex.android.features.CallFeature_MembersInjector;
import net.alberex.android.features.ConnectionCheckFeature;
import net.alberex.android.features.InsideBusinessTerritoryFeature;
import net.alberex.android.features.InsideBusinessTerritoryFeature_MembersInjector;
import net.alberex.android.features.VideoVerificationFeature;
import net.alberex.android.features.VideoVerificationFeature_MembersInjector;
import net.alberex.android.fragment.CarDetailFragment;
import net.alberex.android.fragment.CarDetailFragment_MembersInjector;
import net.alberex.android.fragment.DamageReportFragment;
import net.alberex.android.fragment.DamageReportFragment_MembersInjector;
import net.alberex.android.fragment.MainFragment;
import net.alberex.android.fragment.MainFragment_MembersInjector;
import net.alberex.android.global.LocationDataProvider;
import net.alberex.android.global.LocationDataProvider_MembersInjector;
import net.alberex.android.global.TimeManager;
import net.alberex.android.global.TimeManager_MembersInjector;
import net.alberex.android.global.UserDataProvider;
import net.alberex.android.map.MapMarkerController;
import net.alberex.android.map.MapMarkerController_MembersInjector;
import net.alberex.android.map.MapMarkerSpot;
import net.alberex.android.map.UserLocationService;
import net.alberex.android.map.UserLocationService_MembersInjector;
import net.alberex.android.view.UserVerificationBannerView;
import net.alberex.android.view.UserVerificationBannerView_MembersInjector;

import org.greenrobot.eventbus.EventBus;

public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Provider fields are memoized by `DoubleCheck`: each holds at most one instance per component,
   * created lazily on its first `get()` rather than at `build()`.
   */
  private Provider<TimeManager> provideTimeManagerProvider;

  /**
   * Injector fields each take the providers for one type's injected members and set them on an
   * existing object when `injectMembers` is called.
   */
  private MembersInjector<CarSharingApplication> carSharingApplicationMembersInjector;

  private Provider<CarSharingApplication> provideApplicationProvider;

  /**
   * Seven injectors receive this provider: AppProvider, VideoVerificationActivity, MainFragment,
   * CarDetailFragment, TimeManager, BaseRequest and UserVerificationBannerView. They therefore all
   * see the same EventBus instance.
   */
  private Provider<EventBus> provideEventBusProvider;

  private Provider<LocationDataProvider> provideLocationDataProvider;

  private Provider<UserDataProvider> provideUserDataProvider;

  private MembersInjector<CarSharingApplication.AppProvider> appProviderMembersInjector;

  private Provider<ConnectionCheckFeature> provideConnectionCheckFeatureProvider;

  private Provider<InsideBusinessTerritoryFeature> provideInsideBusinessTerritoryFeatureProvider;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private Provider<VideoVerificationFeature> provideVideoVerificationFeatureProvider;

  private MembersInjector<VideoVerificationActivity> videoVerificationActivityMembersInjector;

  private MembersInjector<MainFragment> mainFragmentMembersInjector;

  private MembersInjector<CarDetailFragment> carDetailFragmentMembersInjector;

  private Provider<CallFeature> provideCallFeatureProvider;

  private MembersInjector<DamageReportFragment> damageReportFragmentMembersInjector;

  /**
   * Seven injectors share this one provider, so every injected Context is the same object returned
   * by the module on first use.
   */
  private Provider<Context> providesContextProvider;

  private MembersInjector<UserLocationService> userLocationServiceMembersInjector;

  private MembersInjector<TimeManager> timeManagerMembersInjector;

  private MembersInjector<LocationDataProvider> locationDataProviderMembersInjector;

  private MembersInjector<BaseRequest> baseRequestMembersInjector;

  private MembersInjector<InsideBusinessTerritoryFeature>
      insideBusinessTerritoryFeatureMembersInjector;

  private MembersInjector<VideoVerificationFeature> videoVerificationFeatureMembersInjector;

  private MembersInjector<CallFeature> callFeatureMembersInjector;

  private MembersInjector<MenuListAdapter> menuListAdapterMembersInjector;

  private MembersInjector<MapMarkerController> mapMarkerControllerMembersInjector;

  private MembersInjector<UserVerificationBannerView> userVerificationBannerViewMembersInjector;

  /**
   * Only reachable through `Builder.build()`, which has already rejected a missing module; the
   * assert itself runs only when the JVM has assertions enabled.
   */
  private DaggerApplicationComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: each `create(...)` receives the current value of the provider fields
   * passed to it. Moving an injector above the assignment of a provider it needs would hand it
   * null. No module method runs in this method; `DoubleCheck` defers that to the first `get()`.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Created first because the application injector just below captures it.
    this.provideTimeManagerProvider =
        DoubleCheck.provider(ApplicationModule_ProvideTimeManagerFactory.create(builder.applicationModule));

    this.carSharingApplicationMembersInjector =
        CarSharingApplication_MembersInjector.create(provideTimeManagerProvider);

    this.provideApplicationProvider =
        DoubleCheck.provider(ApplicationModule_ProvideApplicationFactory.create(builder.applicationModule));

    this.provideEventBusProvider =
        DoubleCheck.provider(ApplicationModule_ProvideEventBusFactory.create(builder.applicationModule));

    this.provideLocationDataProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideLocationDataProviderFactory.create(builder.applicationModule));

    this.provideUserDataProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideUserDataProviderFactory.create(builder.applicationModule));

    // All four providers it takes are assigned above, so none of them is null when captured.
    this.appProviderMembersInjector =
        CarSharingApplication_AppProvider_MembersInjector.create(
            provideApplicationProvider,
            provideEventBusProvider,
            provideLocationDataProvider,
            provideUserDataProvider);

    this.provideConnectionCheckFeatureProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideConnectionCheckFeatureFactory.create(builder.applicationModule));

    // This single territory-feature provider also feeds MenuListAdapter's injector, so the
    // activity and the adapter share one instance.
    this.provideInsideBusinessTerritoryFeatureProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideInsideBusinessTerritoryFeatureFactory.create(
                builder.applicationModule));

    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(
            provideConnectionCheckFeatureProvider, provideInsideBusinessTerritoryFeatureProvider);

    // Shared with UserVerificationBannerView's injector, so the activity and the banner get the
    // same feature instance.
    this.provideVideoVerificationFeatureProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideVideoVerificationFeatureFactory.create(builder.applicationModule));

    this.videoVerificationActivityMembersInjector =
        VideoVerificationActivity_MembersInjector.create(
            provideEventBusProvider, provideVideoVerificationFeatureProvider);

    this.mainFragmentMembersInjector = MainFragment_MembersInjector.create(provideEventBusProvider);

    this.carDetailFragmentMembersInjector =
        CarDetailFragment_MembersInjector.create(provideEventBusProvider);

    this.provideCallFeatureProvider =
        DoubleCheck.provider(ApplicationModule_ProvideCallFeatureFactory.create(builder.applicationModule));

    this.damageReportFragmentMembersInjector =
        DamageReportFragment_MembersInjector.create(provideCallFeatureProvider);

    // Assigned before the first injector that takes a Context, and reused by all later ones.
    this.providesContextProvider =
        DoubleCheck.provider(ApplicationModule_ProvidesContextFactory.create(builder.applicationModule));

    this.userLocationServiceMembersInjector =
        UserLocationService_MembersInjector.create(
            provideLocationDataProvider, providesContextProvider, provideApplicationProvider);

    // An object passed to `inject(TimeManager)` gets only the shared EventBus; whether the
    // module-built TimeManager is passed here depends on callers.
    this.timeManagerMembersInjector = TimeManager_MembersInjector.create(provideEventBusProvider);

    this.locationDataProviderMembersInjector =
        LocationDataProvider_MembersInjector.create(providesContextProvider);

    this.baseRequestMembersInjector =
        BaseRequest_MembersInjector.create(provideEventBusProvider, providesContextProvider);

    this.insideBusinessTerritoryFeatureMembersInjector =
        InsideBusinessTerritoryFeature_MembersInjector.create(providesContextProvider);

    this.videoVerificationFeatureMembersInjector =
        VideoVerificationFeature_MembersInjector.create(providesContextProvider);

    this.callFeatureMembersInjector = CallFeature_MembersInjector.create(providesContextProvider);

    this.menuListAdapterMembersInjector =
        MenuListAdapter_MembersInjector.create(
            provideInsideBusinessTerritoryFeatureProvider, providesContextProvider);

    this.mapMarkerControllerMembersInjector =
        MapMarkerController_MembersInjector.create(provideLocationDataProvider);

    this.userVerificationBannerViewMembersInjector =
        UserVerificationBannerView_MembersInjector.create(
            provideEventBusProvider, provideVideoVerificationFeatureProvider);
  }

  /**
   * If nothing has requested the TimeManager yet, this call makes the module build it through the
   * memoized provider.
   */
  @Override
  public void inject(CarSharingApplication application) {
    carSharingApplicationMembersInjector.injectMembers(application);
  }

  @Override
  public void inject(CarSharingApplication.AppProvider appProvider) {
    // Fills four fields from four memoized providers; each module factory runs at most once across
    // this and every other injector that shares its provider.
    appProviderMembersInjector.injectMembers(appProvider);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(VideoVerificationActivity videoVerificationActivity) {
    videoVerificationActivityMembersInjector.injectMembers(videoVerificationActivity);
  }

  @Override
  public void inject(MainFragment mainFragment) {
    mainFragmentMembersInjector.injectMembers(mainFragment);
  }

  @Override
  public void inject(CarDetailFragment carDetailFragment) {
    carDetailFragmentMembersInjector.injectMembers(carDetailFragment);
  }

  @Override
  public void inject(DamageReportFragment damageReportFragment) {
    damageReportFragmentMembersInjector.injectMembers(damageReportFragment);
  }

  @Override
  public void inject(UserLocationService userLocationService) {
    userLocationServiceMembersInjector.injectMembers(userLocationService);
  }

  @Override
  public void inject(TimeManager timeManager) {
    timeManagerMembersInjector.injectMembers(timeManager);
  }

  @Override
  public void inject(LocationDataProvider locationDataProvider) {
    locationDataProviderMembersInjector.injectMembers(locationDataProvider);
  }

  @Override
  public void inject(BaseRequest baseRequest) {
    baseRequestMembersInjector.injectMembers(baseRequest);
  }

  @Override
  public void inject(InsideBusinessTerritoryFeature insideBusinessTerritoryFeature) {
    insideBusinessTerritoryFeatureMembersInjector.injectMembers(insideBusinessTerritoryFeature);
  }

  @Override
  public void inject(VideoVerificationFeature videoVerificationFeature) {
    videoVerificationFeatureMembersInjector.injectMembers(videoVerificationFeature);
  }

  @Override
  public void inject(CallFeature callFeature) {
    callFeatureMembersInjector.injectMembers(callFeature);
  }

  @Override
  public void inject(MenuListAdapter menuListAdapter) {
    menuListAdapterMembersInjector.injectMembers(menuListAdapter);
  }

  @Override
  public void inject(MapMarkerController mapMarkerController) {
    mapMarkerControllerMembersInjector.injectMembers(mapMarkerController);
  }

  /**
   * MapMarkerSpot has no injected members, so a no-op injector is used and the call leaves the
   * object unchanged; the method exists because ApplicationComponent declares it.
   */
  @Override
  public void inject(MapMarkerSpot mapMarkerSpot) {
    MembersInjectors.<MapMarkerSpot>noOp().injectMembers(mapMarkerSpot);
  }

  @Override
  public void inject(UserVerificationBannerView userVerificationBannerView) {
    userVerificationBannerViewMembersInjector.injectMembers(userVerificationBannerView);
  }

  /**
   * Holds the one required module; calling `build()` again yields a separate component whose
   * providers create their own, separate singletons.
   */
  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {}

    public ApplicationComponent build() {
      // A missing module fails here with IllegalStateException instead of later inside a provider.
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // A null module is rejected at once with NullPointerException, so `build()` never sees an
      // explicitly passed null.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }
  }
}
