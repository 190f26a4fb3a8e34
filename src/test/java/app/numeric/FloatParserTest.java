/*
 * parseFloatOrDefault returns the parsed number for numeric text and the given default for null or
 * unparsable text, compared exactly.
 */
package app.numeric;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FloatParserTest {

    @Test
    public void parsesTextOrGivesTheDefault() {
        assertEquals(2.5f, FloatParser.parseFloatOrDefault("2.5", 1f), 0f);
        assertEquals(1f, FloatParser.parseFloatOrDefault(null, 1f), 0f);
        assertEquals(1f, FloatParser.parseFloatOrDefault("abc", 1f), 0f);
    }
}
