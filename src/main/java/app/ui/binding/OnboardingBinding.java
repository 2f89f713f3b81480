/*
 * Binds the onboarding activity layout, whose root is a ConstraintLayout, to typed fields for that
 * root and its logo image. inflate inflates the layout and can attach it, then calls bind. bind
 * checks the one required child.
 */
package app.ui.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import de.dalrovia.android.authenticator.app.R;

public final class OnboardingBinding {
    private final ConstraintLayout rootLayout;

    public final ConstraintLayout constraintLayout;
    public final ImageView logo;

    private OnboardingBinding(
            ConstraintLayout rootView,
            ConstraintLayout constraintLayout,
            ImageView logo) {
        this.rootLayout = rootView;
        this.constraintLayout = constraintLayout;
        this.logo = logo;
    }

    public ConstraintLayout getRootLayout() {
        return rootLayout;
    }

    public static OnboardingBinding bind(View rootView) {
        // The root cast comes first, so a root of another type throws ClassCastException before
        // the logo is checked.
        ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
        int id = R.id.iv_logo;
        ImageView logo = ViewBindings.findChildViewById(rootView, id);
        if (logo == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root is passed twice, so rootLayout and constraintLayout refer to the same view.
        return new OnboardingBinding(
                constraintLayout,
                constraintLayout,
                logo);
    }

    public static OnboardingBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static OnboardingBinding inflate(
            android.view.LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false and adding the root separately keeps root as the inflated layout rather
        // than the parent.
        android.view.View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
