/*
 * Holds a video's Int id and title; duration, position, serial order, season, episode and date
 * stay nullable strings.
 */
package uz.yudin.oleg.netco_player.pojo

import java.io.Serializable

class NestedVideoItem(
        var id: Int?,
        var title: String?,
        var duration_min: String?,
        var position: String?,
        var serial_order: String?,
        var serial_season: String?,
        var serial_episode: String?,
        var date_published_str: String?
): Serializable
