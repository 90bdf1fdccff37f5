/*
 * Holds a runtime-assigned login and password and renders them as "login:pass" or as a one-entry
 * map under the key "Auth".
 */
package uz.netco.utils

import kotlin.properties.Delegates

object Auth {

    /**
     * Delegates.notNull makes any read before the first assignment throw IllegalStateException.
     */
    var login: String by Delegates.notNull()
    var pass: String by Delegates.notNull()

    const val auth = "Auth"


    fun authAsString(): String {
        return "$login:$pass"
    }

    fun authAsMap(): Map<String, String> {
        return hashMapOf(Pair(auth, authAsString()))
    }
}
