/*
 * Shares one MutableLiveData of AttachmentState, which starts with no value and is returned as the
 * same instance on every call.
 */
package payment.pdf;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public final class LiveDataViewModel extends ViewModel {
    private final MutableLiveData<AttachmentState> liveData = new MutableLiveData<>();

    public final MutableLiveData<AttachmentState> getLiveData() {
        return this.liveData;
    }
}
