/*
 * Lets code refer to the PeopleDetail class as ParcelablePeopleDetail; both names mean one class.
 */
package app.detail

typealias ParcelablePeopleDetail = PeopleDetail
