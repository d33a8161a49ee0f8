package org.minolio.gurbaniviewer.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * A list control that highlights a range of rows and the selected row.
 */
public class DetailListCtrl extends ColorListCtrl {
	
	
	private Color shabadStartColor;
	private Color currentLineColor;

	private int highlighRowCount = 0;
	private int highlightItemOffset = 0;

	
	public DetailListCtrl (Composite parent, int style) {
		super(parent, style);
	}
	
	@Override
	protected void init() {
		// System colors belong to the Display and are not disposed here.
		shabadStartColor = getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_CYAN);
		currentLineColor = getShell().getDisplay().getSystemColor(SWT.COLOR_BLUE);
		
	}

	@Override
	protected void addPaintListener() {
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				// Custom text is drawn at a fixed x, so nothing is painted while the list is
				// scrolled horizontally.
				if(!enableHighlight || horizontalBarPostion >0) return;
				
				GC gc = event.gc;
				//Draw the strings with highlighting
				String[] items = getItems();
				if(highlighRowCount > 0){
					// Items are indexed directly, so start plus count must stay within the item
					// count.
					for(int i = 0; i < highlighRowCount; i++){
						int index = highlightItemOffset + i;
						drawString(gc, items[index], index, shabadStartColor);
					}
				}
				// The selected row is drawn last so it covers the highlighted range.
				int selIndex = getSelectionIndex();
				if(selIndex >= 0)
					drawString(gc, items[selIndex], selIndex, currentLineColor);
			}
			
			/**
			 * The method draw the next line of the file's contents
			 * @param gc The graphics instance of the control
			 * @param str - the string to be drawn
			 * @param index - index into the control that is needed to determine
			 * whether a line will be visible or not.
			 * @param color - the color of the text drawn
			 */
			private void drawString(GC gc, String str, int index, Color color){
				Rectangle rec = getClientArea();
				Point pt = new Point(INSET_X, INSET_Y);
				// The row's y is relative to the top visible row, e.g. item height 20, index 12
				// and top index 10 give y 40.
				pt.y = getItemHeight() * (index - getTopIndex());
				if(pt.y < getClientArea().y + getClientArea().height){
					gc.setForeground(color);
					// Filling with the background color clears the natively drawn row before
					// drawing it again.
					gc.fillRectangle(0, pt.y, rec.width, getItemHeight());
					gc.drawString(str, pt.x, pt.y);
				}
			}
		});
	}
	
	/**
	 * A negative index leaves the list where it is. The GTK list would take it and report it back
	 * from getTopIndex, which the marker and the highlighting count rows from.
	 */
	@Override
	public void setTopIndex(int index) {
		if (index >= 0) {
			super.setTopIndex(index);
		}
	}

	/**
	 * @param start starting line to highlight
	 * @param count number of lines to highlight
	 */
	public void setHighlightRows(int start, int count){
		highlightItemOffset = start;
		highlighRowCount = count;
		redraw();
	}




}
