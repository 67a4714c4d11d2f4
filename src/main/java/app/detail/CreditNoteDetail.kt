/*
 * Lets code refer to the ClientInfo class as CreditNoteDetail; both names mean one class.
 */
package app.detail

typealias CreditNoteDetail = ClientInfo
