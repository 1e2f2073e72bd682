/*
 * Checks that copyMap, run as a suspend call from a bare coroutine with no dispatcher, returns a
 * copy, and checks the text EntryFormatter makes for one map entry.
 */
package nordedor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

class NordedorTest {
  @Test
  fun copyMapHandsTheBlockANewHolderWithTheMapInOrder() {
    val original = NullCheckHolder(linkedMapOf(EntryKey("b") to 2, EntryKey("a") to 1), true)
    var seen: NullCheckHolder? = null
    var returned: NullCheckHolder? = null
    // The continuation records what copyMap returns; it must be the holder the block saw, holding
    // a new map that keeps the insertion order b then a.
    suspend { copyMap(original) { seen = it } }
      .startCoroutine(Continuation(EmptyCoroutineContext) { returned = it.getOrThrow() })
    assertSame(returned, seen)
    assertNotSame(original.map, returned!!.map)
    assertEquals(listOf("b", "a"), returned!!.map.keys.map { it.name })
  }

  @Test
  fun entryFormatterListsBytes() {
    val format = EntryFormatter()
    // An entry prints as two spaces, then name = value; a byte array prints as a bracketed list of
    // its values.
    assertEquals("  size = 3", format(mapOf(EntryKey("size") to 3).entries.first()))
    assertEquals("  data = [1, 2, 3]", format(mapOf(EntryKey("data") to byteArrayOf(1, 2, 3)).entries.first()))
  }
}
