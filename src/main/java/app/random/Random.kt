/*
 * Generates Int and Long values, optionally inside a half-open range, from one abstract source of
 * random bits. Each ranged call checks its bounds through RandomChecks and then takes one of three
 * paths. A range whose size is a power of two uses a direct bit draw. Any other positive size uses
 * modulo with rejection. A size that overflowed uses repeated whole-range draws. The companion
 * Default forwards every call to a platform generator and serializes to a stateless delegate that
 * resolves back to Default.
 */
package app.random

import app.platform.RandomSource
import java.io.Serializable

/**
 * Base class for random number generators; subclasses only supply random bits.
 */
abstract class Random {
    /**
     * Returns a random [Int] made of 32 random bits.
     */
    open fun nextInt(): Int = nextBits(32)

    /**
     * Returns an [Int] from 0 (inclusive) to [until] (exclusive).
     */
    open fun nextInt(until: Int): Int = nextInt(0, until)

    /**
     * Returns an [Int] from [from] (inclusive) to [until] (exclusive).
     */
    open fun nextInt(from: Int, until: Int): Int {
        RandomChecks.checkIntRange(from, until)

        // The size is computed in Int arithmetic, so a span above Int.MAX_VALUE wraps around. For
        // example, from = Int.MIN_VALUE and until = 0 give n = Int.MIN_VALUE, which still stands
        // for 2^31 values and is kept on the positive path.
        val n = until - from
        if (n > 0 || n == Int.MIN_VALUE) {
            // n and -n equals n only when n has a single set bit; for example, 8 and -8 is 8, but
            // 12 and -12 is 4.
            if (n and -n == n) {
                val nBits = RandomChecks.log2(n)
                return from + nextBits(nBits)
            } else {
                while (true) {
                    // Taking 31 non-negative bits and rejecting the top partial block removes
                    // modulo bias. For n = 10, any bits from 2147483640 up make bits - value + 9
                    // overflow to a negative number, so only 0..2147483639 are kept.
                    val bits = nextInt().ushr(1)
                    val value = bits % n
                    if (bits - value + (n - 1) >= 0) {
                        return from + value
                    }
                }
            }
        } else {
            // This path is reached only when until - from overflowed to a negative number, so
            // whole-range draws repeat until one lands inside the range.
            while (true) {
                val rnd = nextInt()
                if (rnd in from until until) return rnd
            }
        }
    }

    /**
     * Returns a random [Long] built from two [nextInt] values.
     */
    open fun nextLong(): Long = nextInt().toLong().shl(32) + nextInt()

    /**
     * Returns a [Long] from 0 (inclusive) to [until] (exclusive).
     */
    open fun nextLong(until: Long): Long = nextLong(0, until)

    /**
     * Returns a [Long] from [from] (inclusive) to [until] (exclusive).
     */
    open fun nextLong(from: Long, until: Long): Long {
        RandomChecks.checkLongRange(from, until)

        val n = until - from
        if (n > 0) {
            if (n and -n == n) {
                val nBits = n
                fun random(): Long {
                    val nBitsInt = nBits.toInt()
                    val nBitsLong = (nBits ushr 32).toInt()
                    // The size n is split into its low and high 32-bit halves to choose how many
                    // bits to draw. Masking with Int.MAX_VALUE shl 1 or 1 keeps an Int's 32 bits
                    // as an unsigned Long.
                    return when {
                        nBitsInt != 0 -> {
                            val bits = nextBits(RandomChecks.log2(nBitsInt)).toLong().and(Int.MAX_VALUE.toLong() shl 1 or 1)
                            bits
                        }
                        nBitsLong != 1 -> {
                            val bitCount = RandomChecks.log2(nBitsLong)
                            val shifted = nextBits(bitCount).toLong().shl(32)
                            val maskedInt = nextInt().toLong().and(Int.MAX_VALUE.toLong() shl 1 or 1)
                            shifted + maskedInt
                        }
                        else -> {
                            val bits = nextInt().toLong()
                            bits.and(Int.MAX_VALUE.toLong() shl 1 or 1)
                        }
                    }
                }
                return from + random()
            } else {
                while (true) {
                    // This uses the same rejection scheme as the Int version, applied to 63
                    // non-negative bits.
                    val rnd = nextLong().ushr(1)
                    val value = rnd % n
                    if (rnd - value + (n - 1) >= 0L) {
                        return from + value
                    }
                }
            }
        } else {
            while (true) {
                val rnd = nextLong()
                if (rnd in from until until) return rnd
            }
        }
    }

    /**
     * Returns [bitCount] random bits in the lower bits of the result.
     */
    abstract fun nextBits(bitCount: Int): Int

    companion object Default : Random(), Serializable {
        private val defaultRandom: Random = RandomSource.instance.defaultRandom()
        /**
         * Java serialization writes SerializedDelegate in place of the companion, so no generator
         * state is stored.
         */
        private fun writeReplace(): Any = SerializedDelegate

        override fun nextBits(bitCount: Int): Int = defaultRandom.nextBits(bitCount)

        override fun nextInt(): Int = defaultRandom.nextInt()

        override fun nextInt(until: Int): Int = defaultRandom.nextInt(until)

        override fun nextInt(from: Int, until: Int): Int = defaultRandom.nextInt(from, until)

        override fun nextLong(): Long = defaultRandom.nextLong()

        override fun nextLong(until: Long): Long = defaultRandom.nextLong(until)

        override fun nextLong(from: Long, until: Long): Long = defaultRandom.nextLong(from, until)

        // Deserializes back to the shared default instance.
        private object SerializedDelegate : Serializable {
            private const val serialVersionUID: Long = 0L

            private fun readResolve(): Any = Default
        }
    }
}
