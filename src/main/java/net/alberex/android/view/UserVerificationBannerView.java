/*
 * A banner whose text and visibility follow the user's verification state. On attach it injects
 * its collaborators, subscribes to the event bus, binds its views and renders the stored account;
 * after that, each user data update event renders it again on the main thread. Rejected and
 * not-enrolled states show a clickable banner that calls enableFeature with the hosting activity,
 * and a pending state shows a caption that hides itself after five seconds. An approved state, a
 * null user or an unavailable feature hides the banner.
 */
package net.alberex.android.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;

import javax.inject.Inject;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;
import net.alberex.android.features.VideoVerificationFeature;
import net.alberex.android.global.UserDataProvider;
import net.alberex.android.model.UserAccount;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * A view that show the current state of user verification completion in form of a banner. If user
 *  is waiting for verification, then the information is displayed until a timeout. If user is
 *  verified then this view is shown in gone mode.
 * If the banner is clicked while rejected or not enrolled, the video verification feature is enabled.
 */
public class UserVerificationBannerView extends RelativeLayout {
    
    /**
     * In milliseconds, as passed to postDelayed.
     */
    private static final long PENDING_BANNER_VISIBILITY_DURATION = 5000;

    @Inject protected EventBus bus;
    @Inject protected VideoVerificationFeature videoVerificationFeature;

    @Bind(R.id.description) protected TextView description;
    
    @BindString(R.string.user_verification_banner_state_not_enrolled) protected String unverifiedText;
    @BindString(R.string.user_verification_banner_state_pending)      protected String pendingText;
    @BindString(R.string.user_verification_banner_state_rejected)     protected String rejetedText;

    /**
     * Set on every attach and cleared once the pending caption has been shown, so a pending state
     * shows the temporary banner at most once per attach.
     */
    private boolean isOnViewAppear;


    public UserVerificationBannerView(Context context) {
        this(context, null);
    }

    public UserVerificationBannerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserVerificationBannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init() {
        // nothing to do
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Injection has to come first because bus is null until it runs; binding has to come
        // before update, which writes to description.
        CarSharingApplication.getComponent().inject(this);
        bus.register(this);
        ButterKnife.bind(this);

        isOnViewAppear = true;
        UserAccount user = UserAccount.get(getContext());
        update(user);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the register in onAttachedToWindow, so a detached banner receives no further
        // update events.
        bus.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserDataChanged(UserDataProvider.UserDataUpdateEvent event) {
        update(event.user());
    }

    private void update(final UserAccount user) {
        if (user == null || !videoVerificationFeature.isAvailable()) {
            setVisibility(GONE);
        }
        else {
            // Clears any listener left by an earlier render, so a pending or approved banner does
            // not keep the click action.
            setOnClickListener(null);

            // The checks run in order, so a user holding both the rejected and the not-enrolled
            // state sees the rejected caption. When no branch matches, for example pending after
            // the first render, visibility stays as it was.
            if (user.hasState(VideoVerificationFeature.VERIFICATION_REJECTED)) {
                showPermanentlyClickable(rejetedText);
            }
            else if (user.hasState(VideoVerificationFeature.VERIFICATION_NOT_ENROLLED)) {
                showPermanentlyClickable(unverifiedText);
            }
            else if (isOnViewAppear && user.hasState(VideoVerificationFeature.VERIFICATION_PENDING)) {
                showTemporary(pendingText);
                isOnViewAppear = false;
            }
            else if (user.hasState(VideoVerificationFeature.VERIFICATION_APPROVED)) {
                setVisibility(GONE);
            }
        }
    }

    private void showTemporary(String caption) {
        description.setText(caption);
        setVisibility(VISIBLE);

        // Uses the handler of the attached view; once the delay passes the banner is hidden,
        // whatever state updates arrived in between.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }, PENDING_BANNER_VISIBILITY_DURATION);
    }

    private void showPermanentlyClickable(String caption) {
        description.setText(caption);
        setVisibility(VISIBLE);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When the context is not a FragmentActivity, the cast error is logged and the
                    // click has no other effect.
                    videoVerificationFeature.enableFeature((FragmentActivity) getContext());
                }
                catch (ClassCastException e) {
                    Timber.e(e);
                }
            }
        });
    }
}
