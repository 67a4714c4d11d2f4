/*
 * Wraps a layout whose only bound view is its root LinearLayout. inflate builds that view and
 * passes it to bind, which checks it for null and casts it. Both rootView and rootContainer end up
 * referring to the same object, so no child lookup can fail.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.evdedor.timetracker.R;

public final class DetailAddressFooterLayoutBinding implements ViewBinding {

    private final LinearLayout rootView;

    public final LinearLayout rootContainer;

    private DetailAddressFooterLayoutBinding(LinearLayout rootView, LinearLayout rootContainer) {
        this.rootView = rootView;
        this.rootContainer = rootContainer;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static DetailAddressFooterLayoutBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.detail_address_footer_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * A null root is rejected with a NullPointerException whose message is just "rootView". A root
     * of any other class fails the cast below with ClassCastException.
     */
    public static DetailAddressFooterLayoutBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        LinearLayout rootContainer = (LinearLayout) rootView;

        return new DetailAddressFooterLayoutBinding(((LinearLayout) rootView), rootContainer);
    }
}
