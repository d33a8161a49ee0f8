/*
 * Central model that ViewerModel's listeners observe. It holds regex search results over all
 * records, a detail buffer of up to MAXFETCHREC records starting a little before a chosen record,
 * the current record, the shabad start lines cycled by displayStartRecord, and a history of loaded
 * shabads. Each change notifies the listeners at once with a named event whose new value is the
 * updated list or record. currentDisplayLine and currentTopIndex are -1 until a record has been
 * shown since the last shabad load, and saving history depends on that.
 */
package org.minolio.gurbaniviewer.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewerModel {
	public static final int START_OFFSET = 20;
	/**
	 * Cap on search hits before the overflow notice is added.
	 */
	private final int MAXFINDCOUNT = 50;
	public static final int MAXFETCHREC = 200 ;
	private List<PropertyChangeListener> listeners;

	public static String MATCH_LIST_CHANGED = "event_match_update";
	public static String DETAIL_LIST_CHANGED = "event_detail_update";
	public static String DETAIL_LIST_CHANGED_SCROLL = "event_detail_update_scroll";
	public static String CURR_REC_CHANGED = "event_current_update";
	public static String LOAD_HISTORY = "event_load_history_shabad";

	private List<LineRecord> searchList;
    private List<LineRecord> detailList;
    private LineRecord currentRec;
    private IFileReader reader;
	private ShabadStart shabadStart;
	private ShabadHistory history;
	
	private int currentDisplayLine = -1;
	private int currentTopIndex = -1;
	private int lastLoadLine = -1;
	private boolean isNewShabad = false;
    
    public ViewerModel(IFileReader reader) {
    	this.reader = reader; 
    	
		shabadStart = new ShabadStart();
		history = new ShabadHistory();
		
    	searchList = new ArrayList<LineRecord>(MAXFINDCOUNT);
    	detailList = new ArrayList<LineRecord>(MAXFETCHREC);
    	listeners = new ArrayList<PropertyChangeListener>();
    }
    
	/**
	 * searchStr is compiled as a regular expression, and only its first match in each line gets a
	 * tag.
	 */
	public void findMatchingStrings(String searchStr, boolean isSearchEnglish) {
		searchList.clear();
	
		Pattern pStr = Pattern.compile(searchStr);
		
		String strLine = null;
		LineRecord rec = null;
	    int findCount = 0;
		Iterator<LineRecord> iterator = reader.iterator(0); 
		// Using <= lets a 51st match in, and that count of 51 is what triggers the overflow
		// notice.
		while (iterator.hasNext() && findCount <= MAXFINDCOUNT) {
		  rec = iterator.next();
		  if (isSearchEnglish) {
			  strLine = rec.getEnglish();
		  } else {
			  strLine = rec.getPunjabi();
		  }
		  Matcher lineMatcher = pStr.matcher(strLine);
			
		  if (lineMatcher.find()) {
			  int pos = lineMatcher.start();
			  searchList.add(LineRecord.getTaggedRec(rec, pos, isSearchEnglish));
			  findCount++;
		  }
		}
		
		// The list is never left empty: zero hits add a notice record, and more than 50 hits
		// append one after the results.
		if (findCount == 0) {
			searchList.add(getMsgRec("koeI rYkf nhI imilAw", "No Matching Records"));
		} else if (findCount > MAXFINDCOUNT) {
			searchList.add(getMsgRec("Search returned more than 50 records", "Search returned more than 50 records"));
		}
		
		firePropertyChange(MATCH_LIST_CHANGED, null, searchList);
	}
	
	/**
	 * Message rows get record number -1 and reuse the English text as their transliteration.
	 */
	private LineRecord getMsgRec(String pmsg, String emsg) {
		String str1 = "**** " + pmsg + " ******";
		String str2 = "**** " + emsg + " ******";
		return new LineRecord(str1, str2, str2, -1);
	}
	
	/**
	 * Stores the row and top index for history, and restarts the start-line cycle at its first
	 * record.
	 */
	public void displayRecord(int sel, int topIndex) {
		currentDisplayLine = sel;
		currentTopIndex = topIndex;
		currentRec = detailList.get(sel);
		firePropertyChange(CURR_REC_CHANGED, null, currentRec);
		shabadStart.resetIndex();
	}

	public void loadPage(LineRecord rec, int offset) {
		lastLoadLine = rec.getRecno();
		int start = rec.getRecno();
		// Example: record 100 with offset 20 starts at 80, and record 5 starts at 0. lastLoadLine
		// keeps the record itself.
		start = ((start - offset) <= 0) ? 0 : start - offset;
		loadPage(start);
		// Clears the start lines, since the rows in the buffer have changed.
		shabadStart.clear();
	}
	
	/**
	 * History must be saved before loadPage, because the saved entry uses the previous shabad's
	 * lastLoadLine. The resets that follow mark this shabad as new and not yet shown.
	 */
	public void loadShabad(LineRecord rec, int offset) {
		saveShabadHistory();
		loadPage(rec, offset);
		currentDisplayLine = -1;
		currentTopIndex = -1;
		shabadStart.clear();
		isNewShabad = true;
	}

	public void loadHistShabad(boolean previous) {
		// Read before saveShabadAttributes clears the flag.
		boolean newShabadLoaded = isNewShabad;
		saveShabadAttributes();
		ShabadHistory.HShabad shabad = null;
		if (previous) {
			shabad = history.getPrevious(newShabadLoaded);
		} else {
			shabad = history.getNext();
		}
		if (shabad != null) {
			firePropertyChange(LOAD_HISTORY, null, shabad);
			currentDisplayLine = shabad.getDisplayLine();
			currentTopIndex = shabad.getTopIndex();
		}
	}

	private void saveShabadHistory() {
		// Records a shabad at most once, and only after one of its rows has been shown; the flag
		// is cleared either way.
		if (currentDisplayLine >= 0 && isNewShabad) {
			history.save(history.new HShabad(lastLoadLine, currentTopIndex, currentDisplayLine, shabadStart.getStartLines()));
		}
		isNewShabad = false;
	}
	
	private void saveShabadAttributes() {
		if (currentDisplayLine >= 0) {
			if (isNewShabad) {
				saveShabadHistory();
			} else {
				// A shabad that is already in history has its entry updated rather than added
				// again.
				history.updateShabadAttributes(currentTopIndex, currentDisplayLine, shabadStart.getStartLines());
			}
		}
		isNewShabad = false;
	}
	
	public int getRecNoForPage(int pageNo) {
		return reader.getRecordNumber(pageNo);
	}
	
	public void loadPage(int StartingRecNo) {
		internalLoadDetailBuffer(StartingRecNo);
		firePropertyChange(DETAIL_LIST_CHANGED, null, detailList);
	}
	
	private void internalLoadDetailBuffer(int StartingRecNo) {
		detailList.clear();
		// A negative start is treated as 0.
		int recNum = StartingRecNo <= 0 ? 0 : StartingRecNo;
		LineRecord rec = null;
		int cnt = 0;
		
		Iterator<LineRecord> iterator = reader.iterator(recNum); 
		// cnt++ runs only when hasNext is true. With 3 records left, cnt ends at 3 and the
		// end-of-file notice is added; if exactly 200 remain, cnt ends at 200 and no notice is
		// added.
		while (iterator.hasNext() && (cnt++ < MAXFETCHREC)) {
		  rec = iterator.next();
		  detailList.add(rec);
		}

		if (cnt < MAXFETCHREC) {
			detailList.add(getMsgRec("AYNf AOP Pwiel", "END OF FILE REACHED"));
		}
	}

	
	public void addPropertyChangeListener(PropertyChangeListener l) {
		if (l != null) {
			listeners.add(l);
		}
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		if (l != null) {
			listeners.remove(l);
		}
	}
	
	/**
	 * Calls every listener synchronously, each with a new event.
	 */
	private void firePropertyChange(String property, Object oldValue, Object newValue) {
		Iterator<PropertyChangeListener> iter = listeners.iterator();
		while (iter.hasNext()) {
			PropertyChangeListener listener = iter.next();
			listener.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
		}
	}
	
	public LineRecord getSearchRec(int sel) {
		if (sel >= 0) {
			return searchList.get(sel);
		}
		return null;
	}

	public LineRecord getDetailRec(int sel) {
		if (sel >= 0) {
			return detailList.get(sel);
		}
		return null;
	}

	/**
	 * The cast holds because both fields are ArrayList instances; the live list is returned.
	 */
	public ArrayList<LineRecord> getDetailList() {
		return (ArrayList<LineRecord>) detailList;
	}

	public ArrayList<LineRecord> getSearchList() {
		return (ArrayList<LineRecord>) searchList;
	}
         
    public void setShabadStartLines(int[] selectedLines) {
    	shabadStart.setStartLines(selectedLines);
    	if (selectedLines != null) {
    		// Takes every row from the first to the last selected index, including unselected rows
    		// between them: [4, 7] gives rows 4 to 7.
    		shabadStart.setStartRecs(detailList.subList(selectedLines[0], selectedLines[selectedLines.length - 1] + 1));
    	}
    }

	/**
	 * Each call shows the next start record and wraps to the first after the last.
	 */
	public void displayStartRecord() {
		currentRec = shabadStart.getNextRec();
		firePropertyChange(CURR_REC_CHANGED, null, currentRec);
	}

	public void displayWahaayGuru() {
		currentRec = new LineRecord("vwihgurU  ", "Vaahiguroo  ", "Waahay Guru  ", 0);
		firePropertyChange(CURR_REC_CHANGED, null, currentRec);
	}

	/**
	 * Returns -1 when no start records are set.
	 */
	public int getShabadStartLine() {
		return shabadStart.getLine();
	}

}
