/*
 * Wraps an inflated help screen layout whose root is a CoordinatorLayout, keeping typed references
 * to its app bar, fragment container and toolbar. Both inflate overloads inflate the layout and
 * then call bind. bind resolves each required child and either builds the binding or throws,
 * naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import de.dalrovia.android.authenticator.app.R;

public final class HelpContentBinding {
    private final CoordinatorLayout rootLayout;

    public final AppBarLayout appBar;
    /**
     * The same object as rootLayout: bind casts the root itself rather than looking it up.
     */
    public final CoordinatorLayout coordinator;
    public final FrameLayout fragmentContainer;
    public final MaterialToolbar toolbar;

    private HelpContentBinding(
            CoordinatorLayout rootView,
            AppBarLayout appBar,
            CoordinatorLayout coordinator,
            FrameLayout fragmentContainer,
            MaterialToolbar toolbar) {
        this.rootLayout = rootView;
        this.appBar = appBar;
        this.coordinator = coordinator;
        this.fragmentContainer = fragmentContainer;
        this.toolbar = toolbar;
    }

    public static HelpContentBinding bind(View rootView) {
        int id;
        // Each step stores its id before searching, so a break out of this block leaves id holding
        // the lookup that failed, and the throw below reports that id's resource name.
        missingId: {
            id = R.id.app_bar;
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }
            // This cast runs only after app_bar is found, so a missing app bar is reported before
            // a root of the wrong type throws ClassCastException.
            CoordinatorLayout coordinator = (CoordinatorLayout) rootView;
            id = R.id.fragment_container;
            FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }
            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            return new HelpContentBinding((CoordinatorLayout) rootView, appBar, coordinator,
                    fragmentContainer, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static HelpContentBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static HelpContentBinding inflate(
            android.view.LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build matching layout params. Attaching is
        // done separately, and it needs a non-null parent when attachToParent is true.
        android.view.View root = inflater.inflate(R.layout.content_help, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
