/*
 * Pairs a user id with an editable default email and a selection flag.
 */
package app.detail

class UserEmailInfo(
    userid: String,
    defaultEmail: String
) {

    val userId: String = userid
    @JvmField var defaultEmail: String = defaultEmail
    @JvmField var selected  : Boolean = false
}
