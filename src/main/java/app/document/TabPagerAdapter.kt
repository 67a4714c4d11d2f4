package app.document

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Adapter for the Fragment Pager.
 */
class TabPagerAdapter(fm: FragmentManager, behavior: Int) :
    FragmentPagerAdapter(fm, behavior) {
    /**
     * Fragments and titles are parallel lists indexed by the same position.
     */
    private val fragments: MutableList<Fragment> = ArrayList()
    private val titles: MutableList<String> = ArrayList()

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    override fun getItem(position: Int): Fragment = fragments[position]

    /**
     * This is for add the fragment
     *
     * @param fragment The fragment.
     * @param title    The title to show.
     */
    fun addFragment(fragment: Fragment, title: String) {
        // Adding both together keeps the lists the same length, so getPageTitle never goes out of
        // range.
        fragments.add(fragment)
        titles.add(title)
    }
}
