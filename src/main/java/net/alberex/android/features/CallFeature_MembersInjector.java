/*
 * Fills CallFeature's injected context field from a Provider. injectMembers throws
 * NullPointerException for a null instance and calls get() on every injection; injectContext makes
 * the same assignment without that null check.
 */
package net.alberex.android.features;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CallFeature_MembersInjector implements MembersInjector<CallFeature> {
    private final Provider<Context> contextProvider;

    public CallFeature_MembersInjector(Provider<Context> contextProvider) {
        // Checked only when JVM assertions are on; otherwise a null provider fails later at get().
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public static MembersInjector<CallFeature> create(Provider<Context> contextProvider) {
        return new CallFeature_MembersInjector(contextProvider);
    }

    @Override
    public void injectMembers(CallFeature instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.context = contextProvider.get();
    }

    public static void injectContext(CallFeature instance, Provider<Context> contextProvider) {
        instance.context = contextProvider.get();
    }
}
