/*
 * Binds UserVerificationBannerView's description text view by id and loads its three state
 * captions from the source's resources into the target's fields. unbind clears only the view
 * reference, so the captions stay set.
 */
package net.alberex.android.view;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.alberex.android.R;

public class UserVerificationBannerView$$ViewBinder<T extends UserVerificationBannerView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The field description is used in the error reported when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");

    Resources res = finder.getContext(source).getResources();
    target.unverifiedText = res.getString(R.string.user_verification_banner_state_not_enrolled);
    target.pendingText = res.getString(R.string.user_verification_banner_state_pending);
    target.rejetedText = res.getString(R.string.user_verification_banner_state_rejected);
  }

  @Override public void unbind(T target) {
    target.description = null;
  }
}
