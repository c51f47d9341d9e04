/*
 * Checks the styles of parseDate under UTC: style 1 gives an hour, style 2 a day and time, and
 * style 3 an empty string.
 */
package fr.alvolix.alvolix

import fr.alvolix.alvolix.utils.parseDate

import java.util.TimeZone

import org.junit.Assert.assertEquals
import org.junit.Test

class ExtensionsTest {

    @Test
    fun parseDateStyles() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        assertEquals("20:05", parseDate("Dec 17 2026 21:05:00 UTC", 1))
        assertEquals("16/12/2026 18:30", parseDate("Wed, 16 Dec 2026 18:30:00 +0000", 2))
        assertEquals("", parseDate("Wed, 16 Dec 2026 18:30:00 +0000", 3))
    }
}
