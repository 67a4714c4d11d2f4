/*
 * Shows the splash logo and sets the app-wide night mode in one step. BaseFragment's onCreate runs
 * first, loading preferences and splitting the round ID before this view exists. The binding lives
 * in a nullable field read through a non-null accessor, so onCreateView must inflate it before
 * onViewCreated touches the logo.
 */
package app.template.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import com.evdedor.timetracker.R
import app.databinding.LogoFragmentBinding
import app.detail.AppUtils

class SplashFragment : BaseFragment() {
    private var binding: LogoFragmentBinding? = null
    /**
     * Throws if read before onCreateView assigns binding.
     */
    private val mBinding get() = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LogoFragmentBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setDefaultNightMode applies to every activity in the process and can recreate started
        // ones. The logo variant is chosen to match the same check.
        if (AppUtils.isNightMode(activity)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            mBinding.logo.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.splash_screen_white))
        } else {
            // Forces light mode when the check fails, rather than leaving the mode unset.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            mBinding.logo.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.splash_screen_main))
        }
    }
}
