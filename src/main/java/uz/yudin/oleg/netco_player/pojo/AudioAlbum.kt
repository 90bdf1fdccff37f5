/*
 * Holds one album record that can be serialized, with nullable genre and AudioTrack lists beside
 * its text fields.
 */
package uz.yudin.oleg.netco_player.pojo

import java.io.Serializable
import uz.netco.pojo.AudioGenre

class AudioAlbum(
    var name: String?,
    var genre: List<AudioGenre>?,
    var year: String?,
    var artist: String?,
    var poster_url: String?,
    var tracks: List<AudioTrack>?
): Serializable
