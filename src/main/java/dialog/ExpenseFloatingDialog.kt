package dialog

import androidx.fragment.app.DialogFragment

/** The floating expense dialog; InvoiceActivity only checks for it among its fragments when going back. */
class ExpenseFloatingDialog : DialogFragment()
