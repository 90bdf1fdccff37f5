/*
 * Serializable album with genres, year, artist, poster URL and track list, all nullable.
 */
package uz.netco.pojo

import java.io.Serializable

class AudioAlbum(var name: String?, var genre: List<AudioGenre>?, var year: String?,
                 var artist: String?, var poster_url: String?,
                 var tracks: List<AudioTrack>?) : Serializable
