/*
 * Serializable wrapper holding only a genre's name, which may be null.
 */
package uz.netco.pojo

import java.io.Serializable

class AudioGenre(var genre_name: String?) : Serializable
