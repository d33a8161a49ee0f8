/*
 * Checks ViewerModel's limits on a one-page file built in memory: search results are capped with a
 * notice row, page loads are clamped at the start and end with an end-of-file row, and previous or
 * next history steps stop at the ends.
 */
package org.minolio.gurbaniviewer.model;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.minolio.gurbaniviewer.model.impl.SGGSReader;

public class ViewerModelTest {

	private static ViewerModel model(int records) throws Exception {
		StringBuilder text = new StringBuilder("***END OF HEADER***\npMnw 1\n");
		for (int i = 0; i < records; i++) {
			// Record i has Gurmukhi "k<i> ]", romanised "kar <i>" and meaning "m<i>".
			text.append("k").append(i).append(" ]\nkar ").append(i).append("\nm").append(i).append('\n');
		}
		File file = new File("model.txt");
		Files.write(file.toPath(), text.toString().getBytes());
		SGGSReader reader = new SGGSReader();
		reader.load(file.getPath());
		return new ViewerModel(reader);
	}

	@Test
	public void moreThanFiftyMatchesAddTheNotice() throws Exception {
		ViewerModel model = model(60);
		model.findMatchingStrings("^kar", true);
		// Sixty records match. Records 0 to 50 are kept, 51 in all, and a notice makes 52.
		assertEquals(52, model.getSearchList().size());
		assertEquals("**** Search returned more than 50 records ******", model.getSearchRec(51).getEnglish());
		assertEquals("*kar 50", model.getSearchRec(50).getEnglish());
	}

	@Test
	public void pagesAreClampedAtTheStartAndMarkTheEndOfFile() throws Exception {
		ViewerModel model = model(250);
		// Twenty records before record 5 would start at -15, so the page is clamped to start at
		// record 0; it holds 200 records.
		model.loadPage(new LineRecord("", "", "", 5), 20);
		assertEquals(200, model.getDetailList().size());
		assertEquals(0, model.getDetailRec(0).getRecno());

		model.loadPage(240);
		// Records 240 to 249 plus an end-of-file row with record number -1.
		assertEquals(11, model.getDetailList().size());
		assertEquals("**** END OF FILE REACHED ******", model.getDetailRec(10).getEnglish());
		assertEquals(-1, model.getDetailRec(10).getRecno());
	}

	@Test
	public void previousAtTheFirstShabadStaysThere() throws Exception {
		ViewerModel model = model(5);
		final int[] loads = { 0 };
		model.addPropertyChangeListener(e -> {
			if (e.getPropertyName().equals(ViewerModel.LOAD_HISTORY)) {
				loads[0]++;
			}
		});
		// a page loaded by number is no shabad of the history
		model.loadPage(0);
		model.displayRecord(1, 0);
		model.loadHistShabad(true);
		assertEquals(0, loads[0]);

		model.loadShabad(new LineRecord("", "", "", 1), 20);
		model.displayRecord(1, 0);
		model.loadHistShabad(true);
		assertEquals(1, loads[0]);
		// Only one shabad is in the history, so a second Previous and a Next both fire no further
		// load.
		model.loadHistShabad(true);
		assertEquals(1, loads[0]);
		model.loadHistShabad(false);
		assertEquals(1, loads[0]);
	}
}
