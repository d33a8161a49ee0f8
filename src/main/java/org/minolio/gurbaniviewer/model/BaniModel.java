/*
 * Loads the full list of annotated records from a fixed file, replacing earlier contents. A read
 * error prints its trace and keeps the records read up to that point.
 */
package org.minolio.gurbaniviewer.model;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BaniModel {
	private List<LineRecord> baniList;

	public BaniModel() {
		baniList = new ArrayList<>();
	}
	
	public void load() {
		baniList.clear();
		// Relative path, resolved against the working directory.
		String baniFile = "./bani.bm!";
		try {
			BufferedReader in = new BufferedReader(new FileReader(baniFile));
			AnnotatedLineRecord rec;
			// Stops at end of file or at the first incomplete entry.
			while ((rec = AnnotatedLineRecord.readAnnotated(in)) != null) {
				baniList.add(rec);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public List<LineRecord> getList() {
		return baniList;
	}
	
	public LineRecord getBaniRec(int sel) {
		// Index is not checked, so an out-of-range value throws IndexOutOfBoundsException.
		return baniList.get(sel);
	}

}
