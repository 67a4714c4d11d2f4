/*
 * Runs a three-page onboarding pager. init picks slide images and background drawables for phone,
 * portrait tablet or landscape tablet, then fills the title and description arrays from
 * preferences, with defaults that depend on the package name. ImagePagerAdapter inflates one image
 * slide for each entry of imageIds. pageChangeListener keeps the dots, the text block and the skip
 * button in step with the selected page. On the last page the button label becomes the "Get
 * Started" text, and onGetStartedClicked compares against that same label to decide whether to log
 * completion events before finishing with RESULT_OK.
 */
package com.evdedor.Welcome

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R
import config.EventConstants
import com.bumptech.glide.request.RequestOptions
import app.databinding.ActivityWelcomeBinding
import app.detail.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class WelcomeActivity : StatusBarActivity() {
    /**
     * Assigned in onCreate before init runs, because every step of init writes to views reached
     * through this binding; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var activityWelcomeBinding:ActivityWelcomeBinding

    /**
     * Set once in init to three drawable ids; its size is what getCount reports, so it fixes how
     * many pages the pager shows.
     */
    private var imageIds: IntArray? = null
    /**
     * Loaded in init and replayed on the text block each time a page is selected.
     */
    private var fadeInAnimation: Animation? = null

    /**
     * titles and descriptions are indexed by page position, so each must have at least as many
     * entries as imageIds; init gives each three.
     */
    var titles:Array<String>? = null
    var descriptions:Array<String>? = null

    private var pagerAdapter: ImagePagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        AppUtils.applyActivitySettings(this)
        super.onCreate(savedInstanceState)

        // Logged each time onCreate runs, not once per install.
        AppUtils.trackEvent(this, EventConstants.welcomeScreenEvent())
        activityWelcomeBinding = ActivityWelcomeBinding.inflate(layoutInflater)
        setContentView(activityWelcomeBinding.root)
        // The !! throws if the theme supplies no action bar.
        supportActionBar!!.hide()
        init()
    }

    /**
     * Back press reports RESULT_OK too, so the caller gets the same result as from the button.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    private fun onGetStartedClicked(view: View) {
        // onPageSelected sets the button to the stored "GetStartedKey" text only on the last page,
        // so the two completion events fire only when the user presses there; pressing Skip on an
        // earlier page finishes without them.
        if (activityWelcomeBinding.skipButton.text == preferences.getString(
                "GetStartedKey",
                "Get Started"
            )
        ) {
            AppUtils.trackEvent(this, EventConstants.getStartedEvent())
            AppUtils.trackEvent(this, EventConstants.onboardingCompletedEvent())
        }
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Exactly one of the three dots gets selected_dot; a position outside 0..2 matches no branch
     * and leaves the dots as they were.
     */
    private fun updateDots(position: Int) {
        when (position) {
            0 -> {
                activityWelcomeBinding.dotImage1.background = ContextCompat.getDrawable(this, R.drawable.selected_dot)
                activityWelcomeBinding.dotImage2.background = ContextCompat.getDrawable(this, R.drawable.unselected_dot)
                activityWelcomeBinding.dotImage3.background = ContextCompat.getDrawable(this, R.drawable.unselected_dot)
            }
            1 -> {
                activityWelcomeBinding.dotImage1.background = ContextCompat.getDrawable(this, R.drawable.unselected_dot)
                activityWelcomeBinding.dotImage2.background = ContextCompat.getDrawable(this, R.drawable.selected_dot)
                activityWelcomeBinding.dotImage3.background = ContextCompat.getDrawable(this, R.drawable.unselected_dot)
            }

            2 -> {
                activityWelcomeBinding.dotImage1.background = ContextCompat.getDrawable(this, R.drawable.unselected_dot)
                activityWelcomeBinding.dotImage2.background = ContextCompat.getDrawable(this, R.drawable.unselected_dot)
                activityWelcomeBinding.dotImage3.background = ContextCompat.getDrawable(this, R.drawable.selected_dot)
            }
        }
    }

    /**
     * Must run after the binding is set as content view; it chooses assets, fills the text arrays,
     * shows page 0 text and wires the adapter, listener and button.
     */
    private fun init() {
        //tablet
        if (AppUtils.isTablet(this)) {
            val configuration = resources.configuration
            //tab landscape
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imageIds = intArrayOf(
                    R.drawable.welcome_tab_land1,
                    R.drawable.welcome_tab_land2,
                    R.drawable.welcome_tab_land3
                )
                activityWelcomeBinding.backgroundLayout.background =
                    ContextCompat.getDrawable(this, R.drawable.ic_ellipse_tab_land)
                // View.setPadding takes raw pixels, so these 50 px insets look smaller on denser
                // screens.
                activityWelcomeBinding.pagerIndicator.setPadding(0, 50, 0, 50)
                activityWelcomeBinding.fogImage.background =
                    ContextCompat.getDrawable(this, R.drawable.ic_fog_tab_land)
            } else {// tab
                imageIds = intArrayOf(
                    R.drawable.welcome_tab1,
                    R.drawable.welcome_tab2,
                    R.drawable.welcome_tab3
                )
                activityWelcomeBinding.backgroundLayout.background =
                    ContextCompat.getDrawable(this, R.drawable.ic_ellipse_tab)
                activityWelcomeBinding.pagerIndicator.setPadding(0, 50, 0, 50)
                activityWelcomeBinding.fogImage.background =
                    ContextCompat.getDrawable(this, R.drawable.ic_fog_tab)
                // Only the portrait tablet layout pushes the text block down, by 90 px.
                activityWelcomeBinding.linearTxt.setPadding(0, 90, 0, 0)
            }
        } else {
            imageIds = intArrayOf(
                R.drawable.welcome_phone1,
                R.drawable.welcome_phone2,
                R.drawable.welcome_phone3
            )
            activityWelcomeBinding.backgroundLayout.background =
                ContextCompat.getDrawable(this, R.drawable.ic_ellipse)
            activityWelcomeBinding.fogImage.background =
                ContextCompat.getDrawable(this, R.drawable.ic_fog)
        }

        fadeInAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.fade_in)

        // Any package that is neither of the two named ones gets the third set of defaults. The
        // preference keys are shared across variants, so a stored value replaces the default
        // whichever package runs.
        if (packageName == "com.evdedor.miandroid") {
            titles = arrayOf(
                preferences.getString("InvoicesOnTheGoKey", "Invoices On The Go")!!,
                preferences.getString("ViewInvoiceKey", "View Invoice")!!,
                preferences.getString("RichTemplateKey", "Rich PDF Templates")!!
            )
        } else if (packageName == "com.evdedor.timetracker"){
            // Here the third title reads "CreateTimelogsKey", while the other two variants read
            // "RichTemplateKey".
            titles = arrayOf(
                preferences.getString("InvoicesOnTheGoKey", "User Dashboard")!!,
                preferences.getString("ViewInvoiceKey", "Manage Projects")!!,
                preferences.getString("CreateTimelogsKey", "Create Time logs")!!
            )
        } else {
            titles = arrayOf(
                preferences.getString("InvoicesOnTheGoKey", "Quick Access Menu")!!,
                preferences.getString("ViewInvoiceKey", "Payment Integration")!!,
                preferences.getString("RichTemplateKey", "Manage Orders With Details")!!
            )
        }

        // Descriptions follow the same package branching as titles, so index n of each array
        // describes the same page.
        if (packageName == "com.evdedor.miandroid") {
            descriptions = arrayOf(
                preferences.getString(
                    "ProfessionalInvoiceKey",
                    "Create Professional Invoices \n In Second."
                )!!,
                preferences.getString(
                    "MaintainYourInvoiceKey",
                    "Stay Organised, maintain your \n generated invoices."
                )!!,
                preferences.getString(
                    "CustomizeDifferentInvoiceKey",
                    "Create & Customize different \n PDF Invoices."
                )!!
            )
        } else if (packageName == "com.evdedor.timetracker"){
            descriptions = arrayOf(
                preferences.getString(
                    "ProfessionalInvoiceKey",
                    "Time Tracker Dashboard for \n Optimizing Various Tasks/Projects."
                )!!,
                preferences.getString(
                    "MaintainYourInvoiceKey",
                    "Filter Time logs & Manage \n Various Projects in One Go"
                )!!,
                preferences.getString(
                    "CustomizeDifferentInvoiceKey",
                    "Three Different Timer Facilities \n for Creating Time Logs"
                )!!
            )
        } else {
            descriptions = arrayOf(
                preferences.getString(
                    "ProfessionalInvoiceKey",
                    "Manage your products with a quick & \n easily accessible menu."
                )!!,
                preferences.getString(
                    "MaintainYourInvoiceKey",
                    "Stay Organised, maintain your \n generated orders."
                )!!,
                preferences.getString(
                    "CustomizeDifferentInvoiceKey",
                    "Create & Customize different \n PDF Orders."
                )!!
            )
        }

        // The listener fires only on later page changes, so the first page's texts are set
        // directly here.
        activityWelcomeBinding.titleTxt.text = titles!![0]
        activityWelcomeBinding.descTxt.text = descriptions!![0]

        // The adapter is created after imageIds is set, because getCount dereferences it with !!.
        pagerAdapter = ImagePagerAdapter()
        activityWelcomeBinding.viewPager.adapter = pagerAdapter
        activityWelcomeBinding.viewPager.addOnPageChangeListener(pageChangeListener)

        activityWelcomeBinding.skipButton.setOnClickListener { view ->
            this@WelcomeActivity.onGetStartedClicked(view)
        }
    }

    /**
     * As a property initializer this runs while the activity is constructed, before onCreate, so
     * it is already non-null when init registers it.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            updateDots(position)
            activityWelcomeBinding.viewPager.currentItem = position
            // Restarts the fade on the whole text block for every selection, including a swipe
            // back.
            activityWelcomeBinding.linearTxt.startAnimation(fadeInAnimation)
            activityWelcomeBinding.titleTxt.text = titles!![position]
            activityWelcomeBinding.descTxt.text = descriptions!![position]
            // With three titles, position 2 gets the "Get Started" label and positions 0 and 1 get
            // "Skip", so swiping back from the last page restores Skip.
            if (position == (titles!!.size)-1){
                activityWelcomeBinding.skipButton.text = preferences.getString("GetStartedKey", "Get Started")
            } else {
                activityWelcomeBinding.skipButton.text = preferences.getString("SkipKey", "Skip")
            }
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    inner class ImagePagerAdapter : PagerAdapter() {
        /**
         * Fetched again on every instantiateItem call.
         */
        private var inflater: LayoutInflater? = null

        override fun getCount(): Int = imageIds!!.size

        /**
         * instantiateItem returns the inflated view itself as the page key, so reference equality
         * identifies it.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with attachToRoot false and added by hand, because PagerAdapter expects
            // instantiateItem to put the page into the container itself.
            val imageLayout = inflater!!.inflate(R.layout.welcome_slide_image, container, false)
            container.addView(imageLayout)
            val imageView = imageLayout.findViewById<View>(R.id.screenImg) as ImageView

            // If setting the resource directly throws an Exception, the same drawable id is loaded
            // through Glide instead, with memory and disk caching off and center-inside scaling.
            try {
                imageView.setImageResource(imageIds!![position])
                imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                imageView.adjustViewBounds = true
            }catch (ex : Exception) {
                val options = RequestOptions().skipMemoryCache(true).diskCacheStrategy(
                    DiskCacheStrategy.NONE).centerInside()

                Glide.with(this@WelcomeActivity).load(imageIds!![position]).apply(options).into(imageView)

            }

            return imageLayout
        }

        /**
         * Removes the view that instantiateItem added; the cast holds because that method returns
         * a View.
         */
        override fun destroyItem(container: ViewGroup, position: Int, objectView: Any) {
            container.removeView(objectView as View)
        }
    }
}
