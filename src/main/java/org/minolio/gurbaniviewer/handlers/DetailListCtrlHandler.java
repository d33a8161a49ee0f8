/*
 * Draws a short dark-red line just left of a DetailListCtrl to mark one row, keeps a chosen row
 * inside a margin of the visible rows, and classifies key events for the caller.
 * initializeEventHandlers must run once so the resize listener can fill numberOfDisplayLines and
 * topOffset, which moveTopIndex reads; both stay zero until the first resize. markCurrentLine and
 * eraseCurrentLineMarker share oldRec, so each new mark first repaints the previous one in the
 * shell background colour. The GC draws on the shell and is disposed with it.
 */
package org.minolio.gurbaniviewer.handlers;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.minolio.gurbaniviewer.widgets.DetailListCtrl;

public class DetailListCtrlHandler {
	private final DetailListCtrl detailListCtrl;
	/**
	 * Count of whole rows that fit in the control, set on resize.
	 */
	private int numberOfDisplayLines;
	/**
	 * Margin in rows kept when scrolling: a quarter of the visible rows, capped at 3.
	 */
	private int topOffset;
	private boolean keyCtrlShift;
	/**
	 * Not a real rectangle: x,y is the start point and width,height the end point of the last
	 * marker line; null until the first mark.
	 */
	private Rectangle oldRec;
	private final Shell dlgShell;
	private GC gc;
	
	public DetailListCtrlHandler(Shell dlgShell, DetailListCtrl detailListCtrl) {
		this.dlgShell = dlgShell;
		this.detailListCtrl = detailListCtrl;
		
		gc = new GC(dlgShell);
		gc.setLineWidth(4);
		// The GC is released with the shell it draws on.
		dlgShell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				gc.dispose();
			}
		});
	}

	public int getTopOffset() {
		return topOffset;
	}

	public void setKeyCtrlShift(boolean keyCtrlShift) {
		this.keyCtrlShift = keyCtrlShift;
	}
	
	public boolean isKeyCtrlShift() {
		return keyCtrlShift;
	}

	public void initializeEventHandlers() {
		detailListCtrl.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle rec = detailListCtrl.getBounds();
				int itemHeight = detailListCtrl.getItemHeight();
				// Example: height 400 and item height 20 give 20 rows, a quarter is 5, and the cap
				// lowers topOffset to 3.
				numberOfDisplayLines = rec.height / itemHeight;
				topOffset = numberOfDisplayLines / 4;
				topOffset = (topOffset > 3) ? 3 : topOffset;
			}
		});
		
		detailListCtrl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Exact comparison, so only Ctrl alone or Shift alone disables highlighting;
				// Ctrl+Shift together falls to the else branch.
				if (e.stateMask == SWT.CTRL || e.stateMask == SWT.SHIFT) {
					setKeyCtrlShift(true);
					detailListCtrl.enableHighlighting(false);
				} else {
					setKeyCtrlShift(false);
					detailListCtrl.enableHighlighting(true);
				}
			}
		});
		
		ScrollBar dtlScroll = detailListCtrl.getVerticalBar();
		dtlScroll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Scrolling moves the rows while the drawn line stays put, so the marker is erased
				// rather than left beside a different row.
				eraseCurrentLineMarker();
			}
		});
	}

	/**
	 * Example with topIndex 10, 20 rows and topOffset 3: lastLineInCtrl is 30, and displayLine 28
	 * gives 31 > 30, so the top becomes 26. With topIndex 50, displayLine 51 sits 1 row down, less
	 * than 2, so the top becomes 51 - 17 = 34. Other lines leave the top unchanged.
	 */
	public void moveTopIndex(int displayLine) {
		int topIndex = detailListCtrl.getTopIndex();
		int lastLineInCtrl = topIndex + numberOfDisplayLines;

		if (displayLine + topOffset > lastLineInCtrl) {
			detailListCtrl.setTopIndex(displayLine - topOffset + 1);
			return;
		}

		if ((displayLine - topIndex) < (topOffset - 1)) {
			detailListCtrl.setTopIndex(displayLine - (numberOfDisplayLines - topOffset));
			return;
		}
	}
	
	public void markCurrentLine(int displayLineIndex) {
		if (detailListCtrl.isDisposed()) {
			return;
		}

		// Clears the earlier marker first, so that only one is shown.
		eraseCurrentLineMarker();
		Rectangle rec = detailListCtrl.getBounds();
		// Vertical middle of the row, measured from the list's top: item height 20, row 12 and top
		// index 10 give 20 * 2 + 10 = 50.
		int h = (detailListCtrl.getItemHeight() * (displayLineIndex - detailListCtrl.getTopIndex())) + (detailListCtrl.getItemHeight() / 2);

		gc.setForeground(dlgShell.getDisplay().getSystemColor(SWT.COLOR_DARK_RED));

		// A horizontal stroke from 12 to 2 pixels left of the list, in its parent's coordinates,
		// stored as start and end points.
		oldRec = new Rectangle(rec.x - 12, rec.y + h, rec.x - 2, rec.y + h);

		gc.drawLine(oldRec.x, oldRec.y, oldRec.width, oldRec.height);
	}

	public boolean isSetStartShabadEvent(KeyEvent e) {
		// Alt plus digit n selects n rows from the current selection: selection 5 with Alt+3
		// selects rows 5 to 7.
		if (e.stateMask == SWT.ALT && e.character >= '1' && e.character <= '9') {
			int start = detailListCtrl.getSelectionIndex();
			int end = start + Character.getNumericValue(e.character) - 1;
			detailListCtrl.setSelection(start, end);
			return true;
		}
		return false;
	}
	
	public boolean isEventPrevShabad(KeyEvent e) {
		if (e.stateMask == SWT.ALT && e.keyCode == SWT.ARROW_LEFT) {
			return true;
		}
		return false;
	}

	public boolean isEventNextShabad(KeyEvent e) {
		if (e.stateMask == SWT.ALT && e.keyCode == SWT.ARROW_RIGHT) {
			return true;
		}
		return false;
	}

	/**
	 * Enter matches whatever modifiers are held.
	 */
	public boolean isDisplayStartShabadEvent(KeyEvent e) {
		if (e.keyCode == SWT.CR) {
			return true;
		}
		return false;
	}
	
	public void eraseCurrentLineMarker() {
		if (detailListCtrl.isDisposed()) {
			return;
		}
		
		// Erasing redraws the same line in the background colour; oldRec is kept, so later
		// erasures repaint the same spot.
		if (oldRec != null) {
			gc.setForeground(dlgShell.getBackground());
			gc.drawLine(oldRec.x, oldRec.y, oldRec.width, oldRec.height);
		}
	}

}
