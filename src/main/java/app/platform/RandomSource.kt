package app.platform

import app.random.Random
import java.util.concurrent.ThreadLocalRandom

/** Supplies the platform generator behind [Random.Default]: the current thread's ThreadLocalRandom. */
class RandomSource {
    fun defaultRandom(): Random = object : Random() {
        // The upper bitCount bits of a 32-bit draw; 0 bits gives 0.
        override fun nextBits(bitCount: Int): Int =
            ThreadLocalRandom.current().nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
    }

    companion object {
        @JvmField val instance = RandomSource()
    }
}
