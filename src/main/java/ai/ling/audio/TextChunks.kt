/*
 * Splits a string into consecutive pieces of at most chunkLength characters, returning the whole
 * string when no split is needed.
 */
package ai.ling.audio

fun String.splitIntoChunks(chunkLength: Int): List<String> {
    if (chunkLength <= 0 || chunkLength >= length) {
        return listOf(this)
    }

    val parts = mutableListOf<String>()
    var start = 0
    var end = chunkLength

    while (end <= length) {
        parts += substring(start, end)
        start += chunkLength
        end += chunkLength
        if (start >= length) {
            return parts
        }
        // The last piece is shortened to the remaining text; for "abcdefg" with length 3 the
        // pieces are "abc", "def", "g".
        if (end > length) {
            end = length
        }
    }

    return parts
}
