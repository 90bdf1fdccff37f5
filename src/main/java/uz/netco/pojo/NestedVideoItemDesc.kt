/*
 * Holds one page of nested video items with its page number and total count.
 */
package uz.netco.pojo

import java.io.Serializable

class NestedVideoItemDesc(
        var current_page: Int?,
        var total_items: Int?,
        var data: List<NestedVideoItem>?
) : Serializable
