/*
 * Groups a section header with its list of report rows.
 */
package com.evdedor.Models

class SummaryReportData(val header: String, val listOfRecords: ArrayList<SummaryReportChildData>)
