/*
 * Wraps a LineRecord, copied field by field, with either a text label or a search start position,
 * and reads labelled records from a text stream. Each entry is a label line, then the four
 * LineRecord lines, then one extra line.
 */
package org.minolio.gurbaniviewer.model;

import java.io.BufferedReader;
import java.io.IOException;

public class AnnotatedLineRecord extends LineRecord {
	private String label;
	private int searchStartPos;

	public AnnotatedLineRecord(String strLabel, LineRecord rec) {
		label = strLabel;
		searchStartPos = 0;
		punjabi = rec.getPunjabi();
		english = rec.getEnglish();
		transliteration = rec.getTransliteration();
		// Records parsed by LineRecord.read carry page -1, so that value is copied here.
		recno = rec.getRecno();
		pageno = rec.getPageNo();
	}
	
	public AnnotatedLineRecord(int pos, LineRecord rec) {
		this("", rec);
		searchStartPos = pos;
	}

	public static AnnotatedLineRecord readAnnotated(BufferedReader in) {
		try {
			String strLabel = in.readLine();
			LineRecord rec = LineRecord.read(in);
			if (rec == null) {
				return null;
			}
			// Skips the trailing line so that the next call starts at a label; its contents are
			// ignored.
			in.readLine();
			return new AnnotatedLineRecord(strLabel, rec);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getLabel() {
		return label;
	}

	public int getSearchStartPos() {
		return searchStartPos;
	}
	
	/**
	 * Hides LineRecord.read, so calls made through this class return annotated records.
	 */
	public static LineRecord read(BufferedReader reader) {
		return readAnnotated(reader);
	}
}
