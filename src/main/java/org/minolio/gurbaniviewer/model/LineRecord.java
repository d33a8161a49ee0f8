/*
 * One line of text in Punjabi, English and transliteration, with its record and page numbers.
 * write and read use four lines (punjabi, english, transliteration, recno) and leave out the page,
 * so records that are read back carry page -1. getTaggedRec marks a search hit with "*" in both
 * languages.
 */
package org.minolio.gurbaniviewer.model;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

public class LineRecord {
	private static final String TAGSTR = "*";
	
	protected String punjabi;
	protected String english;
	protected String transliteration;
	protected int recno;
	protected int pageno;
	
	public LineRecord() {
		
	}
	
	public LineRecord(String pStr, String eStr, String tStr, int rec) {
		this(pStr, eStr, tStr, rec, -1);
	}
	
	public LineRecord(String pStr, String eStr, String tStr, int rec, int page) {
		punjabi = pStr;
		english = eStr;
		transliteration = tStr;
		recno = rec;
		pageno = page;
	}

	/**
	 * Tags the searched text at pos and tags the other text after the same number of words.
	 * Example with a Punjabi search: "ab cd ef" with pos 3 becomes "ab *cd ef"; the prefix "ab "
	 * splits to one word, so the tag goes after the first space of "xy zw", giving "xy *zw".
	 */
	public static LineRecord getTaggedRec(LineRecord rec, int pos, boolean isEnglishRec) {
		StringBuffer searchStr;
		StringBuffer secStr;
		if (isEnglishRec) {
			searchStr = new StringBuffer(rec.getEnglish());
			secStr = new StringBuffer(rec.getPunjabi());
			// For English hits past position 0, the tag goes one character after the match start,
			// and the word count uses that longer prefix.
			if (pos > 0) {
				pos++;
			}
		} else {
			searchStr = new StringBuffer(rec.getPunjabi());
			secStr = new StringBuffer(rec.getEnglish());
		}

		searchStr.insert(pos, TAGSTR);

		if (pos != 0) {
			String[] words = searchStr.substring(0, pos).split(" ");
			int insertPos = 0;
			for (int i = 0; i < words.length; i++) {
				insertPos = secStr.indexOf(" ", insertPos) + 1;
			}

			secStr.insert(insertPos, TAGSTR);
		} else {
			secStr.insert(pos, TAGSTR);
		}
		
		if (isEnglishRec) {
			return new LineRecord(secStr.toString(), searchStr.toString(), rec.getTransliteration(), rec.getRecno(), rec.getPageNo());
		} else {
			return new LineRecord(searchStr.toString(), secStr.toString(), rec.getTransliteration(), rec.getRecno(), rec.getPageNo());
		}
	}
	
	public String getEnglish() {
		return english;
	}
	public String getPunjabi() {
		return punjabi;
	}
	public String getTransliteration() {
		return transliteration;
	}
	public int getRecno() {
		return recno;
	}
	public int getPageNo() {
		return pageno;
	}
	
	/**
	 * Writes four lines; pageno is not saved.
	 */
	public void write(BufferedWriter out) {
		try {
			out.write(punjabi);
			out.newLine();
			out.write(english);
			out.newLine();
			out.write(transliteration);
			out.newLine();
			out.write(Integer.toString(recno));
			out.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static LineRecord read(BufferedReader in) {
		try {
			String pStr = in.readLine();
			// A missing line at any of the four steps returns null, dropping the partial record.
			if (pStr == null) {
				return null;
			}
			String eStr = in.readLine();
			if (eStr == null) {
				return null;
			}
			String tStr = in.readLine();
			if (tStr == null) {
				return null;
			}
			
			String rStr = in.readLine();
			if (rStr == null) {
				return null;
			}
			int num;
			try {
			   // A record number that is not numeric becomes 0 instead of ending the read.
			   num = Integer.parseInt(rStr);
			} catch (NumberFormatException e) {
				num = 0;
			}
			
			return new LineRecord(pStr, eStr, tStr, num);
		
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
