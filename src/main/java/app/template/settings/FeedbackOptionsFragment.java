/*
 * Shows the five support options as a list whose labels come from MI_Pref, with English defaults.
 * A tap sends the matching key from OPTIONS to the listener. Without arguments the title is the
 * Contact Support label; otherwise it is the actionBarTitle argument.
 */
package app.template.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** Contact-support menu: the picked option's key goes to the listener, which opens the matching support mail. */
public class FeedbackOptionsFragment extends DialogFragment {

    public interface OptionListener {
        void onOptionSelected(String option);
    }

    /**
     * OPTIONS runs parallel to LABELS: row i of the shown list sends OPTIONS[i], so both arrays
     * need the same length and order.
     */
    private static final String[] OPTIONS = {"feedback", "reportProblem", "feature", "subIssue", "cancelSub"};
    private static final String[][] LABELS = {{"FeedbackKey", "Send Feedback"}, {"ReportProblemKey", "Report a Problem"},
            {"FeatureRequestKey", "Request a Feature"}, {"SubscriptionIssueKey", "Subscription Issue"}, {"CancelSubscriptionKey", "Cancel Subscription"}};

    private OptionListener listener;

    /**
     * The framework uses this constructor when it recreates the dialog. Because it leaves listener
     * null, taps after a recreation reach no one.
     */
    public FeedbackOptionsFragment() {
    }

    /**
     * Only this constructor sets the listener.
     */
    public FeedbackOptionsFragment(OptionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences prefs = requireContext().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        String[] items = new String[OPTIONS.length];
        // Example: with no FeedbackKey stored, row 0 reads "Send Feedback".
        for (int i = 0; i < items.length; i++) items[i] = prefs.getString(LABELS[i][0], LABELS[i][1]);
        Bundle args = getArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args == null ? prefs.getString("ContactSupportKey", "Contact Support") : args.getString("actionBarTitle"))
                .setItems(items, (d, which) -> {
                    // If the listener is null, a tap only closes the dialog.
                    if (listener != null) listener.onOptionSelected(OPTIONS[which]);
                })
                .setNegativeButton(prefs.getString("CancelKey", "Cancel"), (d, w) -> d.dismiss())
                .create();
    }
}
