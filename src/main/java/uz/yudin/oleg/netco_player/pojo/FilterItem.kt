/*
 * Pairs a nullable Int id with a nullable name, Serializable.
 */
package uz.yudin.oleg.netco_player.pojo

import java.io.Serializable

class FilterItem(var id: Int?, var name: String?): Serializable
