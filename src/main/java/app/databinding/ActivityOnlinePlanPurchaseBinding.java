/*
 * Binds the online plan purchase layout, whose root is a ConstraintLayout, to its single required
 * child, a WebView. inflate creates the tree and passes it to bind. bind resolves
 * webViewOnlinePlan or throws NullPointerException naming that id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class ActivityOnlinePlanPurchaseBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    @NonNull
    public final WebView webView;

    private ActivityOnlinePlanPurchaseBinding(
            @NonNull ConstraintLayout rootView, @NonNull WebView webView) {
        this.rootView = rootView;
        // The field name webView differs from the layout id webViewOnlinePlan that bind looks up.
        this.webView = webView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityOnlinePlanPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityOnlinePlanPurchaseBinding inflate(@NonNull LayoutInflater inflater,
                                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params here. Attaching is done by addView below, which needs
        // a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_online_plan_purchase, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityOnlinePlanPurchaseBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.webViewOnlinePlan;
            WebView webViewOnlinePlan = ViewBindings.findChildViewById(rootView, id);
            if (webViewOnlinePlan == null) {
                break missingId;
            }

            // Reached only after the WebView was found. The cast requires the layout's root to be
            // a ConstraintLayout.
            return new ActivityOnlinePlanPurchaseBinding((ConstraintLayout) rootView,
                    webViewOnlinePlan);
        }
        // Converts the missing numeric id into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
