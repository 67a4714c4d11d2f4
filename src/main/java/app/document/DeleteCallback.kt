package app.document

/** Told to delete once the safety backup before a company delete is written. */
interface DeleteCallback {
    fun onDeleteCompany()
}
