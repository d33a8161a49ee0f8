/*
 * Starts the SWT application: it creates the display and main shell, initializes the settings
 * against that shell, and builds the search dialog inside it. If a first argument is given, it
 * loads that argument as a model. It then runs the event loop until the shell closes.
 */
package org.minolio.gurbaniviewer;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.minolio.gurbaniviewer.dialogs.SearchDialog;
import org.minolio.utils.SettingsManager;

public class AppLauncher {
  private static SearchDialog dlg;
	
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		SettingsManager.init(shell);
		dlg = new SearchDialog();
    dlg.create(shell);
    shell.setText(SettingsManager.APP_TITLE);
    if (args.length > 0) {
      dlg.loadModel(args[0]);
    }
    shell.open();
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch())
        display.sleep();
    }
    //Shutdown tasks
    SettingsManager.getObject().saveSettings();
    SettingsManager.getObject().dispose();
    dlg.dispose();
    display.dispose();
	}
}
