/*
 * Declares the single application-wide object graph, scoped @Singleton and built from
 * ApplicationModule, so singleton bindings such as the shared EventBus and UserDataProvider are
 * held once per component. Each inject method fills the @Inject fields and methods of the object
 * passed in, for the exact declared parameter type.
 */
package net.alberex.android.injection;

import dagger.Component;

import javax.inject.Singleton;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.MainActivity;
import net.alberex.android.VideoVerificationActivity;
import net.alberex.android.adapter.MenuListAdapter;
import net.alberex.android.communication.requests.BaseRequest;
import net.alberex.android.features.CallFeature;
import net.alberex.android.features.InsideBusinessTerritoryFeature;
import net.alberex.android.features.VideoVerificationFeature;
import net.alberex.android.fragment.CarDetailFragment;
import net.alberex.android.fragment.DamageReportFragment;
import net.alberex.android.fragment.MainFragment;
import net.alberex.android.global.LocationDataProvider;
import net.alberex.android.global.TimeManager;
import net.alberex.android.map.MapMarkerController;
import net.alberex.android.map.MapMarkerSpot;
import net.alberex.android.map.UserLocationService;
import net.alberex.android.view.UserVerificationBannerView;

@Singleton
@Component(modules = {ApplicationModule.class})
public interface ApplicationComponent {

    void inject(CarSharingApplication.AppProvider provider);
    void inject(CarSharingApplication app);
    void inject(MainActivity activity);
    void inject(VideoVerificationActivity activity);

    void inject(MenuListAdapter adapter);

    // Members are injected by the declared type, so a request subclass passed here receives only
    // the @Inject members declared in BaseRequest and its supertypes.
    void inject(BaseRequest request);

    void inject(CallFeature feature);
    void inject(InsideBusinessTerritoryFeature feature);
    void inject(VideoVerificationFeature feature);

    void inject(CarDetailFragment fragment);
    void inject(DamageReportFragment fragment);
    void inject(MainFragment fragment);

    void inject(LocationDataProvider provider);
    void inject(TimeManager manager);

    void inject(MapMarkerController controller);
    void inject(MapMarkerSpot map);
    void inject(UserLocationService service);

    void inject(UserVerificationBannerView view);

}
