/*
 * Drives the projector window through its context menu and the native colour and font choosers,
 * then checks that settings.ini records the choices on exit. Keystrokes for modal dialogs are
 * queued with timers before the call that opens the dialog, because that call does not return
 * until the dialog is closed. Results are written into one-element arrays from inside the
 * callbacks, since a lambda can only capture effectively final variables, and are asserted once
 * the outer call returns.
 */
package org.minolio.gurbaniviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.minolio.gurbaniviewer.widgets.DetailListCtrl;
import org.minolio.gurbaniviewer.widgets.SearchListCtrl;

/** Projector settings: the context menu, F10, the disable switch, and settings.ini on exit. */
public class ProjectorTest {

	@Test
	public void panelColorChangesAtOnceIsSavedOnExitAndDisabledProjectorIsNotUpdated() throws Exception {
		// The first result of "k s" is opened, so the detail list holds a page whose lines can be
		// shown on the projector.
		Gui gui = new Gui(SearchDialogTest.threePages().getPath());
		final Text entry = Gui.all(gui.shell, Text.class).get(0);
		entry.setText("k s");
		Gui.defaultSelect(entry);
		SearchListCtrl results = gui.get(SearchListCtrl.class);
		results.setSelection(0);
		Gui.defaultSelect(results);
		final DetailListCtrl detail = gui.get(DetailListCtrl.class);

		final RGB[] colors = new RGB[2];
		final FontData[] font = new FontData[1];
		final boolean[] focusBack = { false };
		final boolean[] drawn = { false };
		// Queued before the line at 297 is shown; the asserts after 298 depend on this callback
		// having run by the time select returns.
		Gui.display.timerExec(1000, () -> {
			Shell projector = Gui.projector();
			// Panels come in tree order, spacer first, so index 1 is the Gurmukhi panel.
			StyledText punjabi = Gui.all(projector, StyledText.class).get(1);
			colors[0] = punjabi.getForeground().getRGB();
			Rectangle b = punjabi.getBounds();
			Event click = new Event();
			// A right-button MouseDown at the centre of the Punjabi panel, sent to the projector
			// shell.
			click.button = 3;
			click.x = b.x + b.width / 2;
			click.y = b.y + b.height / 2;
			projector.notifyListeners(SWT.MouseDown, click);
			// the colour chooser: step to the next swatch, take it, and Select
			Gui.typeLater(2500, SWT.ARROW_RIGHT, SWT.CR);
			Gui.display.timerExec(3500, () -> Gui.press(SWT.ALT, 's'));
			// Menu item 2 opens the colour chooser. The panel's foreground is read after it
			// returns, to prove the change is applied at once.
			projector.getMenu().getItem(2).notifyListeners(SWT.Selection, new Event());
			colors[1] = punjabi.getForeground().getRGB();
			drawn[0] = shows(punjabi, colors[1]);
			// the font chooser: find a serif font, take the first, and Select
			Gui.display.timerExec(2500, () -> "serif".chars().forEach(c -> Gui.press(0, (char) c)));
			Gui.typeLater(3000, SWT.ARROW_DOWN);
			Gui.display.timerExec(3500, () -> Gui.press(SWT.ALT, 's'));
			projector.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
			font[0] = punjabi.getFont().getFontData()[0];
			// Focus is moved elsewhere first, so the check that follows shows that F10 puts it
			// back on the detail list.
			entry.setFocus();
			Gui.key(projector, SWT.KeyUp, SWT.F10, '\0', 0);
			focusBack[0] = detail.isFocusControl();
			// Closes the projector so this callback leaves no window behind.
			projector.dispose();
		});
		detail.setSelection(1);
		Gui.select(detail);
		assertNotEquals(colors[0], colors[1]);
		assertTrue("the line is drawn again in the new colour", drawn[0]);
		assertTrue(focusBack[0]);

		// After this, showing a line must not open a projector.
		Gui.select(gui.menu("&Disable Projector Window"));
		final boolean[] reopened = { false };
		Runnable closeIfOpen = () -> {
			reopened[0] = Gui.projector() != null;
			if (reopened[0]) {
				Gui.projector().dispose();
			}
		};
		Gui.display.timerExec(2000, closeIfOpen);
		detail.setSelection(2);
		Gui.select(detail);
		// A negative delay cancels the pending run, so it cannot fire later and hide a projector
		// that was never opened.
		Gui.display.timerExec(-1, closeIfOpen);
		assertFalse(reopened[0]);

		gui.exit();
		List<String> saved = Files.readAllLines(new File("settings.ini").toPath());
		List<String> backup = Files.readAllLines(new File("settings.bak").toPath());
		// Exit keeps a copy in settings.bak. Both files must have the same number of lines, and
		// every line starting with "//" must be unchanged.
		assertEquals(backup.size(), saved.size());
		for (int i = 0; i < saved.size(); i++) {
			if (saved.get(i).startsWith("//")) {
				assertEquals(backup.get(i), saved.get(i));
			}
		}
		// Index 5 (the sixth line) holds the font as name:height:style, and index 9 holds the
		// colour as red:green:blue.
		assertEquals(font[0].getName() + ":" + font[0].getHeight() + ":" + font[0].getStyle(), saved.get(5));
		RGB c = colors[1];
		assertEquals(c.red + ":" + c.green + ":" + c.blue, saved.get(9));
	}

	/** Reads the middle half of the panel back from the screen and looks for the colour. */
	static boolean shows(StyledText panel, RGB color) {
		// Keeps dispatching events for 500 ms so the repaint reaches the screen before it is
		// copied.
		for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;) {
			Gui.flush();
		}
		Rectangle b = panel.getBounds();
		// Copies a strip half the panel's width, starting a quarter of the way in; a
		// 400-pixel-wide panel gives x from 100 to 300.
		Point at = panel.toDisplay(b.width / 4, 0);
		Image image = new Image(Gui.display, b.width / 2, b.height);
		GC gc = new GC(Gui.display);
		// A GC on the Display copies real screen pixels into the image.
		gc.copyArea(image, at.x, at.y);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		for (int y = 0; y < data.height; y++) {
			for (int x = 0; x < data.width; x++) {
				// Only an exact RGB match counts.
				if (data.palette.getRGB(data.getPixel(x, y)).equals(color)) {
					return true;
				}
			}
		}
		return false;
	}
}
