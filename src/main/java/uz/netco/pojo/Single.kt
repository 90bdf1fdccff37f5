/*
 * Pairs a name with a URL, and prints as the name alone.
 */
package uz.netco.pojo

class Single
(var single_name: String?, var single_url: String?) {
    override fun toString(): String {
        // The string template turns a null single_name into the text "null".
        return "$single_name"
    }
}
