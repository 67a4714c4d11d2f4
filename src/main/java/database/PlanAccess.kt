/*
 * Exposes two access values, noAccess and disabled, both ActivityConstants.NONE.
 */
package database

class PlanAccess {
    companion object { val noAccess = ActivityConstants.NONE; val disabled = ActivityConstants.NONE }
}
