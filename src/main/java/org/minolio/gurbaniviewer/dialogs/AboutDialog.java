/*
 * A modal About box that shows an image beside version text, then a credits and license block,
 * then an OK button. The constructor tries to load the image, and open() builds the widgets.
 * open() then runs its own nested event loop, so the caller is blocked until the box is closed.
 * After closing, open() releases the image. The OK button ends the loop by disposing the shell
 * that open() stored in a field.
 */
package org.minolio.gurbaniviewer.dialogs;

import java.io.FileInputStream;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Extends the plain SWT Dialog, so this class builds its shell, layout and button itself rather
 * than relying on a framework button bar.
 */
public class AboutDialog extends Dialog {
	private Image image;
	/**
	 * These static values are only read by createDialogArea, which puts them into the version
	 * text.
	 */
	private static String version = "1.62";
	private static String buildID = "20090316";
	/**
	 * Kept as a field so that the OK button's listener can dispose the same shell that open() is
	 * waiting on.
	 */
	private Shell aboutShell;

	/**
	 * The image is read from a path relative to the working directory. Any IOException is
	 * swallowed and leaves image null, so the image area is just left blank.
	 */
	public AboutDialog(Shell parent) {
		// Pass the default styles here
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		setText("About SSGViewer");
		
		try (FileInputStream in = new FileInputStream("b_khanda.gif")) {
			image = new Image(null, in);
		} catch (IOException e) {
		}
	}
	
	/**
	 * Does not return until the box is closed.
	 */
	public void open() {
		aboutShell = new Shell(getParent(), getStyle());
		aboutShell.setText(getText());
		createContents(aboutShell);
		aboutShell.pack();
		aboutShell.open();
		// Get the parent Display
		Display display = getParent().getDisplay();

		// Dispatch and read messages until the shell is closed
		while (!aboutShell.isDisposed()) {
			// This nested loop keeps the application responsive while the modal box is up.
			if (!display.readAndDispatch())
				display.sleep();
		}
		// The picture is released once the box is closed.
		if (image != null)
			image.dispose();
	}

	protected void createContents(Composite parent) {
		// A single column stacks three things vertically: the top area, the styled text and the
		// button. The outer margins are 10 pixels and there is no spacing between rows.
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.marginTop = 10;
		layout.marginBottom = 10;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		parent.setLayout(layout);
		
		createDialogArea(parent);
		
		createButtonsForButtonBar(parent);
	}

	/**
	 * Returns the parent it was given rather than the new composite, and createContents ignores
	 * the value.
	 */
	private Control createDialogArea(Composite parent) {
		Composite topComposite = new Composite(parent, SWT.NONE);
		GridLayout tc_layout = new GridLayout(2, false);
		tc_layout.marginHeight = 0;
		tc_layout.marginWidth = 0;
		tc_layout.marginLeft = 0;
		tc_layout.marginRight = 0;
		tc_layout.marginTop = 0;
		tc_layout.marginBottom = 0;
		tc_layout.verticalSpacing = 0;
		tc_layout.horizontalSpacing = 0;
		topComposite.setLayout(tc_layout);
		GridData tpData = new GridData(GridData.FILL, GridData.FILL, true, true);
		topComposite.setLayoutData(tpData);
		Color bkColor = parent.getBackground();
		
		Composite imageCtrl = new Composite(topComposite, SWT.NONE);
		GridData iData = new GridData(GridData.BEGINNING, GridData.FILL, false, true);
		// The width hint keeps a 100-pixel column for the image even when no image was loaded.
		iData.widthHint = 100;
		imageCtrl.setLayoutData(iData);
		imageCtrl.setBackgroundImage(image);
		
		Text copyrightCtrl = new Text(topComposite, SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
		GridData cpData = new GridData(GridData.FILL, GridData.FILL, true, true);
		copyrightCtrl.setLayoutData(cpData);
		String cpInfo = "SSGViewer Application\n\n";
		cpInfo += "Version: " + version + '\n';
		cpInfo += "BuildID: " + buildID + '\n' + '\n' + '\n';
		copyrightCtrl.setText(cpInfo);
		copyrightCtrl.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		// This control is created on the parent, not on topComposite, so it takes the next row of
		// the one-column layout below the image and version text.
		StyledText textCtrl = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY);
		GridData tcData = new GridData(GridData.FILL, GridData.FILL, true, true);
		textCtrl.setLayoutData(tcData);
		textCtrl.setBackground(bkColor);
		textCtrl.setText("\nOriginal Contributors: \n\t\tJane Doe\n\t\tJohn Roe\n\n");
		String detailInfo = "Copyright (c) 2007-2009 John Roe.  All rights reserved.\n\n";
		detailInfo += "This program is free software.  You may redistribute and/or modify it under the terms of the GNU General Public License \n";
		detailInfo += "which accompanies this distribution, and is available at http://www.gnu.org/licenses/gpl.html\n\n";
	  detailInfo += "Bugs?  Please report to bugs@viewer.example\n";
    detailInfo += "Latest version available at http://www.viewer.example/\n\n";
    textCtrl.append(detailInfo);
		
		return parent;
	}
	private void createButtonsForButtonBar(Composite parent) {
	  final Button okButton = new Button(parent, SWT.PUSH);
	  okButton.setText("OK");
    // END on both axes puts the button in the bottom-right corner. It does not grab space, so it
    // stays at the 100-pixel hint width.
    GridData gd = new GridData(GridData.END, GridData.END, false, false);
    gd.widthHint = 100;
    okButton.setLayoutData(gd);
    // Initial focus goes to OK, so the box can be dismissed from the keyboard.
    okButton.setFocus();
	  
    okButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Disposing the shell ends the loop in open(), which then disposes the image.
        aboutShell.dispose();
      }
    });	  
	}
}
