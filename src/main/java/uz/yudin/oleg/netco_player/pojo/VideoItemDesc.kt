/*
 * Wraps one page of VideoItem results with nullable paging counters.
 */
package uz.yudin.oleg.netco_player.pojo

import java.io.Serializable

class VideoItemDesc(
    var current_page: Int?,
    var items_per_page: Int?,
    var total_items: Int?,
    var data: List<VideoItem>?
) : Serializable {

}
