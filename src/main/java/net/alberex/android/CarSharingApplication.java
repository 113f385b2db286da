/*
 * Holds the app-wide objects and exposes them through static accessors. The constructor creates a
 * single EventBus and hands it to the reservation, car and service notification providers and to
 * the ApplicationModule. It then stores the Dagger component in a static field, injects itself and
 * enables the TimeManager tick; onCreate injects again. Accessors read either fields of
 * sharedInstance() or fields of a fresh AppProvider filled by the component, so the component must
 * be set before any accessor is used. The current context is a plain field set from outside and
 * read by setupImageLoader and currentActivity.
 */
package net.alberex.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import javax.inject.Inject;

import net.alberex.android.communication.RequestManager;
import net.alberex.android.global.CarDataProvider;
import net.alberex.android.global.LocalisationProvider;
import net.alberex.android.global.LocationDataProvider;
import net.alberex.android.global.ReservationDataProvider;
import net.alberex.android.global.ServiceNotificationHandler;
import net.alberex.android.global.TimeManager;
import net.alberex.android.global.UserDataProvider;
import net.alberex.android.injection.ApplicationComponent;
import net.alberex.android.injection.ApplicationModule;
import net.alberex.android.injection.DaggerApplicationComponent;
import net.alberex.android.util.SCLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Main entry point for the app, here goes all references that should be global for the application,
 * that should persist equally long as the application stays active. It extends {@link android.app.Application}
 */
public class CarSharingApplication extends Application {

    /**
     * Each instance gets its fields from the static component inside its constructor, so
     * setComponent must have run before one is created.
     */
    public static class AppProvider{
        @Inject
        public CarSharingApplication app;

        @Inject
        public UserDataProvider userDataProvider;

        @Inject
        public EventBus bus;

        @Inject
        public LocationDataProvider locationDataProvider;

        public AppProvider() {
            getComponent().inject(this);
        }

    }


    //Singleton entry point for app
    public static CarSharingApplication sharedInstance(){
        // Builds a new AppProvider on every call and returns the CarSharingApplication that the
        // component injects into it.
        return (new AppProvider()).app;
    }

    public static UserDataProvider userDataProvider(){
        return (new AppProvider()).userDataProvider;
    }

    public static ReservationDataProvider reservationDataProvider(){
        return sharedInstance()._reservationDataProvider;
    }

    public static CarDataProvider carDataProvider(){
        return sharedInstance()._carDataProvider;
    }

    public static LocationDataProvider locationDataProvider(){
        return (new AppProvider()).locationDataProvider;
    }

    public static LocalisationProvider localisationDataProvider(){return sharedInstance()._localisationDataProvider; }

    public static RequestManager requestManager(){
        return sharedInstance()._requestManager;
    }

    /**
     * Access to event bus for entire application.
     */

    public static EventBus eventBus(){
        // Returns the bus created with this instance, the same one the constructor passed to the
        // providers and the ApplicationModule.
        return sharedInstance().bus;
    }

    /**
     * Context of the activity or service currently running, set from outside.
     */

    private Context currentContext;
    public static void setCurrentContext(Context context){
        sharedInstance().currentContext = context;
    }
    public static Context currentContext(){
        return sharedInstance().currentContext;
    }
    public static Activity currentActivity(){
        // The cast requires that the context set last is an Activity.
        return (Activity)currentContext();
    }


    // Image loader
    private static ImageLoader _imageLoader;
    public static void setupImageLoader(){
        _imageLoader = ImageLoader.getInstance();
        // Reads currentContext(), so setCurrentContext must be called first. The memory cache is
        // capped at 75% of the memory available to the app, and each image is kept in memory at a
        // single size.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(currentContext())
                .memoryCacheSizePercentage(75)
                .denyCacheImageMultipleSizesInMemory()
                .build();
        _imageLoader.init(config);
    }
    /**
     * Stays null until setupImageLoader has run.
     */
    public static ImageLoader imageLoader(){
        return _imageLoader;
    }

    private ReservationDataProvider _reservationDataProvider;
    private CarDataProvider _carDataProvider;
    private LocalisationProvider _localisationDataProvider;
    private RequestManager _requestManager;

    // Event bus for global message passing
    private EventBus bus = new EventBus();

    @Inject
    protected TimeManager timeManager;

    ServiceNotificationHandler _serviceNotificationHandler;

    private LocationDataProvider locationDataProvider;

    private static ApplicationComponent applicationComponent;

    /**
     * Field initializers run before this body, so bus already exists when the providers receive
     * it. Injecting here means timeManager is set before setTickEnabled is called at the end.
     */
    public CarSharingApplication(){

        super();
        _reservationDataProvider = new ReservationDataProvider(bus);
        _carDataProvider = new CarDataProvider(bus);

        //Service notification handling
        _serviceNotificationHandler = new ServiceNotificationHandler(bus);
        _localisationDataProvider = new LocalisationProvider();

        //Setup request manager
        _requestManager = new RequestManager();

        ApplicationModule applicationModule = new ApplicationModule(this, bus);

        setComponent(
                DaggerApplicationComponent.builder()
                        .applicationModule(applicationModule)
                        .build());

        getComponent().inject(this);

        //Make sure time manager ticks
        timeManager.setTickEnabled(true);
    }

    @Override
    public void onCreate(){
       super.onCreate();

        // Dagger injection
        getComponent().inject(this);

        SCLog.d("APP START");
    }

    public LocationDataProvider getLocationDataProvider() {
        // Reads through a fresh AppProvider, not through the locationDataProvider field.
        return locationDataProvider();
    }

    public static ApplicationComponent getComponent() {
        return applicationComponent;
    }

    public static void setComponent(ApplicationComponent applicationComponent) {
        CarSharingApplication.applicationComponent = applicationComponent;
    }
}
