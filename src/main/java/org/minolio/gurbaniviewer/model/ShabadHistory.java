/*
 * Keeps the visited shabads as a list with a cursor. save appends and moves the cursor to the new
 * last entry without dropping entries after the old cursor. getNext and getPrevious step the
 * cursor and return the entry there, or null at the ends, and updateShabadAttributes rewrites the
 * entry under the cursor. Each HShabad holds its load line and the view state: top index, display
 * line and the selected start lines.
 */
package org.minolio.gurbaniviewer.model;

import java.util.ArrayList;
import java.util.List;

public class ShabadHistory {
	public class HShabad {
		private final int loadLine;
		private int displayLine;
		private int[] startLines;
		private int topIndex;
		
		public HShabad(int loadLine, int topIndex, int displayLine, int[] startLines)  {
			this.loadLine = loadLine;
			this.topIndex = topIndex;
			this.displayLine = displayLine;
			this.startLines = startLines;
		}
		
		/**
		 * Leaves topIndex and displayLine at 0 and startLines null until setAttributes.
		 */
		public HShabad(int loadLine) {
			this.loadLine = loadLine;
		}
		
		public int getLoadLine() {
			return loadLine;
		}
		public int getTopIndex() {
			return topIndex;
		}
		public int getDisplayLine() {
			return displayLine;
		}
		public int[] getStartLines() {
			return startLines;
		}
		public void setAttributes(int topIndex, int displayLine, int[] startLines) {
			this.topIndex = topIndex;
			this.displayLine = displayLine;
			this.startLines = startLines;
		}
	}
	
	private List<HShabad> queue;
	/**
	 * Stays 0 while the queue is empty.
	 */
	int currentShabadIndex;
	
	public ShabadHistory()	{
		queue = new ArrayList<ShabadHistory.HShabad>();
		currentShabadIndex = 0;
	}
	
	public void save(HShabad shabad) {
		queue.add(shabad);
		// Example: with A, B, C and the cursor at 0, saving D gives A, B, C, D with the cursor at
		// 3.
		currentShabadIndex = queue.size() - 1;
	}

	public void save(int loadLine) {
		save(new HShabad(loadLine));
	}

	public HShabad getNext() {
		if ((currentShabadIndex + 1) < queue.size()) {
			currentShabadIndex += 1;
			return getCurrentShabad();
		}
		return null;
	}
	
	/**
	 * At the first entry, newShabadLoaded makes the call return that entry instead of null,
	 * without moving the cursor.
	 */
	public HShabad getPrevious(boolean newShabadLoaded) {
		if (currentShabadIndex > 0) {
			currentShabadIndex -= 1;
			return getCurrentShabad();
		}
		if (newShabadLoaded) {
			return getCurrentShabad();
		}
		return null;
	}
	

	/**
	 * No bounds check; the callers above check the cursor against the queue size.
	 */
	private HShabad getCurrentShabad() {
		return queue.get(currentShabadIndex);
	}
	
	/**
	 * Overwrites the entry at the cursor; with an empty queue there is none, and nothing changes.
	 */
	public void updateShabadAttributes(int topIndex, int displayLine, int[] startLines) {
		if (queue.isEmpty()) {
			return;
		}
		HShabad currentShabad = getCurrentShabad();
		currentShabad.setAttributes(topIndex, displayLine, startLines);
	}
}
