// Stand-in for AndroidX data binding's runtime: not served.
package androidx.databinding;

import android.view.View;

/** Maps a layout to its binding class; the app's DataBinderMapperImpl implements it. */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View root, int layoutId);
}
