/*
 * Source of line records: it loads a file, maps a page number to a record number, and iterates
 * records from a given record number.
 */
package org.minolio.gurbaniviewer.model;

import java.io.IOException;
import java.text.ParseException;
import java.util.Iterator;

public interface IFileReader {
	
	public abstract void load(String fileName) throws IOException, ParseException;
	public abstract  void dispose();
	public int getRecordNumber(int pageNo);
	public Iterator<LineRecord> iterator(int startRecNo);
	
}
