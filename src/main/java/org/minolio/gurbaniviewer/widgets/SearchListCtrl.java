package org.minolio.gurbaniviewer.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * A list control showing search results. The words following the '*'
 * marker in each item are drawn in the highlight color.
 */
public class SearchListCtrl extends ColorListCtrl {
	
	
	private Color foregroundColor;
	private Color highlightColor;

	private int highlightCount = 5;

	
	public SearchListCtrl (Composite parent, int style) {
		super(parent, style);
	}
	
	@Override
	protected void init() {
		foregroundColor = getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		highlightColor = getShell().getDisplay().getSystemColor(SWT.COLOR_BLUE);
		
	}

	@Override
	protected void addPaintListener() {
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				// A count of 0 leaves all items to native drawing.
				if(!enableHighlight || highlightCount == 0 ||
						horizontalBarPostion >0) return;
				GC gc = event.gc;
				gc.setForeground(foregroundColor);
				int startPos = 0;
				int foundPos = 0;
				int endPos = 0;
				String str = "";
				Point pt = new Point(INSET_X, INSET_Y);
				String[] items = getItems();
				int topItem = getTopIndex();
				int selIndex = getSelectionIndex();
				// Only rows from the top visible one are drawn, with y starting at 0.
				for(int i = topItem; i < items.length; i++){
					String listItem = items[i];
					//Find the '*' that marks the start of the hit
					foundPos = listItem.indexOf('*');
					//Remove the marker before drawing
					listItem = listItem.replaceFirst("\\*", "");
					// The selected row is left to native drawing; only y advances.
					if(i!= selIndex){
						//search item found. Highlight it.
						startPos = 0;
						str = listItem.substring(startPos, foundPos);
						pt = drawString(gc, str, pt, foregroundColor);
						//Draw the hit in 'Hit color'
						startPos = foundPos;  //where the extra '*' was found
						endPos = getHighlightEndPos(listItem, startPos, 
								highlightCount);
						str = listItem.substring(startPos, endPos);
						pt = drawString(gc, str, pt, highlightColor);
						startPos = endPos;
						
						//Draw the last part of the line in 'normal' text color
						str = listItem.substring(startPos);
						pt = drawString(gc, str, pt, foregroundColor);
						
						//Set x to indent amount and y to next line
						pt.x = INSET_X;
						// y moves by the list's row height, so the text stays on its native row.
						pt.y += getItemHeight();
					} else{
						pt.y += getItemHeight();
					}
				}
			}
			private Point drawString(GC gc, String str, Point pt, Color color){
				Point size = gc.stringExtent(str);
				gc.setForeground(color);
				gc.drawString(str, pt.x, pt.y);
				// The same Point is moved right by the text width so the next segment continues on
				// the same line.
				pt.x += size.x;
				return pt;
			}
			/**
			 * Take a string and start position and count of words to highlight 
			 * and find the end of highlighted string 
			 * @param item the string that is to be considered
			 * @param startPos where the '*' marker was found
			 * @param hcount how many words are to be highlighted
			 * @return the next after last position of the highlighted string
			 */
			private int getHighlightEndPos(String item, int startPos, 
					int hcount) {
				char space = ' ';
				
				//Start searching one character after the hit start.
				int pos = startPos + 1;
				// Each pass ends one word and its space, e.g. "ab cd ef", start 0 and count 2 give
				// 6, highlighting "ab cd ". Too few spaces return the item length.
				for(int i = 0; i < hcount; i++){
					pos = item.indexOf(space, pos);
					if(pos == -1) return item.length();
					if(pos == item.length()) break;
					//Increase by one to step over the extra space
					pos++;
				}
				return pos;
			}
		});
	}
	
	/**
	 * No redraw is triggered; the new count shows on the next paint.
	 */
	public void setHighlightCount(int highlightCount) {
		this.highlightCount = highlightCount;
	}




}
