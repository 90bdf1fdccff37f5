package uz.yudin.oleg.netco_player.pojo

import java.io.Serializable

class VideoGroup(
        var title: String?,
        var videoItems:  List<NestedVideoItem>?
): Serializable, Comparable<VideoGroup> {
    // Orders groups by the number in the second word of the title, highest first
    override fun compareTo(other: VideoGroup): Int {
        val BEFORE = -1
        val EQUAL = 0
        val AFTER = 1

        val first = this.title
        val second = other.title
        // A title whose second word has no digit sorts after one whose second word has, and two
        // such titles are equal.
        val fNoNumber = first != null && !isHaveDigit(first.split(" ").getOrElse(1) { "" })
        val sNoNumber = second != null && !isHaveDigit(second.split(" ").getOrElse(1) { "" })
        if (fNoNumber && sNoNumber) return EQUAL
        if (fNoNumber) return AFTER
        if (sNoNumber) return BEFORE

        val fSplit = first?.split(" ")
        val sSplit = second?.split(" ")
        // A null title compares equal to any numbered title.
        if (fSplit == null || sSplit == null) return EQUAL
        if (fSplit.size < 2 || sSplit.size < 2) return AFTER
        // Falls back to keeping only digits, e.g. "2," gives 2 and "1-2" gives 12.
        val fInt = try {
            fSplit[1].toInt()
        } catch (e: Exception){
            hardParse(fSplit[1])
        }
        val sInt = try {
            sSplit[1].toInt()
        } catch (e: Exception){
            hardParse(sSplit[1])
        }
        return when {
            // The higher number comes first, so "Season 3" sorts before "Season 1".
            sInt > fInt -> AFTER
            sInt < fInt -> BEFORE
            sInt == fInt -> EQUAL
            else -> EQUAL
        }
    }

     fun isHaveDigit(str: String):Boolean{
         return (str.toCharArray().filter { it.isDigit() }).isNotEmpty()
     }

    fun hardParse(str: String): Int {
        // Throws NumberFormatException when there are no digits or they overflow Int.
        return ((str.toCharArray().filter { it.isDigit() }).joinToString("")).toInt()
    }
}
