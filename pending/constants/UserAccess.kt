package constants

import database.ActivityConstants.Companion.FULL

/** The signed-in user's plan and per-module access levels (levels as in ActivityConstants). */
class UserAccess {
    var ownerPlan = 0; var ownerID = 0; var userID = 0; var companyID = 0; var ownerEmail = ""
    var invoice = FULL; var sales = FULL; var proforma = FULL; var estimate = FULL; var deliverychallan = FULL
    var bill = FULL; var po = FULL; var creditNote = FULL; var expense = FULL; var timeLog = FULL
    var project_task = FULL; var service = FULL; var product = FULL; var contact = FULL; var reports = FULL
    var company = FULL; var settings = FULL; var titles = FULL; var imports = FULL; var exports = FULL
}
