/*
 * Fills InsideBusinessTerritoryFeature's injected context from a Provider. injectMembers throws
 * NullPointerException for a null instance and calls get() on every injection; injectContext
 * assigns without that check. The feature's constructor uses context right after injection, so a
 * null context fails there at getResources().
 */
package net.alberex.android.features;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InsideBusinessTerritoryFeature_MembersInjector implements MembersInjector<InsideBusinessTerritoryFeature> {
    private final Provider<Context> contextProvider;

    public InsideBusinessTerritoryFeature_MembersInjector(Provider<Context> contextProvider) {
        // Only checked when JVM assertions are enabled.
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public static MembersInjector<InsideBusinessTerritoryFeature> create(Provider<Context> contextProvider) {
        return new InsideBusinessTerritoryFeature_MembersInjector(contextProvider);
    }

    @Override
    public void injectMembers(InsideBusinessTerritoryFeature instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.context = contextProvider.get();
    }

    public static void injectContext(InsideBusinessTerritoryFeature instance, Provider<Context> contextProvider) {
        instance.context = contextProvider.get();
    }
}
