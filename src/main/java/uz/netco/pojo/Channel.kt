/*
 * Serializable channel with name, stream URLs, free flag, protocol, host, port, tvg id and shift,
 * and image.
 */
package uz.netco.pojo

import java.io.Serializable

class Channel(var id: Int?, var name: String?, var url: String?, var source_url: String?,
              var free: Int?, var access_url: String?, var protocol: String?, var host: String?,
              var port: Int?, var tvg_id: Int?, var tvg_shift: Int?, var img_url: String?) : Serializable {
}
