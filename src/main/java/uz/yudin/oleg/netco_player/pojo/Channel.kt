/*
 * Holds one channel record that can be serialized, with stream addresses, host and port details
 * and tvg fields, and every field may be null.
 */
package uz.yudin.oleg.netco_player.pojo

import java.io.Serializable

class Channel (
    var id: Int?,
    var name: String?,
    var url: String?,
    var source_url: String?,
    var free: Int?,
    var access_url: String?,
    var protocol: String?,
    var host: String?,
    var port: Int?,
    var tvg_id: Int?,
    var tvg_shift: Int?,
    var img_url: String?
): Serializable
