/*
 * Serializable page of albums with current page, page size and total count.
 */
package uz.netco.pojo

import java.io.Serializable

class AudioAlbumDesc(var current_page: Int?, var items_per_page: Int?, var total_items: Int?,
                     var data: List<AudioAlbum>?) : Serializable
