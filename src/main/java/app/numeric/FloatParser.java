/*
 * Parses a string as a float, falling back to the caller's default for null or unparseable input.
 */
package app.numeric;

public class FloatParser {
	static public float parseFloatOrDefault(String s, float nDefault) {
		if (s == null) {
			return nDefault;
		}
		try {
			// Surrounding whitespace is trimmed, and "NaN" or "Infinity" parse instead of
			// defaulting.
			return Float.parseFloat(s);
		} catch (NumberFormatException e) {
			return nDefault;
		}
	}
}
