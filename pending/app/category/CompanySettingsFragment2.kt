package app.category

import app.detail.CompanyInfo
import app.productlist.CompanyListLoader
import com.evdedor.Models.CompanyListModel

class CompanySettingsFragment2 {

    // Orders companies by name, ignoring case
    internal object CompanyNameComparator : (CompanyInfo, CompanyInfo) -> Int {
        override fun invoke(lhs: CompanyInfo, rhs: CompanyInfo): Int {
            // Names that differ only in case compare as 0, so their relative order comes from the
            // sort that uses this.
            return lhs.name.compareTo(rhs.name, ignoreCase = true)
        }
    }

    // Updates the member count label when the company list has been loaded
    class MemberCountListener(private val fragment: CompanySettingsFragment2) :
        CompanyListLoader.CompanyListCallback {
        override fun onCompanyListLoaded(status: Int, message: ArrayList<CompanyListModel>) {
            val memberCompanyId = fragment.fiscalYearLabel().getString("memberCompanyId", "")
            var memberCount =
                fragment.fiscalYearLabel().getInt("memberOfCompany", 1)

            // A stored count of 0 is shown as 1, so the label never reads "0 Member".
            if (memberCount == 0) {
                memberCount = 1
            }

            // The label changes only when this fragment's company matches the stored
            // memberCompanyId. Counts of 1 or less use the singular string.
            if (fragment.companyPk == memberCompanyId) {
                val memberLabel: String? = if (memberCount <= 1) {
                    fragment.fiscalYearLabel().getString("MemberKey", "Member")
                } else {
                    fragment.fiscalYearLabel().getString("MembersKey", "Members")
                }
                fragment.binding.decimalPlaces.text = "$memberCount $memberLabel"
            }
        }
    }
}
