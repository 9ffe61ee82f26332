/*
 * Orders message chunks by ascending index so that a split payload can be rebuilt in sequence.
 */
package ai.ling.audio

import kotlin.comparisons.compareValues

class ChunkIndexComparator : Comparator<TTMessageChunk> {
    override fun compare(left: TTMessageChunk, right: TTMessageChunk): Int {
        return compareValues(left.index, right.index)
    }
}
