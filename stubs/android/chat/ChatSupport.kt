// Stand-in for the in-app chat SDK: not served. It keeps the site id, the user's email and the session fields the app sets; no chat service is reached.
package chat

import android.content.Context

object ChatSupport {
    var siteId: String? = null
        private set
    var context: Context? = null
        private set

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    fun setWebsiteId(id: String) {
        siteId = id
    }

    object user {
        var emailAddress: String? = null
            private set

        fun setEmail(email: String?) {
            emailAddress = email
        }
    }

    object session {
        val strings = HashMap<String, String?>()

        fun setString(key: String, value: String?) {
            strings[key] = value
        }
    }
}
