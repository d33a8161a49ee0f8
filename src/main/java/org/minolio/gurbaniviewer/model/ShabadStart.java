package org.minolio.gurbaniviewer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Records from the selected start lines, handed out in turn by getNextRec.
 */
public class ShabadStart {
	private int[] startLines;
	private List<LineRecord> startRecs;
	private int index;
	private int count;
	
	public ShabadStart() {
		startLines = null;
		startRecs = new ArrayList<LineRecord>();
		resetIndex();
	}

	public void clear() {
		startRecs.clear();
		index = 0;
		count = 0;
		startLines = null;
	}

	public void setStartLines(int[] startLines) {
		clear();
		this.startLines = startLines;
		resetIndex();
	}

	/**
	 * Appends without clearing, so callers clear first; setStartLines does this.
	 */
	public void setStartRecs(List<LineRecord> subList) {
		startRecs.addAll(subList);
		count = subList.size();
	}
	
	public void resetIndex() {
		index = 0;
	}
	
	public int getLine() {
		if (!isSet()) {
			return -1;
		}
		// The records run on from the first start line, so the record at index sits at its row
		// plus index, even when the selected lines are not adjacent.
		return startLines[0] + index;
	}

	public int[] getStartLines() {
		return startLines;
	}
	
	/**
	 * Cycles with wrap-around: with count 3, the index runs 0, 1, 2, 0.
	 */
	public LineRecord getNextRec() {
		LineRecord rec = startRecs.get(index);
		moveNext();
		return rec;
	}

	private void moveNext() {
		index += 1;
		if ((index + 1) > count) {
			index = 0;
		}
	}

	private boolean isSet() {
		if (count > 0) {
			return true;
		}
		return false;
	}
	
}
