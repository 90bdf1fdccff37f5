/*
 * Describes one page of VideoItem results with its paging counts.
 */
package uz.netco.pojo

import java.io.Serializable

/**
 * All paging counts and the data list may be null.
 */
class VideoItemDesc(var current_page: Int?,
                    var items_per_page: Int?,
                    var total_items: Int?,
                    var data: List<VideoItem>?) : Serializable
