package uz.netco.pojo

import java.io.Serializable

/**
 * Links a video id to a URL; both may be null.
 */
class VideoItemUrl(
        var id: Int?,
        var url: String?
) : Serializable
