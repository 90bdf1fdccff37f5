/*
 * Holds a list of NestedVideoItem entries with current page and total item count.
 */
package uz.yudin.oleg.netco_player.pojo

import java.io.Serializable

class NestedVideoItemDesc(
        var current_page: Int?,
        var total_items: Int?,
        var data: List<NestedVideoItem>?
): Serializable
