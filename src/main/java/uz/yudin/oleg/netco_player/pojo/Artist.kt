/*
 * Holds one artist record that can be serialized, and every field is mutable and nullable.
 */
package uz.yudin.oleg.netco_player.pojo

import java.io.Serializable

class Artist(
    var id: Int?,
    var name: String?,
    var poster: String?,
    var albums_count: Int?
) : Serializable
