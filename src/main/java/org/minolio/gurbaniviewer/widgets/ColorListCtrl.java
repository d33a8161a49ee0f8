package org.minolio.gurbaniviewer.widgets;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.ScrollBar;
import org.minolio.gurbaniviewer.model.AnnotatedLineRecord;
import org.minolio.gurbaniviewer.model.LineRecord;

/**
 * A list control showing LineRecords. Subclasses paint highlighting
 * over the items. LineRecord stores information from the file and is
 * not aware of the user selection of the language.
 */
public class ColorListCtrl extends List {
	
	
	/**
	 * Text offset used by subclasses when painting over items.
	 */
	static final int INSET_X = 2;
	static final int INSET_Y = 0;
	//Indicates if syntax color and other appearance properties to be shown.
	protected boolean enableHighlight = true;

	protected int horizontalBarPostion = 0;

	
	/**
	 * init and addPaintListener are overridden by subclasses and run here, before subclass field
	 * initializers. A field set in init must have no initializer, or it is overwritten.
	 */
	public ColorListCtrl (Composite parent, int style) {
		super(parent, style);
		init();
		selectionListener();
		addPaintListener();
		addKeyListener();
		addScrollListeners();
	}

	private void addKeyListener() {
		
		addKeyListener(new KeyAdapter() {  
			public void keyPressed(KeyEvent e) {  
				if (e.keyCode == SWT.F12) {  
					toggleHighlighting();  
				}  
			}  
		});
	}

	protected void init() {}

	/**
	 * SWT rejects subclasses of its widgets unless this check is overridden.
	 */
	protected void checkSubclass () {}

	private void selectionListener() {
		/*
		 * Add a selection listener to repaint the control when an entry is 
		 * selected. This is required because the paint routines highlights 
		 * the selected row.
		 */
		addSelectionListener(new SelectionListener (){
			public void widgetDefaultSelected(SelectionEvent e) {
				redraw();
			}
			public void widgetSelected(SelectionEvent e) {
				redraw();
			}
		});
	}
	
	private void addScrollListeners() {
		final ScrollBar hBar = getHorizontalBar();
		hBar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Subclasses skip custom painting while scrolled right; redrawing at 0 restores it
				// when scrolled back to the left.
				horizontalBarPostion = hBar.getSelection();
				if(horizontalBarPostion == 0){
					redraw();
				}
			}
		});
	}

	protected void addPaintListener() { }

	/**
	 * Either enable or disable text highlighting
	 */
	public void toggleHighlighting() {
		enableHighlight = !enableHighlight ;
		redraw();
	}

	/**
	 * Either enable or disable text highlighting
	 */
	public void enableHighlighting(boolean value) {
		enableHighlight = value;
		redraw();
	}

	public void addRecords(java.util.List<LineRecord> detailList, 
			boolean displayEnglish){
		// The list is replaced, not extended.
		this.removeAll();
		Iterator<LineRecord> iter = detailList.iterator();
		while(iter.hasNext()){
			LineRecord rec = iter.next();
			
			String displayStr = null;
			//Use the label of annotated records if it is set
			if(rec instanceof AnnotatedLineRecord){
				displayStr = ((AnnotatedLineRecord)rec).getLabel();
			}
			// A null label falls back to the text of the chosen language.
			if(displayStr==null) {
				if(displayEnglish){
					displayStr = rec.getEnglish();
				}else{
					displayStr = rec.getPunjabi();
				}
			}
			this.add(displayStr);			
		}
	}
}
