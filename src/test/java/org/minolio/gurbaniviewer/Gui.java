package org.minolio.gurbaniviewer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.minolio.gurbaniviewer.dialogs.SearchDialog;
import org.minolio.utils.SettingsManager;

/**
 * Test helper: builds the main window as AppLauncher does, on one Display shared by all tests,
 * finds its widgets and fires their listeners.
 */
public class Gui {
	public static final Display display = tracking();
	public final Shell shell;
	public final SearchDialog dlg;

	public Gui(String dataFile) throws BackingStoreException {
		// every test starts from the default entry language, display language and projector switch
		Preferences.userRoot().node(SearchDialog.PREF_PATH).clear();
		shell = new Shell(display);
		SettingsManager.init(shell);
		dlg = new SearchDialog();
		dlg.create(shell);
		shell.setText(SettingsManager.APP_TITLE);
		if (dataFile != null) {
			dlg.loadModel(dataFile);
		}
		shell.open();
		flush();
	}

	/** Closes the window through File > Exit and runs AppLauncher's shutdown steps. */
	public void exit() {
		if (!shell.isDisposed()) {
			select(menu("&Exit"));
		}
		SettingsManager.getObject().saveSettings();
		dlg.dispose();
		flush();
	}

	// A display that tracks its resources, so that tests can count those left undisposed.
	private static Display tracking() {
		DeviceData data = new DeviceData();
		data.tracking = true;
		return new Display(data);
	}

	public static long undisposed(Class<?> type) {
		return java.util.Arrays.stream(display.getDeviceData().objects).filter(type::isInstance).count();
	}

	public static void flush() {
		while (display.readAndDispatch()) {
		}
	}

	public static <T extends Widget> List<T> all(Composite root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control c : root.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite) {
				found.addAll(all((Composite) c, type));
			}
		}
		return found;
	}

	public <T extends Widget> T get(Class<T> type) {
		return all(shell, type).get(0);
	}

	public Button button(String text) {
		for (Button b : all(shell, Button.class)) {
			if (b.getText().equals(text)) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** A menu bar item whose text starts with the given text, at any depth. */
	public MenuItem menu(String text) {
		MenuItem item = find(shell.getMenuBar(), text);
		if (item == null) {
			throw new AssertionError("no menu item " + text);
		}
		return item;
	}

	static MenuItem find(Menu menu, String text) {
		for (MenuItem item : menu.getItems()) {
			if (item.getText().startsWith(text)) {
				return item;
			}
			if (item.getMenu() != null) {
				MenuItem sub = find(item.getMenu(), text);
				if (sub != null) {
					return sub;
				}
			}
		}
		return null;
	}

	public static void select(Widget w) {
		w.notifyListeners(SWT.Selection, new Event());
		flush();
	}

	public static void defaultSelect(Widget w) {
		w.notifyListeners(SWT.DefaultSelection, new Event());
		flush();
	}

	public static void key(Widget w, int type, int keyCode, char character, int stateMask) {
		Event e = new Event();
		e.keyCode = keyCode;
		e.character = character;
		e.stateMask = stateMask;
		w.notifyListeners(type, e);
		flush();
	}

	/** Presses keys in whatever native window has the focus once the time has passed. */
	public static void typeLater(int millis, final int... keyCodes) {
		display.timerExec(millis, () -> {
			for (int k : keyCodes) {
				post(SWT.KeyDown, k, '\0');
				post(SWT.KeyUp, k, '\0');
			}
		});
	}

	/** Answers a native file dialog: Ctrl+L opens the location entry, Ctrl+A selects the name. */
	public static void answerFileDialog(final String path, final char ctrlKey) {
		display.timerExec(2000, () -> press(SWT.CTRL, ctrlKey));
		display.timerExec(3000, () -> {
			for (char c : path.toCharArray()) {
				boolean shift = Character.isUpperCase(c) || "~!@#$%^&*()_+{}|:\"<>?".indexOf(c) >= 0;
				press(shift ? SWT.SHIFT : 0, c);
			}
		});
		typeLater(3500, SWT.CR);
	}

	/** Presses a character with a modifier key held, or with none. */
	public static void press(int modifier, char c) {
		if (modifier != 0) {
			post(SWT.KeyDown, modifier, '\0');
		}
		post(SWT.KeyDown, 0, c);
		post(SWT.KeyUp, 0, c);
		if (modifier != 0) {
			post(SWT.KeyUp, modifier, '\0');
		}
	}

	private static void post(int type, int keyCode, char character) {
		Event e = new Event();
		e.type = type;
		e.keyCode = keyCode;
		e.character = character;
		display.post(e);
	}

	/** The projector window, or null while none is open. */
	public static Shell projector() {
		for (Shell s : display.getShells()) {
			if (s.getText().startsWith("Projector - ")) {
				return s;
			}
		}
		return null;
	}

	/** The texts of the projector's spacer and three panels. */
	public static String[] panelTexts() {
		List<StyledText> panels = all(projector(), StyledText.class);
		String[] texts = new String[panels.size()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = panels.get(i).getText();
		}
		return texts;
	}

	/** Writes a data file of the given pages, each a list of records "gurmukhi|roman|meaning". */
	public static File dataFile(String name, String[]... pages) throws IOException {
		File file = new File(name);
		Writer out = new FileWriter(file);
		out.write("header line\n" + "***END OF HEADER***\n");
		for (int p = 0; p < pages.length; p++) {
			out.write("pMnw " + (p + 1) + "\n");
			for (String rec : pages[p]) {
				out.write(rec.replace('|', '\n') + "\n\n");
			}
		}
		out.close();
		return file;
	}
}
