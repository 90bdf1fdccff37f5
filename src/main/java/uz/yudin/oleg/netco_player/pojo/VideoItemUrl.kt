/*
 * Holds a nullable id and a nullable url as a mutable, Java-serializable pair.
 */
package uz.yudin.oleg.netco_player.pojo

import java.io.Serializable

class VideoItemUrl(var id: Int?, var url: String?): Serializable
