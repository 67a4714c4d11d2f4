/*
 * Holds up to ten integer settings indexed by id, with the flags bitmask recording which ids were
 * set. Getters return the stored value only when its bit is set, otherwise a fixed default, and
 * merge copies only the entries set in the other instance.
 */
package http2

class Settings2 {
    private val values = IntArray(10)
    private var flags = 0

    operator fun get(id: Int) = values[id]

    fun getHeaderTableSize(): Int = if (flags and 0x2 != 0) values[1] else -1

    fun getInitialWindowSize() = if (flags and 0x80 != 0) values[7] else 65535

    fun getMaxFrameSize(): Int = if (flags and 0x20 != 0) values[5] else 0x4000

    fun getValueOr(defaultValue: Int): Int = if (flags and 0x20 != 0) values[5] else defaultValue

    fun isSet(id: Int): Boolean {
        val bit = 1 shl id
        return flags and bit != 0
    }

    /**
     * Counts set ids, not array slots; e.g. with ids 1 and 7 set it returns 2.
     */
    fun size() = Integer.bitCount(flags)

    /**
     * An id outside 0 to 9 is ignored, and no flag bit is set for it.
     */
    fun setValue(index: Int, value: Int) = apply {
        if (index in values.indices) {
            flags = flags or (1 shl index)
            values[index] = value
        }
    }

    /**
     * Overwrites any set values with values from [other]. Any unset values in [other]
     * are ignored.
     */
    fun merge(other: Settings2) {
        for (i in 0 until 10) {
            if (other.isSet(i)) setValue(i, other[i])
        }
    }

    companion object SettingsCompanion
}
