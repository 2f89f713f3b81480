/*
 * Holds typed references to the views of the login content layout: the toolbar and app bar, the
 * email and password fields with their input layouts, the login and forgot-password buttons, a
 * progress bar, guidelines and a flow helper, and the email, phone, web and hours contact blocks.
 * bind looks up each required id in a fixed order and either builds the binding or throws, naming
 * the first absent view. Both inflate overloads call bind after inflating. The root must be a
 * CoordinatorLayout, and it is stored twice, as rootLayout and as contentLayout.
 */
package app.ui.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import de.dalrovia.android.authenticator.app.R;

public final class LoginContentBinding {
    /**
     * The root passed to bind, returned by getRootLayout; it is the same instance as
     * contentLayout.
     */
    private final CoordinatorLayout rootLayout;

    public final AppBarLayout appBar;
    public final MaterialButton forgotPasswordButton;
    public final MaterialButton loginButton;
    /**
     * The four container fields are typed as plain View, so any view class carrying these ids is
     * accepted without a cast failure.
     */
    public final View emailContainer;
    public final View hoursContainer;
    public final ConstraintLayout loginMainLayout;
    public final CoordinatorLayout contentLayout;
    public final View phoneContainer;
    public final View webContainer;
    public final TextInputEditText emailInput;
    public final TextInputEditText passwordInput;
    /**
     * The Flow and Guideline helpers are bound like every other child, so a layout that lacks any
     * of them fails in bind.
     */
    public final Flow flow;
    public final Guideline endGuideline16;
    public final Guideline startGuideline16;
    public final Guideline startGuideline24;
    public final Guideline startGuideline72;
    public final ImageView emailIcon;
    public final ImageView hoursIcon;
    public final ImageView logoIcon;
    public final ImageView phoneIcon;
    public final ImageView webIcon;
    public final ProgressBar progressBar;
    public final TextInputLayout emailLayout;
    public final TextInputLayout passwordLayout;
    public final MaterialToolbar toolbar;
    public final MaterialTextView contactText;
    public final MaterialTextView emailText;
    public final MaterialTextView emailHint;
    public final MaterialTextView hoursHeadline;
    public final MaterialTextView hoursText;
    public final MaterialTextView phoneText;
    public final MaterialTextView phoneHint;
    public final MaterialTextView webText;
    public final MaterialTextView webHint;

    /**
     * Only assigns fields. bind is its only caller and passes it arguments that are all non-null.
     */
    private LoginContentBinding(
            CoordinatorLayout rootView,
            AppBarLayout appBar,
            MaterialButton forgotPasswordButton,
            MaterialButton loginButton,
            View emailContainer,
            View hoursContainer,
            ConstraintLayout loginMainLayout,
            CoordinatorLayout contentLayout,
            View phoneContainer,
            View webContainer,
            TextInputEditText emailInput,
            TextInputEditText passwordInput,
            Flow flow,
            Guideline endGuideline16,
            Guideline startGuideline16,
            Guideline startGuideline24,
            Guideline startGuideline72,
            ImageView emailIcon,
            ImageView hoursIcon,
            ImageView logoIcon,
            ImageView phoneIcon,
            ImageView webIcon,
            ProgressBar progressBar,
            TextInputLayout emailLayout,
            TextInputLayout passwordLayout,
            MaterialToolbar toolbar,
            MaterialTextView contactText,
            MaterialTextView emailText,
            MaterialTextView emailHint,
            MaterialTextView hoursHeadline,
            MaterialTextView hoursText,
            MaterialTextView phoneText,
            MaterialTextView phoneHint,
            MaterialTextView webText,
            MaterialTextView webHint) {
        this.rootLayout = rootView;
        this.appBar = appBar;
        this.forgotPasswordButton = forgotPasswordButton;
        this.loginButton = loginButton;
        this.emailContainer = emailContainer;
        this.hoursContainer = hoursContainer;
        this.loginMainLayout = loginMainLayout;
        this.contentLayout = contentLayout;
        this.phoneContainer = phoneContainer;
        this.webContainer = webContainer;
        this.emailInput = emailInput;
        this.passwordInput = passwordInput;
        this.flow = flow;
        this.endGuideline16 = endGuideline16;
        this.startGuideline16 = startGuideline16;
        this.startGuideline24 = startGuideline24;
        this.startGuideline72 = startGuideline72;
        this.emailIcon = emailIcon;
        this.hoursIcon = hoursIcon;
        this.logoIcon = logoIcon;
        this.phoneIcon = phoneIcon;
        this.webIcon = webIcon;
        this.progressBar = progressBar;
        this.emailLayout = emailLayout;
        this.passwordLayout = passwordLayout;
        this.toolbar = toolbar;
        this.contactText = contactText;
        this.emailText = emailText;
        this.emailHint = emailHint;
        this.hoursHeadline = hoursHeadline;
        this.hoursText = hoursText;
        this.phoneText = phoneText;
        this.phoneHint = phoneHint;
        this.webText = webText;
        this.webHint = webHint;
    }

    /**
     * Returns the root that bind received, the same object as contentLayout.
     */
    public CoordinatorLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Resolves the 33 required ids against rootView in a fixed order and returns a binding only if
     * every one is found. Each view found is assigned to a typed local, so a view with an expected
     * id but a different class fails with ClassCastException rather than the missing-view error.
     */
    public static LoginContentBinding bind(View rootView) {
        int id;
        // The labeled block stands in for nested ifs. Any failed lookup breaks out with id still
        // set to the id being searched, and control falls through to the throw after the block.
        missingId: {
            id = R.id.app_bar;
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }
            id = R.id.btn_forgot_password;
            MaterialButton forgotPasswordButton = ViewBindings.findChildViewById(rootView, id);
            if (forgotPasswordButton == null) {
                break missingId;
            }
            id = R.id.btn_login;
            MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
            if (loginButton == null) {
                break missingId;
            }
            id = R.id.cl_email;
            View emailContainer = ViewBindings.findChildViewById(rootView, id);
            if (emailContainer == null) {
                break missingId;
            }
            id = R.id.cl_hours;
            View hoursContainer = ViewBindings.findChildViewById(rootView, id);
            if (hoursContainer == null) {
                break missingId;
            }
            id = R.id.cl_login_main;
            ConstraintLayout loginMainLayout = ViewBindings.findChildViewById(rootView, id);
            if (loginMainLayout == null) {
                break missingId;
            }
            // The root is used as contentLayout rather than looked up. This cast runs only after
            // the first six lookups succeed, so an earlier missing id is reported before a wrong
            // root type.
            CoordinatorLayout contentLayout = (CoordinatorLayout) rootView;
            id = R.id.cl_phone;
            View phoneContainer = ViewBindings.findChildViewById(rootView, id);
            if (phoneContainer == null) {
                break missingId;
            }
            id = R.id.cl_web;
            View webContainer = ViewBindings.findChildViewById(rootView, id);
            if (webContainer == null) {
                break missingId;
            }
            id = R.id.et_email;
            TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
            if (emailInput == null) {
                break missingId;
            }
            id = R.id.et_password;
            TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
            if (passwordInput == null) {
                break missingId;
            }
            id = R.id.flow;
            Flow flow = ViewBindings.findChildViewById(rootView, id);
            if (flow == null) {
                break missingId;
            }
            id = R.id.gl_end_16dp;
            Guideline endGuideline16 = ViewBindings.findChildViewById(rootView, id);
            if (endGuideline16 == null) {
                break missingId;
            }
            id = R.id.gl_start_16dp;
            Guideline startGuideline16 = ViewBindings.findChildViewById(rootView, id);
            if (startGuideline16 == null) {
                break missingId;
            }
            id = R.id.gl_start_24dp;
            Guideline startGuideline24 = ViewBindings.findChildViewById(rootView, id);
            if (startGuideline24 == null) {
                break missingId;
            }
            id = R.id.gl_start_72dp;
            Guideline startGuideline72 = ViewBindings.findChildViewById(rootView, id);
            if (startGuideline72 == null) {
                break missingId;
            }
            id = R.id.iv_email;
            ImageView emailIcon = ViewBindings.findChildViewById(rootView, id);
            if (emailIcon == null) {
                break missingId;
            }
            id = R.id.iv_hours;
            ImageView hoursIcon = ViewBindings.findChildViewById(rootView, id);
            if (hoursIcon == null) {
                break missingId;
            }
            id = R.id.iv_logo;
            ImageView logoIcon = ViewBindings.findChildViewById(rootView, id);
            if (logoIcon == null) {
                break missingId;
            }
            id = R.id.iv_phone;
            ImageView phoneIcon = ViewBindings.findChildViewById(rootView, id);
            if (phoneIcon == null) {
                break missingId;
            }
            id = R.id.iv_web;
            ImageView webIcon = ViewBindings.findChildViewById(rootView, id);
            if (webIcon == null) {
                break missingId;
            }
            // This id is progressBar, in camel case unlike the prefixed ids around it, so the
            // layout must use exactly that name.
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }
            id = R.id.til_email;
            TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
            if (emailLayout == null) {
                break missingId;
            }
            id = R.id.til_password;
            TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
            if (passwordLayout == null) {
                break missingId;
            }
            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            id = R.id.tv_contact;
            MaterialTextView contactText = ViewBindings.findChildViewById(rootView, id);
            if (contactText == null) {
                break missingId;
            }
            id = R.id.tv_email;
            MaterialTextView emailText = ViewBindings.findChildViewById(rootView, id);
            if (emailText == null) {
                break missingId;
            }
            id = R.id.tv_email_hint;
            MaterialTextView emailHint = ViewBindings.findChildViewById(rootView, id);
            if (emailHint == null) {
                break missingId;
            }
            id = R.id.tv_headline_hours;
            MaterialTextView hoursHeadline = ViewBindings.findChildViewById(rootView, id);
            if (hoursHeadline == null) {
                break missingId;
            }
            id = R.id.tv_hours;
            MaterialTextView hoursText = ViewBindings.findChildViewById(rootView, id);
            if (hoursText == null) {
                break missingId;
            }
            id = R.id.tv_phone;
            MaterialTextView phoneText = ViewBindings.findChildViewById(rootView, id);
            if (phoneText == null) {
                break missingId;
            }
            id = R.id.tv_phone_hint;
            MaterialTextView phoneHint = ViewBindings.findChildViewById(rootView, id);
            if (phoneHint == null) {
                break missingId;
            }
            id = R.id.tv_web;
            MaterialTextView webText = ViewBindings.findChildViewById(rootView, id);
            if (webText == null) {
                break missingId;
            }
            id = R.id.tv_web_hint;
            MaterialTextView webHint = ViewBindings.findChildViewById(rootView, id);
            if (webHint == null) {
                break missingId;
            }
            // The root is cast a second time for the rootLayout argument, so it refers to the same
            // object as contentLayout.
            return new LoginContentBinding((CoordinatorLayout) rootView, appBar, forgotPasswordButton,
                    loginButton, emailContainer, hoursContainer, loginMainLayout, contentLayout,
                    phoneContainer, webContainer, emailInput, passwordInput, flow,
                    endGuideline16, startGuideline16, startGuideline24, startGuideline72,
                    emailIcon, hoursIcon, logoIcon, phoneIcon, webIcon, progressBar,
                    emailLayout, passwordLayout, toolbar, contactText, emailText, emailHint,
                    hoursHeadline, hoursText, phoneText, phoneHint, webText, webHint);
        }
        // Reached only through a break. getResourceName turns the integer id into a name of the
        // form package:id/entry, so if tv_hours were the first view missing, the message would end
        // in id/tv_hours.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates without a parent, so the root gets no layout params from a container and is not
     * attached to anything.
     */
    public static LoginContentBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LoginContentBinding inflate(
            android.view.LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater is always given false, and attaching is done separately below. This keeps
        // root as the inflated layout that bind expects, rather than the parent the inflater
        // returns when it attaches.
        android.view.View root = inflater.inflate(R.layout.content_login, parent, false);
        // Passing true with a null parent fails here with a NullPointerException, so callers that
        // pass true must supply a parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after attaching, so if a view is missing, the exception is thrown while the
        // root is already inside parent.
        return bind(root);
    }
}
