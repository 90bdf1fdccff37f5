/*
 * One page of artists with current page, page size and total.
 */
package uz.netco.pojo

class ArtistDesc(var current_page: Int?, var items_per_page: Int?, var total_items: Int?, var data: List<Artist>?)
