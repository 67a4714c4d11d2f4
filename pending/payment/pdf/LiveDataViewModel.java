package payment.pdf;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.w_2;

public final class LiveDataViewModel extends ViewModel {
    private final w_2<AttachmentState> liveData = new w_2<>();

    /**
     * Returns the one holder created with this view model, so every caller gets the same instance.
     */
    public final w_2<AttachmentState> getLiveData() {
        return this.liveData;
    }
}
