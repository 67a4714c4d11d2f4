/*
 * Gives typed references to the views of the login activity layout, so callers use fields instead
 * of repeated id searches. A caller gets an instance from inflate, which builds the view tree and
 * hands it to bind, or from bind directly on a tree already inflated elsewhere. bind finds each
 * view under the root in a fixed order and stops at the first one that is absent. It turns that
 * view's id into a resource name for a NullPointerException. Because every field is final, a view
 * later removed or replaced in the tree stays as the old reference here.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evdedor.timetracker.R;

/**
 * The constructor is private, so bind is the only way to get an instance. Each field keeps the
 * same view object for the life of the binding.
 */
public final class ActivityLoginBinding implements ViewBinding {

    /**
     * Private so callers go through getRoot. It is typed as RelativeLayout because bind casts the
     * root view to that class before construction.
     */
    private final RelativeLayout rootView;

    public final ImageView bgFogImg;

    public final RelativeLayout bgLayout;

    public final TextView descTxt;

    public final ImageView dotImg1;

    public final ImageView dotImg2;

    public final ImageView dotImg3;

    /**
     * The layout id is spelled edt_emailId, so a search of the layout files for this field name
     * will not find it. The same holds for edtPassword (edt_password), inputLayoutEmailId
     * (inputLayoutEmailID), ivLinkedIn (ivlinkedIn) and tvSignUp (tv_signUp).
     */
    public final TextInputEditText edtEmailId;

    public final TextInputEditText edtPassword;

    public final ImageView imgSkipSignUp;

    public final ImageView jsonImg;

    public final TextInputLayout inputLayoutEmailId;

    public final TextInputLayout inputLayoutPassword;

    public final ImageView ivApple;

    public final ImageView ivFacebook;

    public final ImageView ivGoogle;

    public final ImageView ivMicrosoft;

    public final ImageView ivLinkedIn;

    public final LinearLayout layoutChangeSection;

    public final View line1;

    public final View line2;

    public final LinearLayout linearLogin;

    public final LinearLayout linearLoginWith;

    public final LinearLayout linearSocialTypes;

    public final LinearLayout linearTxt;

    public final TextView loginResetPassword;

    public final RelativeLayout main;

    public final LinearLayout mainLoginLinear;

    /**
     * This is the androidx NestedScrollView, so the layout element with this id must be that class
     * or a subclass. Otherwise the assignment in bind fails with ClassCastException.
     */
    public final NestedScrollView mainScrollView;

    public final LinearLayout pagerIndicator;

    public final LinearLayout pagerLayout;

    public final LinearLayout parentLayout;

    public final RelativeLayout relativeViewPager;

    public final TextView titleTxt;

    public final TextView tvAnd;

    public final TextView tvHeaderSignup;

    public final TextView tvLoginBtn;

    public final TextView tvLoginDesc;

    public final TextView tvPrivacyPolicy;

    public final TextView tvPrivacyPolicyHeader;

    public final TextView tvSignUp;

    public final TextView tvTerms;

    public final TextView txtLoginWith;

    /**
     * This is the androidx.viewpager ViewPager, not a later pager class. A layout element of
     * another class under this id makes bind throw ClassCastException instead of the missing-view
     * error.
     */
    public final ViewPager viewPagerImg;

    public final RelativeLayout viewPagerParentLayout;

    /**
     * Arguments are matched by position only. Many neighbours share a type, such as the long run
     * of TextViews from titleTxt to txtLoginWith. Swapping two of them here or in the call from
     * bind still compiles but silently crosses the fields.
     */
    private ActivityLoginBinding(RelativeLayout rootView, ImageView bgFogImg,
            RelativeLayout bgLayout, TextView descTxt, ImageView dotImg1, ImageView dotImg2,
            ImageView dotImg3, TextInputEditText edtEmailId, TextInputEditText edtPassword,
            ImageView imgSkipSignUp, ImageView jsonImg, TextInputLayout inputLayoutEmailId,
            TextInputLayout inputLayoutPassword, ImageView ivApple, ImageView ivFacebook,
            ImageView ivGoogle, ImageView ivMicrosoft, ImageView ivLinkedIn,
            LinearLayout layoutChangeSection, View line1, View line2, LinearLayout linearLogin,
            LinearLayout linearLoginWith, LinearLayout linearSocialTypes, LinearLayout linearTxt,
            TextView loginResetPassword, RelativeLayout main, LinearLayout mainLoginLinear,
            NestedScrollView mainScrollView, LinearLayout pagerIndicator, LinearLayout pagerLayout,
            LinearLayout parentLayout, RelativeLayout relativeViewPager, TextView titleTxt,
            TextView tvAnd, TextView tvHeaderSignup, TextView tvLoginBtn, TextView tvLoginDesc,
            TextView tvPrivacyPolicy, TextView tvPrivacyPolicyHeader, TextView tvSignUp,
            TextView tvTerms, TextView txtLoginWith, ViewPager viewPagerImg,
            RelativeLayout viewPagerParentLayout) {
        this.rootView = rootView;
        this.bgFogImg = bgFogImg;
        this.bgLayout = bgLayout;
        this.descTxt = descTxt;
        this.dotImg1 = dotImg1;
        this.dotImg2 = dotImg2;
        this.dotImg3 = dotImg3;
        this.edtEmailId = edtEmailId;
        this.edtPassword = edtPassword;
        this.imgSkipSignUp = imgSkipSignUp;
        this.jsonImg = jsonImg;
        this.inputLayoutEmailId = inputLayoutEmailId;
        this.inputLayoutPassword = inputLayoutPassword;
        this.ivApple = ivApple;
        this.ivFacebook = ivFacebook;
        this.ivGoogle = ivGoogle;
        this.ivMicrosoft = ivMicrosoft;
        this.ivLinkedIn = ivLinkedIn;
        this.layoutChangeSection = layoutChangeSection;
        this.line1 = line1;
        this.line2 = line2;
        this.linearLogin = linearLogin;
        this.linearLoginWith = linearLoginWith;
        this.linearSocialTypes = linearSocialTypes;
        this.linearTxt = linearTxt;
        this.loginResetPassword = loginResetPassword;
        this.main = main;
        this.mainLoginLinear = mainLoginLinear;
        this.mainScrollView = mainScrollView;
        this.pagerIndicator = pagerIndicator;
        this.pagerLayout = pagerLayout;
        this.parentLayout = parentLayout;
        this.relativeViewPager = relativeViewPager;
        this.titleTxt = titleTxt;
        this.tvAnd = tvAnd;
        this.tvHeaderSignup = tvHeaderSignup;
        this.tvLoginBtn = tvLoginBtn;
        this.tvLoginDesc = tvLoginDesc;
        this.tvPrivacyPolicy = tvPrivacyPolicy;
        this.tvPrivacyPolicyHeader = tvPrivacyPolicyHeader;
        this.tvSignUp = tvSignUp;
        this.tvTerms = tvTerms;
        this.txtLoginWith = txtLoginWith;
        this.viewPagerImg = viewPagerImg;
        this.viewPagerParentLayout = viewPagerParentLayout;
    }

    @Override
    public RelativeLayout getRoot() {
        // Returns the same object on every call: the view built by inflate or the view given to
        // bind, never a copy.
        return rootView;
    }

    /**
     * parent is only consulted for layout parameters and for the optional attach. It may be null
     * only when attachToParent is false, because otherwise addView is called on it and throws
     * NullPointerException.
     */
    public static ActivityLoginBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater build the root's layout params
        // for that parent without inserting it. Only the explicit addView below attaches the root,
        // so it is added at most once.
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind gets the inflated root, not parent, so every lookup searches the new tree even when
        // it has just been added to parent.
        return bind(root);
    }

    /**
     * Expects a view whose tree beneath it holds every required id and whose own class is
     * RelativeLayout. On success it returns a fresh binding; the first absent view ends the search
     * with an exception.
     */
    public static ActivityLoginBinding bind(View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // The success path returns from inside this labeled block, so control reaches the code
        // after it only through a break. At that point id always holds the id of the lookup that
        // failed. For example, if bgFogImg through dotImg3 are found but edt_emailId is not, id is
        // R.id.edt_emailId. The message then names that view, and the views after it are never
        // searched. With several views absent, only the first in this order is reported.
        missingId: {
            id = R.id.bgFogImg;
            // findChildViewById infers its return type from this assignment, so the declared class
            // acts as a check. A view of an unrelated class under this id fails with
            // ClassCastException, not with the missing-view message.
            ImageView bgFogImg = ViewBindings.findChildViewById(rootView, id);
            if (bgFogImg == null) {
                break missingId;
            }

            id = R.id.bgLayout;
            RelativeLayout bgLayout = ViewBindings.findChildViewById(rootView, id);
            if (bgLayout == null) {
                break missingId;
            }

            id = R.id.descTxt;
            TextView descTxt = ViewBindings.findChildViewById(rootView, id);
            if (descTxt == null) {
                break missingId;
            }

            id = R.id.dotImg1;
            ImageView dotImg1 = ViewBindings.findChildViewById(rootView, id);
            if (dotImg1 == null) {
                break missingId;
            }

            id = R.id.dotImg2;
            ImageView dotImg2 = ViewBindings.findChildViewById(rootView, id);
            if (dotImg2 == null) {
                break missingId;
            }

            id = R.id.dotImg3;
            ImageView dotImg3 = ViewBindings.findChildViewById(rootView, id);
            if (dotImg3 == null) {
                break missingId;
            }

            id = R.id.edt_emailId;
            TextInputEditText edtEmailId = ViewBindings.findChildViewById(rootView, id);
            if (edtEmailId == null) {
                break missingId;
            }

            id = R.id.edt_password;
            TextInputEditText edtPassword = ViewBindings.findChildViewById(rootView, id);
            if (edtPassword == null) {
                break missingId;
            }

            id = R.id.imgSkipSignUp;
            ImageView imgSkipSignUp = ViewBindings.findChildViewById(rootView, id);
            if (imgSkipSignUp == null) {
                break missingId;
            }

            id = R.id.jsonImg;
            ImageView jsonImg = ViewBindings.findChildViewById(rootView, id);
            if (jsonImg == null) {
                break missingId;
            }

            id = R.id.inputLayoutEmailID;
            TextInputLayout inputLayoutEmailId = ViewBindings.findChildViewById(rootView, id);
            if (inputLayoutEmailId == null) {
                break missingId;
            }

            id = R.id.inputLayoutPassword;
            TextInputLayout inputLayoutPassword = ViewBindings.findChildViewById(rootView, id);
            if (inputLayoutPassword == null) {
                break missingId;
            }

            id = R.id.ivApple;
            ImageView ivApple = ViewBindings.findChildViewById(rootView, id);
            if (ivApple == null) {
                break missingId;
            }

            id = R.id.ivFacebook;
            ImageView ivFacebook = ViewBindings.findChildViewById(rootView, id);
            if (ivFacebook == null) {
                break missingId;
            }

            id = R.id.ivGoogle;
            ImageView ivGoogle = ViewBindings.findChildViewById(rootView, id);
            if (ivGoogle == null) {
                break missingId;
            }

            id = R.id.ivMicrosoft;
            ImageView ivMicrosoft = ViewBindings.findChildViewById(rootView, id);
            if (ivMicrosoft == null) {
                break missingId;
            }

            id = R.id.ivlinkedIn;
            ImageView ivLinkedIn = ViewBindings.findChildViewById(rootView, id);
            if (ivLinkedIn == null) {
                break missingId;
            }

            id = R.id.layoutChangeSection;
            LinearLayout layoutChangeSection = ViewBindings.findChildViewById(rootView, id);
            if (layoutChangeSection == null) {
                break missingId;
            }

            // Was com.facebook.R.id.line1 (a decompiler leftover for this layout's own id).
            id = R.id.line1;
            // Declared as plain View, so no class check applies to this lookup or to line2.
            // Whatever widget carries the id is accepted.
            View line1 = ViewBindings.findChildViewById(rootView, id);
            if (line1 == null) {
                break missingId;
            }

            id = R.id.line2;
            View line2 = ViewBindings.findChildViewById(rootView, id);
            if (line2 == null) {
                break missingId;
            }

            id = R.id.linearLogin;
            LinearLayout linearLogin = ViewBindings.findChildViewById(rootView, id);
            if (linearLogin == null) {
                break missingId;
            }

            id = R.id.linearLoginWith;
            LinearLayout linearLoginWith = ViewBindings.findChildViewById(rootView, id);
            if (linearLoginWith == null) {
                break missingId;
            }

            id = R.id.linearSocialTypes;
            LinearLayout linearSocialTypes = ViewBindings.findChildViewById(rootView, id);
            if (linearSocialTypes == null) {
                break missingId;
            }

            id = R.id.linearTxt;
            LinearLayout linearTxt = ViewBindings.findChildViewById(rootView, id);
            if (linearTxt == null) {
                break missingId;
            }

            id = R.id.loginResetPassword;
            TextView loginResetPassword = ViewBindings.findChildViewById(rootView, id);
            if (loginResetPassword == null) {
                break missingId;
            }

            id = R.id.main;
            // Searched for among the root's descendants like every other view here. This
            // RelativeLayout is therefore a child somewhere under rootView, a different object
            // from the root itself.
            RelativeLayout main = ViewBindings.findChildViewById(rootView, id);
            if (main == null) {
                break missingId;
            }

            id = R.id.mainLoginLinear;
            LinearLayout mainLoginLinear = ViewBindings.findChildViewById(rootView, id);
            if (mainLoginLinear == null) {
                break missingId;
            }

            id = R.id.mainScrollView;
            NestedScrollView mainScrollView = ViewBindings.findChildViewById(rootView, id);
            if (mainScrollView == null) {
                break missingId;
            }

            id = R.id.pagerIndicator;
            LinearLayout pagerIndicator = ViewBindings.findChildViewById(rootView, id);
            if (pagerIndicator == null) {
                break missingId;
            }

            id = R.id.pagerLayout;
            LinearLayout pagerLayout = ViewBindings.findChildViewById(rootView, id);
            if (pagerLayout == null) {
                break missingId;
            }

            id = R.id.parentLayout;
            LinearLayout parentLayout = ViewBindings.findChildViewById(rootView, id);
            if (parentLayout == null) {
                break missingId;
            }

            id = R.id.relativeViewPager;
            RelativeLayout relativeViewPager = ViewBindings.findChildViewById(rootView, id);
            if (relativeViewPager == null) {
                break missingId;
            }

            id = R.id.titleTxt;
            TextView titleTxt = ViewBindings.findChildViewById(rootView, id);
            if (titleTxt == null) {
                break missingId;
            }

            id = R.id.tvAnd;
            TextView tvAnd = ViewBindings.findChildViewById(rootView, id);
            if (tvAnd == null) {
                break missingId;
            }

            id = R.id.tvHeaderSignup;
            TextView tvHeaderSignup = ViewBindings.findChildViewById(rootView, id);
            if (tvHeaderSignup == null) {
                break missingId;
            }

            id = R.id.tvLoginBtn;
            TextView tvLoginBtn = ViewBindings.findChildViewById(rootView, id);
            if (tvLoginBtn == null) {
                break missingId;
            }

            id = R.id.tvLoginDesc;
            TextView tvLoginDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvLoginDesc == null) {
                break missingId;
            }

            id = R.id.tvPrivacyPolicy;
            TextView tvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
            if (tvPrivacyPolicy == null) {
                break missingId;
            }

            id = R.id.tvPrivacyPolicyHeader;
            TextView tvPrivacyPolicyHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvPrivacyPolicyHeader == null) {
                break missingId;
            }

            id = R.id.tv_signUp;
            TextView tvSignUp = ViewBindings.findChildViewById(rootView, id);
            if (tvSignUp == null) {
                break missingId;
            }

            id = R.id.tvTerms;
            TextView tvTerms = ViewBindings.findChildViewById(rootView, id);
            if (tvTerms == null) {
                break missingId;
            }

            id = R.id.txtLoginWith;
            TextView txtLoginWith = ViewBindings.findChildViewById(rootView, id);
            if (txtLoginWith == null) {
                break missingId;
            }

            id = R.id.viewPagerImg;
            ViewPager viewPagerImg = ViewBindings.findChildViewById(rootView, id);
            if (viewPagerImg == null) {
                break missingId;
            }

            id = R.id.viewPagerParentLayout;
            RelativeLayout viewPagerParentLayout = ViewBindings.findChildViewById(rootView, id);
            if (viewPagerParentLayout == null) {
                break missingId;
            }

            // The root is only cast here, after all 44 lookups have succeeded. A root that is not
            // a RelativeLayout therefore fails with ClassCastException at this point, even though
            // every child view was found.
            return new ActivityLoginBinding((RelativeLayout) rootView, bgFogImg, bgLayout, descTxt,
                    dotImg1, dotImg2, dotImg3, edtEmailId, edtPassword, imgSkipSignUp, jsonImg,
                    inputLayoutEmailId, inputLayoutPassword, ivApple, ivFacebook, ivGoogle,
                    ivMicrosoft, ivLinkedIn, layoutChangeSection, line1, line2, linearLogin,
                    linearLoginWith, linearSocialTypes, linearTxt, loginResetPassword, main,
                    mainLoginLinear, mainScrollView, pagerIndicator, pagerLayout, parentLayout,
                    relativeViewPager, titleTxt, tvAnd, tvHeaderSignup, tvLoginBtn, tvLoginDesc,
                    tvPrivacyPolicy, tvPrivacyPolicyHeader, tvSignUp, tvTerms, txtLoginWith,
                    viewPagerImg, viewPagerParentLayout);
        }
        // getResourceName turns the numeric id into a qualified name of the form package:id/entry.
        // In the example above it ends in id/edt_emailId, so the message identifies the view
        // rather than showing a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        // The absent view is reported as a NullPointerException carrying that name. A layout
        // lacking any of these ids fails here, at bind time, instead of leaving a null field to
        // fail later.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
