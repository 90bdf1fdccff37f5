/*
 * Serializable id and name pair, which genre search lists by name and queries by id.
 */
package uz.netco.pojo

import java.io.Serializable

class FilterItem(var id: Int?, var name: String?) : Serializable
