/*
 * Holds one serializable page of albums with its paging counters, and every field may be null.
 */
package uz.yudin.oleg.netco_player.pojo

import java.io.Serializable

class AudioAlbumDesc(
    var current_page: Int?,
        var items_per_page: Int?,
    var total_items: Int?,
    var data: List<AudioAlbum>?
): Serializable
