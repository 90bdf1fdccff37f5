/*
 * Parses a JSON array string and converts each element, in order, into the given class with Gson;
 * a non-array root makes asJsonArray throw.
 */
package uz.netco.utils

import com.google.gson.Gson
import com.google.gson.JsonParser

fun <T> mapJsonToAny(json: String, clazz: Class<T>): List<T> {
    val jsonArray = JsonParser().parse(json).asJsonArray
    val gson = Gson()
    val list = ArrayList<T>()
    for (item in jsonArray) {
        val any = gson.fromJson(item, clazz)
        list.add(any)
    }
    return list
}
