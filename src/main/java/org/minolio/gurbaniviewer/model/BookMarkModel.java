/*
 * Keeps bookmarked records in memory and saves or loads them as text files picked through SWT
 * dialogs. A saved file holds the caller's filename string on its first line, then each record as
 * the four lines written by LineRecord.write. bkfile holds the last chosen path, and save uses it
 * to pre-fill its dialog.
 */
package org.minolio.gurbaniviewer.model;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class BookMarkModel {
	private List<LineRecord> bookMarkList;
	/**
	 * Initial capacity only; the list can grow beyond it.
	 */
	private final int INITSIZE = 50;
	private String bkfile;
	
	public BookMarkModel() {
		bookMarkList = new ArrayList<LineRecord>(INITSIZE);
	}
	
	public void add(LineRecord rec) {
		bookMarkList.add(rec);
	}
	
	public void remove(int sel) {
		bookMarkList.remove(sel);
	}
	
	public LineRecord getBookMarkRec(int sel) {
		return bookMarkList.get(sel);
	}
	
	public List<LineRecord> getList() {
		return bookMarkList;
	}
	
	/**
	 * Returns without showing a dialog when filename is null or there are no bookmarks.
	 */
	public void save(Shell shell, String filename) {
		if (filename == null) {
			return;
		}
		
		if (bookMarkList.size() == 0) {
			return;
		}
		
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setFilterExtensions(new String[]{"*.bmk"});
		if (bkfile != null) {
			dialog.setFileName(bkfile);
		}
		
		// Cancelling stores null, so the next save dialog opens with no preset name.
		bkfile = dialog.open();
		if (bkfile == null) {
			return;
		}
		saveBookMarks(filename);
	}
	
	private void saveBookMarks(String file) {
		try {
			// Writes to the chosen path, while file becomes the header line.
			BufferedWriter out = new BufferedWriter(new FileWriter(bkfile));
			out.write(file);
			out.newLine();
			Iterator<LineRecord> iter = bookMarkList.iterator();
			while (iter.hasNext()) {
				LineRecord element = iter.next();
				element.write(out);
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the header line, or null if the dialog is cancelled or the file is empty; the list
	 * is cleared only once a file has been chosen.
	 */
	public String load(Shell shell) {
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setFilterExtensions(new String[]{"*.bmk"});
		bkfile = dialog.open();
		if (bkfile == null) {
			return null;
		}
		
		bookMarkList.clear();
		String filename = null;
		try {
			BufferedReader in = new BufferedReader(new FileReader(bkfile));
			filename = in.readLine();
			if (filename == null) {
				in.close();
				return null;
			}
			LineRecord rec;
			// Page numbers are not written, so reloaded records carry page -1; reading stops at
			// the first incomplete group of four lines.
			while ((rec = LineRecord.read(in)) != null) {
				add(rec);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return filename;
	}
	
}
