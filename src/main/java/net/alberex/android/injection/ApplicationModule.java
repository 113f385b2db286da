/*
 * Supplies the app-wide objects to ApplicationComponent: the application itself (also bound as
 * Context), one shared EventBus, and feature and provider instances that are each scoped
 * @Singleton. The bus given to the constructor is handed to every object that needs it, so
 * LocationDataProvider and UserDataProvider post and subscribe on the same bus.
 */
package net.alberex.android.injection;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.features.CallFeature;
import net.alberex.android.features.ConnectionCheckFeature;
import net.alberex.android.features.InsideBusinessTerritoryFeature;
import net.alberex.android.features.VideoVerificationFeature;
import net.alberex.android.global.LocationDataProvider;
import net.alberex.android.global.TimeManager;
import net.alberex.android.global.UserDataProvider;
import net.alberex.android.util.SCLog;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

@Module
public class ApplicationModule {

    private final CarSharingApplication app;
    private final EventBus eventBus;

    /**
     * Planting happens on every construction, so building a second module adds another debug tree
     * and each log line is then printed once per tree.
     */
    public ApplicationModule(CarSharingApplication app, EventBus eventBus) {
        this.app = app;
        this.eventBus = eventBus;
        // plant a debug tree
        Timber.plant(new Timber.DebugTree());
    }

    @Provides @Singleton CarSharingApplication provideApplication() {
        return app;
    }

    @Provides @Singleton EventBus provideEventBus(){
        // Logs the bus identity each time this method runs.
        SCLog.d("eventBus " + eventBus.toString());
        return eventBus;
    }

    @Provides @Singleton Context providesContext() {
        return app;
    }

    @Provides @Singleton LocationDataProvider provideLocationDataProvider() {
        return new LocationDataProvider(eventBus);
    }

    @Provides @Singleton UserDataProvider provideUserDataProvider() {
        return  new UserDataProvider(eventBus);
    }

    @Provides @Singleton InsideBusinessTerritoryFeature provideInsideBusinessTerritoryFeature() {
        return new InsideBusinessTerritoryFeature();
    }

    @Provides @Singleton ConnectionCheckFeature provideConnectionCheckFeature() {
        return new ConnectionCheckFeature();
    }

    @Provides @Singleton TimeManager provideTimeManager() {
        return new TimeManager();
    }

    @Provides @Singleton VideoVerificationFeature provideVideoVerificationFeature() {
        return new VideoVerificationFeature();
    }

    @Provides
    @Singleton
    CallFeature provideCallFeature() { return new CallFeature(); }

}
