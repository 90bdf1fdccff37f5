/*
 * Holds one serializable track entry, in which the artist, name and URL are all nullable.
 */
package uz.yudin.oleg.netco_player.pojo

import java.io.Serializable

class AudioTrack (
    var artist: String?,
    var track_name: String?,
    var track_url: String?
): Serializable
