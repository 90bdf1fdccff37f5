/*
 * Serializable artist with poster and album, single and genre details.
 */
package uz.netco.pojo

import java.io.Serializable

class Artist(var id: Int?, var name: String?, var poster: String?, var albums_count: Int?,
             var singles_count: Int?, var artist_genres: String?) : Serializable {
}
