// Stand-in for the mapper AndroidX data binding generates for the app's layouts (runtime not served).
package androidx.databinding;

import android.view.View;

import app.databinding.CustomerResetBinding;
import app.databinding.DeviceListBinding;
import app.databinding.PaymentInvoiceBinding;

import com.evdedor.timetracker.R;

/** Layout to binding class, as the data binding compiler generates it for the app's layouts. */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View root, int layoutId) {
        if (layoutId == R.layout.activity_strip_terminal_payment) return new PaymentInvoiceBinding(component, root);
        if (layoutId == R.layout.device_list) return new DeviceListBinding(component, root);
        if (layoutId == R.layout.toolbar_payment) return new CustomerResetBinding(component, root);
        throw new IllegalArgumentException("No binding for layout " + layoutId);
    }
}
