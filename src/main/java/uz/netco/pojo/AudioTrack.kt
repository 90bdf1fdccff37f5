/*
 * Serializable track with artist, name and playable URL, each possibly null.
 */
package uz.netco.pojo

import java.io.Serializable

class AudioTrack(var artist: String?, var track_name: String?,
                 var track_url: String?) : Serializable
