/*
 * Tests that getStringOrNull gives null both for a missing key and for a key holding JSON null,
 * and the plain string when a value is present.
 */
package json

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonExtensionsTest {
    @Test
    fun missingKeyAndJsonNullGiveNullAValueGivesTheString() {
        val json = JSONObject("""{"name": "ad", "empty": null}""")
        assertNull(json.getStringOrNull("missing"))
        assertNull(json.getStringOrNull("empty"))
        assertEquals("ad", json.getStringOrNull("name"))
    }
}
