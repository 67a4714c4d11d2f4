/*
 * Binds the PDF and app settings screen: an app-setting layout, a bottom preview layout, a
 * recycler view of PDF settings and four no-activity text views. inflate() inflates the layout
 * unattached, adds it to the parent when asked and passes the root to bind(). bind() resolves the
 * seven required children in a fixed order and throws a NullPointerException naming the first
 * missing ID. The root must be a LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.timetracker.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * An immutable binding for the views of the fragment_p_d_f_and_app_setting layout, found by ID
 * with ViewBindings.findChildViewById().
 */
public final class PdfAndAppSettingBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final RelativeLayout appSettingLayout;

    @NonNull
    public final LinearLayout bottomPreviewLayout;

    @NonNull
    public final RecyclerView pdfSettingRecyclerView;

    @NonNull
    public final TextView noActivityText;

    @NonNull
    public final TextView noActivityTextOne;

    /**
     * Field order puts noActivityTextThree before noActivityTextTwo, matching the lookup order in
     * bind() and the constructor's parameter order. Both are TextViews, so a swap there would
     * compile and cross them.
     */
    @NonNull
    public final TextView noActivityTextThree;

    @NonNull
    public final TextView noActivityTextTwo;

    private PdfAndAppSettingBinding(@NonNull LinearLayout rootLayout,
            @NonNull RelativeLayout appSettingLayout, @NonNull LinearLayout bottomPreviewLayout,
            @NonNull RecyclerView pdfSettingRecyclerView, @NonNull TextView noActivityText,
            @NonNull TextView noActivityTextOne, @NonNull TextView noActivityTextThree,
            @NonNull TextView noActivityTextTwo) {
        this.rootLayout = rootLayout;
        this.appSettingLayout = appSettingLayout;
        this.bottomPreviewLayout = bottomPreviewLayout;
        this.pdfSettingRecyclerView = pdfSettingRecyclerView;
        this.noActivityText = noActivityText;
        this.noActivityTextOne = noActivityTextOne;
        this.noActivityTextThree = noActivityTextThree;
        this.noActivityTextTwo = noActivityTextTwo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * id is assigned before each findChildViewById call, so breaking out of the labeled block
     * leaves it on the failed lookup. For a layout that lacks only tvNoActivityRecordFoundTwo, six
     * lookups succeed and the seventh fails, so the message names that ID.
     */
    @NonNull
    public static PdfAndAppSettingBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // findChildViewById searches below rootView only, so the root's own ID never satisfies
            // any of these lookups.
            id = R.id.RLAppSetting;
            RelativeLayout appSettingLayout = ViewBindings.findChildViewById(rootView, id);
            if (appSettingLayout == null) {
                break missingId;
            }

            id = R.id.bottomPreview;
            LinearLayout bottomPreviewLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomPreviewLayout == null) {
                break missingId;
            }

            id = R.id.recyclerViewPDFSetting;
            RecyclerView pdfSettingRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (pdfSettingRecyclerView == null) {
                break missingId;
            }

            id = R.id.tvNoActivityRecordFound;
            TextView noActivityText = ViewBindings.findChildViewById(rootView, id);
            if (noActivityText == null) {
                break missingId;
            }

            id = R.id.tvNoActivityRecordFoundOne;
            TextView noActivityTextOne = ViewBindings.findChildViewById(rootView, id);
            if (noActivityTextOne == null) {
                break missingId;
            }

            id = R.id.tvNoActivityRecordFoundThree;
            TextView noActivityTextThree = ViewBindings.findChildViewById(rootView, id);
            if (noActivityTextThree == null) {
                break missingId;
            }

            id = R.id.tvNoActivityRecordFoundTwo;
            TextView noActivityTextTwo = ViewBindings.findChildViewById(rootView, id);
            if (noActivityTextTwo == null) {
                break missingId;
            }

            // Built only when all seven lookups found their views; the root is cast to
            // LinearLayout, which throws ClassCastException for another root type.
            return new PdfAndAppSettingBinding((LinearLayout) rootView, appSettingLayout,
                    bottomPreviewLayout, pdfSettingRecyclerView, noActivityText, noActivityTextOne,
                    noActivityTextThree, noActivityTextTwo);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static PdfAndAppSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the return value as the layout root that bind() needs, while
        // the parent still provides layout params.
        View root = inflater.inflate(R.layout.fragment_p_d_f_and_app_setting, parent, false);
        if (attachToParent) {
            // Taken only when attachToParent is true; parent must then be non-null.
            parent.addView(root);
        }
        return bind(root);
    }
}
