/*
 * Checks that getTaggedRec puts "*" before the matched word in both the Gurmukhi and the romanised
 * text, keeping the page number.
 */
package org.minolio.gurbaniviewer.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LineRecordTest {

	@Test
	public void taggingMarksTheSameWordInBothTexts() {
		// Offset 9 in "kar sevaa man" is the space before "man"; offset 3 in "kr syvw mn" is the
		// "s" of "syvw".
		LineRecord rec = new LineRecord("kr syvw mn ]", "kar sevaa man ||", "Do service.", 4, 2);

		// a first-letters match starts at the space before the word
		LineRecord english = LineRecord.getTaggedRec(rec, 9, true);
		assertEquals("kar sevaa *man ||", english.getEnglish());
		assertEquals("kr syvw *mn ]", english.getPunjabi());
		assertEquals(2, english.getPageNo());

		LineRecord punjabi = LineRecord.getTaggedRec(rec, 3, false);
		assertEquals("kr *syvw mn ]", punjabi.getPunjabi());
		assertEquals("kar *sevaa man ||", punjabi.getEnglish());

		assertEquals("*kar sevaa man ||", LineRecord.getTaggedRec(rec, 0, true).getEnglish());
	}
}
