package json

/**
 * Arma la ruta: índice para los marcos 1 y 2, nombre (si lo hay) para los marcos 3, 4 y 5.
 */
internal object PathBuilder {
    /**
     * Only the first depth frames are read; unknown kinds and kind 3–5 frames with a null name are
     * dropped. Example: stack [1, 3], indices [4, 0], names [null, "id"] → [4, "id"].
     */
    fun buildPath(depth: Int, stack: IntArray, pathNames: Array<String?>, pathIndices: IntArray): List<Any> =
        (0 until depth).mapNotNull { i ->
            when (stack[i]) {
                1, 2,
                -> pathIndices[i]
                3, 4, 5,
                -> pathNames[i]
                else -> null
            }
        }
}
