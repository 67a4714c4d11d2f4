/*
 * Bundles company list models, their CompanyInfo details, a found flag and a selection index.
 */
package com.evdedor.Models

import app.detail.CompanyInfo

data class CompanyListData(
    val listCompany: ArrayList<CompanyListModel>,
    val listParcelableCompanyDetail: ArrayList<CompanyInfo>,
    val isCompanyFound : Boolean,
    val companySelection : Int
)
