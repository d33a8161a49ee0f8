/*
 * Checks SGGSReader loading: files without the end-of-header marker are refused, records are split
 * by page, and a path whose folder is missing is resolved by file name.
 */
package org.minolio.gurbaniviewer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.minolio.gurbaniviewer.model.impl.SGGSReader;
import org.minolio.utils.ErrorCodes;

public class SGGSReaderTest {

	private static List<LineRecord> all(SGGSReader reader) {
		List<LineRecord> recs = new ArrayList<LineRecord>();
		for (Iterator<LineRecord> it = reader.iterator(0); it.hasNext();) {
			recs.add(it.next());
		}
		return recs;
	}

	@Test
	public void fileWithoutEndOfHeaderMarkerIsRefused() throws Exception {
		File file = new File("noheader.txt");
		Files.write(file.toPath(), "pMnw 1\na ]\nb\nc\n".getBytes());
		try {
			new SGGSReader().load(file.getPath());
			fail();
		} catch (ParseException e) {
			// Refusal is a ParseException whose message comes from ErrorCodes.
			assertEquals(ErrorCodes.getErrorMsg(ErrorCodes.HEADER_NOT_FOUND), e.getMessage());
		}
	}

	@Test
	public void pagesShortLinesAndTheTextAfterTheLastDanda() throws Exception {
		File file = new File("pages.txt");
		// Each record takes three lines. The Gurmukhi line is cut after its last "]" ("rhwau" is
		// dropped), and the stray lines "x" and "left over" form no record, leaving three.
		Files.write(file.toPath(), ("title\n***END OF HEADER***\n"
				+ "pMnw 1\nkr ]1] rhwau\nkar\nDo.\nx\n\n"
				+ "pMnw 2\nsdw\nsadaa\nEver.\nko ]\nko\nWho.\nleft over\n").getBytes());
		SGGSReader reader = new SGGSReader();
		reader.load(file.getPath());
		List<LineRecord> recs = all(reader);
		assertEquals(3, recs.size());
		assertEquals("kr ]1]", recs.get(0).getPunjabi());
		assertEquals("Do.", recs.get(0).getTransliteration());
		assertEquals("sdw", recs.get(1).getPunjabi());
		assertEquals(1, recs.get(0).getPageNo());
		assertEquals(2, recs.get(2).getPageNo());
		// Record numbers run on across pages, so the second record of page 2 is record 2.
		assertEquals(2, recs.get(2).getRecno());

		// A negative argument gives 0; the later calls pin the values returned before and after
		// dispose.
		assertEquals(0, reader.getRecordNumber(-3));
		assertEquals(1, reader.getRecordNumber(1));
		assertEquals(1, reader.getRecordNumber(25));
		reader.dispose();
		assertEquals(1, reader.getRecordNumber(0));
	}

	@Test
	public void aMovedFileIsFoundByNameInTheWorkingDirectory() throws Exception {
		File file = new File("moved.txt");
		Files.write(file.toPath(), "***END OF HEADER***\npMnw 1\nkr ]\nkar\nDo.\n".getBytes());
		SGGSReader reader = new SGGSReader();
		// The folder does not exist, so the file is found by its name in the working directory.
		reader.load("/no/such/folder/moved.txt");
		assertEquals("kar", all(reader).get(0).getEnglish());
	}
}
