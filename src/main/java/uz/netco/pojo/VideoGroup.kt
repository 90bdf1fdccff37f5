package uz.netco.pojo

import java.io.Serializable

class VideoGroup(
        var title: String?,
        var videoItems: List<NestedVideoItem>?
) : Serializable, Comparable<VideoGroup> {

    // Orders groups by the number in the second word of the title, higher numbers first
    override fun compareTo(other: VideoGroup): Int {
        val BEFORE = -1
        val EQUAL = 0
        val AFTER = 1
        var result = EQUAL

        val first = title
        val second = other.title
        // A non-null title whose second word has no digit sorts after one whose second word has,
        // and two such titles are equal.
        val fNoNumber = first != null && !isHaveDigit(first.split(" ").getOrElse(1) { "" })
        val sNoNumber = second != null && !isHaveDigit(second.split(" ").getOrElse(1) { "" })
        if (fNoNumber && sNoNumber)
            return EQUAL
        if (fNoNumber)
            return AFTER
        if (sNoNumber)
            return BEFORE

        val fSplit = first?.split(" ")
        val sSplit = second?.split(" ")
        // This is reached only with a null title, and the two groups then count as equal.
        if (fSplit == null || sSplit == null)
            return result

        // A title with fewer than two space-separated words has no number and was ordered above,
        // so this is not reached with two titles.
        if (fSplit.size < 2 || sSplit.size < 2)
            return AFTER

        var fInt: Int

        try {
            fInt = Integer.parseInt(fSplit[1])
        } catch (e: Exception) {
            // Falls back to keeping only the digits, so "2a" gives 2.
            fInt = hardParse(fSplit[1])
        }

        var sInt: Int
        try {
            sInt = Integer.parseInt(sSplit[1])
        } catch (e: Exception) {
            sInt = hardParse(sSplit[1])
        }

        if (sInt > fInt)
            result = AFTER
        else if (sInt < fInt)
            result = BEFORE
        else if (sInt == fInt)
            result = EQUAL

        return result
    }

    fun isHaveDigit(str: String): Boolean {
        var charsArray = str.toCharArray()

        val digitList = ArrayList<Char>()
        for (i in charsArray) {
            if (Character.isDigit(i))
                digitList.add(i)
        }

        return digitList.size != 0
    }

    /**
     * Joins every digit in str, so "s1e04" gives 104. Throws NumberFormatException when str has no
     * digit or the result exceeds the Int range.
     */
    fun hardParse(str: String): Int {
        var charsArray = str.toCharArray()

        val digitList = ArrayList<Char>()
        for (i in charsArray) {
            if (Character.isDigit(i))
                digitList.add(i)
        }

        var ret = ""
        for(i in digitList){
            ret += i.toString()
        }

        return Integer.parseInt(ret)
    }

}
