package net.alberex.android.features;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base class for app features.
 */
public class BaseFeature extends Fragment {

    //region Public enums

    public enum State {
        NOT_AVAILABLE,
        PERMISSIONS_NOT_GRANTED,
        NOT_STARTED_YET,
        AUTO_STARTED,
        DISABLED_BY_USER,
        ENABLED
    }
    //endregion

    //region Public functions

    public final void autoEnableFeature(final FragmentActivity activity) {
        // Only the first auto-enable counts. After it, state is AUTO_STARTED and later calls do
        // nothing, even if enabling failed.
        if (state == State.NOT_STARTED_YET) {
            state = State.AUTO_STARTED;
            enableFeature(activity);
        }
    }

    /**
     * Enabling adds this fragment to the activity, and the real setup runs later in onAttach.
     * Nothing happens if the feature is already enabled or is not available.
     */
    public final void enableFeature(final FragmentActivity activity) {
        if (!isEnabled && isAvailable) {
            isAttachedToEnableFeature = true;
            activity.getSupportFragmentManager().beginTransaction().add(this, "Feature").commit();
        }
    }

    public final void disableFeature() {
        if (isEnabled) {
            isEnabled = false;
            onDisableFeature();
        }
    }

    /**
     * Subclasses override this with any functionality that is needed to "enable" the feature.
     */
    protected void onEnableFeature() { }

    /**
     * Subclasses override this with any functionality that is needed to "disable" the feature.
     */
    protected void onDisableFeature() { }

    //endregion

    //region Properties

    /**
     * Returns whether the feature is available to the app / device.
     */
    public boolean isAvailable() { return isAvailable; }

    /**
     * Returns whether the feature is currently activated.
     */
    public boolean isEnabled() { return isEnabled; }
    //endregion

    //region Fragment overrides
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The flag limits onEnableFeature to attachments started by enableFeature, and it is
        // cleared so the setup runs once per enable.
        if (isAttachedToEnableFeature) {
            isAttachedToEnableFeature = false;
            onEnableFeature();
        }
    }
    //endregion

    //region Protected functions
    protected final void finishFeatureSetup(boolean success) {
        isEnabled = success;
        // isEnabled holds the outcome, and the fragment is removed either way.
        // commitAllowingStateLoss lets the removal run after the activity has saved its state.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
    //endregion

    //region Private members

    private State state = State.NOT_STARTED_YET;
    //endregion

    //region Protected Members
    /** Whether or not this feature is available to the app */
    protected boolean isAvailable = false;
    /** Whether or not the app feature is currently "running" for the app */
    protected boolean isEnabled = false;

    private boolean isAttachedToEnableFeature = false;
    //endregion
}
