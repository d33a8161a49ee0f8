/*
 * Checks the five search patterns ExpressionListManager builds from an entry: 0 anchors at line
 * start, 1 needs whole words, 2 takes first letters run together, 3 takes spaced first letters
 * anywhere, and 4 matches whole words only.
 */
package org.minolio.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.Test;

public class ExpressionListManagerTest {
	private final ExpressionListManager manager = ExpressionListManager.getObject();

	private boolean finds(int pattern, String entry, String line) {
		return Pattern.compile(manager.getExpressionString(pattern, entry)).matcher(line).find();
	}

	@Test
	public void eachPatternMatchesWhatItsNameSays() {
		assertTrue(finds(0, "kar", "kar sevaa"));
		assertFalse(finds(0, "sevaa", "kar sevaa"));

		assertTrue(finds(1, "sevaa", "kar sevaa"));
		assertFalse(finds(1, "seva man", "kar sevaa"));

		assertTrue(finds(2, "ksm", "kar sevaa man"));
		assertFalse(finds(2, "s m", "kar sevaa man"));

		assertTrue(finds(3, "s m", "kar sevaa man"));
		assertTrue(finds(3, "k s", "kr ikrpw sMgq"));
		assertFalse(finds(3, "a m", "kar sevaa man"));

		assertTrue(finds(4, "man  tan", "kar sevaa man"));
		assertFalse(finds(4, "ma", "kar sevaa man"));
	}
}
