/*
 * Drives the main window through its real widgets and menus. Each test builds a fresh Gui, usually
 * on the three-page file from threePages or on the example file, and @After exits it so settings
 * are saved and the dialog is disposed. Helpers find widgets by their place in tree order: the
 * first Text is the search entry, the second is the go-to-page field, and the last Label is the
 * status line. Native dialogs are answered with timed keystrokes queued before the menu that opens
 * them.
 */
package org.minolio.gurbaniviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;
import org.minolio.gurbaniviewer.widgets.ColorListCtrl;
import org.minolio.gurbaniviewer.widgets.DetailListCtrl;
import org.minolio.gurbaniviewer.widgets.SearchListCtrl;

/** What the main window does, driven through its own widgets. */
public class SearchDialogTest {
	/**
	 * Resolved against the working directory the tests run in.
	 */
	private static final String EXAMPLE = "../../example.txt";
	private Gui gui;

	@After
	public void close() {
		// A test that already exits on its own sets gui to null, so exit is not run twice.
		if (gui != null) {
			gui.exit();
		}
	}

	/**
	 * Page 1 holds records 0 and 1, page 2 holds records 2 and 3, and page 3 holds record 4. "k s"
	 * matches record 0 (kar sevaa) and record 2 (ko sunai).
	 */
	static File threePages() throws Exception {
		return Gui.dataFile("three.txt",
				new String[] { "kr syvw ]|kar sevaa|Do service.", "sdw nwm ]|sadaa naam|Ever the Name." },
				new String[] { "ko sunY ]|ko sunai|Whoever listens.", "jl Ql ]|jal thal|Water and land." },
				new String[] { "rwiq idnsu ]|raat dinas|Night and day." });
	}

	/**
	 * Unless projector is true, the projector is disabled, so showing a line opens no extra
	 * window.
	 */
	private Gui open(String file, boolean projector) throws Exception {
		gui = new Gui(file);
		if (!projector) {
			Gui.select(gui.menu("&Disable Projector Window"));
		}
		return gui;
	}

	private Text entry() {
		return Gui.all(gui.shell, Text.class).get(0);
	}

	private String status() {
		java.util.List<Label> labels = Gui.all(gui.shell, Label.class);
		return labels.get(labels.size() - 1).getText();
	}

	private String info() {
		return gui.get(StyledText.class).getText();
	}

	private SearchListCtrl results() {
		return gui.get(SearchListCtrl.class);
	}

	private DetailListCtrl detail() {
		return gui.get(DetailListCtrl.class);
	}

	// the bookmark list, or with 1 the bani list
	private ColorListCtrl plainList(int n) {
		int i = 0;
		for (ColorListCtrl list : Gui.all(gui.shell, ColorListCtrl.class)) {
			// The exact-class test leaves out subclasses, and i only counts exact ColorListCtrl
			// lists, so n=1 returns the second one.
			if (list.getClass() == ColorListCtrl.class && i++ == n) {
				return list;
			}
		}
		throw new AssertionError();
	}

	private void search(String text) {
		entry().setText(text);
		Gui.defaultSelect(entry());
	}

	private void gotoPage(String page) {
		Text gotoField = Gui.all(gui.shell, Text.class).get(1);
		gotoField.setText(page);
		Gui.defaultSelect(gotoField);
	}

	/**
	 * Default selection opens a search result; a plain selection on the detail list shows one
	 * line.
	 */
	private void openResult(int row) {
		results().setSelection(row);
		Gui.defaultSelect(results());
	}

	private void showLine(int row) {
		detail().setSelection(row);
		Gui.select(detail());
	}

	@Test
	public void startDisablesSearchUntilAFileIsLoaded() throws Exception {
		gui = new Gui(null);
		assertEquals("Riverbend Prayer Hall", gui.shell.getText());
		assertFalse(entry().isEnabled());
		assertEquals("Load file before proceeding", entry().getText());
		// Before any load, the entry and the status line both carry the same prompt.
		assertEquals("Load file before proceeding", status());

		// with no file, these controls do nothing and leave the window open
		Gui.select(gui.button("Set Shabad Start"));
		Gui.select(gui.button("Display Shabad Start"));
		Gui.select(gui.button("Add BookMark"));
		Gui.select(gui.menu("&Previous"));
		Gui.select(gui.menu("&Next"));
		for (MenuItem item : detail().getMenu().getItems()) {
			Gui.select(item);
		}
		assertFalse(gui.shell.isDisposed());
	}

	@Test
	public void loadFileFromTheMenuEnablesTheWindow() throws Exception {
		threePages();
		gui = new Gui(null);
		// Queues Ctrl+L at 2000 ms, the path at 3000 ms and Enter at 3500 ms, while the file
		// dialog opened on the next line blocks.
		Gui.answerFileDialog(new File("three.txt").getAbsolutePath(), 'l');
		Gui.select(gui.menu("&Load File"));
		assertEquals("three.txt - Riverbend Prayer Hall", gui.shell.getText());
		assertTrue(entry().isEnabled());
		search("j t");
		assertArrayEquals(new String[] { "*jl Ql ]" }, results().getItems());
	}

	@Test
	public void fileWithoutHeaderMarkerGivesAnErrorBox() throws Exception {
		File bad = new File("bad.txt");
		Files.write(bad.toPath(), "no marker here\n".getBytes());
		gui = new Gui(null);
		final boolean[] boxShown = { false };
		// The flag can only be set while loadModel is still running, in the error box that Enter
		// at 2000 ms then closes.
		Gui.display.timerExec(1500, () -> boxShown[0] = true);
		Gui.typeLater(2000, SWT.CR);
		assertFalse(gui.dlg.loadModel(bad.getPath()));
		assertTrue(boxShown[0]);
	}

	@Test
	public void searchListsTaggedMatchesAndF7SwapsThePattern() throws Exception {
		open(threePages().getPath(), true);
		search("k s");
		assertArrayEquals(new String[] { "*kr syvw ]", "*ko sunY ]" }, results().getItems());

		search("zzz");
		// With no match, the list holds a single notice row.
		assertArrayEquals(new String[] { "**** koeI rYkf nhI imilAw ******" }, results().getItems());

		// "First Letters From Anywhere" becomes "From Start": "s n" is at the start of no line
		entry().setText("s n");
		Gui.key(entry(), SWT.KeyDown, SWT.F7, '\0', 0);
		// F7 moved the pattern combo to index 2; "s n" finds only sdw nwm, whose words start with
		// s and n.
		assertEquals(2, gui.get(Combo.class).getSelectionIndex());
		assertArrayEquals(new String[] { "*sdw nwm ]" }, results().getItems());
	}

	@Test
	public void highlightedHitsAreDrawnOnTheirOwnRows() throws Exception {
		open(EXAMPLE, false);
		search("k");
		SearchListCtrl list = results();
		int rows = list.getItemCount();
		int height = list.getItemHeight();
		// The list paints itself into an off-screen image tall enough for every row, using a GC
		// passed in a synthetic Paint event.
		Image image = new Image(Gui.display, list.getClientArea().width, rows * height);
		Event paint = new Event();
		paint.gc = new GC(image);
		paint.gc.fillRectangle(image.getBounds());
		paint.gc.setFont(list.getFont());
		list.notifyListeners(SWT.Paint, paint);
		paint.gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		// the last row's hit is painted in blue within that row
		boolean blue = false;
		// Only the last row's band is scanned: with height 20 and 8 rows, y runs from 140 to 159.
		for (int y = (rows - 1) * height; y < rows * height; y++) {
			for (int x = 0; x < data.width; x++) {
				RGB rgb = data.palette.getRGB(data.getPixel(x, y));
				blue |= rgb.blue > 200 && rgb.red < 100 && rgb.green < 100;
			}
		}
		assertTrue(rows + " rows", rows > 5 && blue);
	}

	@Test
	public void entrySwitchSearchesGurmukhiAndAnEmptyEntryDoesNothing() throws Exception {
		open(threePages().getPath(), true);
		search("j Q");
		assertEquals(1, results().getItemCount());
		// Pressing English switches the entry to Gurmukhi; gui.button throws unless the button is
		// now labelled pMjwbI.
		Gui.select(gui.button("English"));
		gui.button("pMjwbI");
		search("j Q");
		assertArrayEquals(new String[] { "*jl Ql ]" }, results().getItems());
		// An empty entry runs no search, so the previous results remain.
		search("");
		assertArrayEquals(new String[] { "*jl Ql ]" }, results().getItems());
	}

	@Test
	public void openingAResultShowsItsPage() throws Exception {
		open(threePages().getPath(), true);
		search("k s");
		openResult(1);
		assertEquals(6, detail().getItemCount());
		assertEquals(2, detail().getSelectionIndex());
		assertEquals("Page: 2\tLine: 3", status());
	}

	@Test
	public void showingALineFillsStatusPanelTooltipAndProjector() throws Exception {
		open(threePages().getPath(), true);
		Gui.select(gui.menu("English"));
		search("k s");
		openResult(0);
		final String[][] panels = new String[1][];
		// Reads the panels once the projector is open, then closes it so that showLine can return.
		Gui.display.timerExec(1000, () -> {
			panels[0] = Gui.panelTexts();
			Gui.projector().close();
		});
		showLine(3);
		assertEquals("Page: 2\tLine: 4", status());
		assertEquals("Water and land.", info());
		assertEquals("jal thal", detail().getToolTipText());
		// Spacer, Gurmukhi, romanised text and meaning, in that order.
		assertArrayEquals(new String[] { "", "jl Ql ]", "jal thal", "Water and land." }, panels[0]);
	}

	@Test
	public void nearingEitherEndOfTheListLoadsTheNextOrPreviousPage() throws Exception {
		// Record i sits on page i/10+1, so page 11 starts at record 100.
		String[][] pages = new String[30][10];
		for (int i = 0; i < 300; i++) {
			pages[i / 10][i % 10] = "p" + i + " ]|r" + i + "|m" + i;
		}
		open(Gui.dataFile("long.txt", pages).getPath(), false);
		Gui.select(gui.menu("&Punjabi"));
		gotoPage("11");
		// The list starts 20 records before page 11, at r80, with the selection at index 20; the
		// top index of 17 keeps it three rows down.
		assertEquals("r80", detail().getItem(0));
		// the selected row stays three rows below the top
		assertEquals(17, detail().getTopIndex());

		showLine(185);
		assertEquals("r245", detail().getItem(0));
		assertEquals("r265", detail().getItem(detail().getSelectionIndex()));
		assertEquals("Page: 27\tLine: 266", status());

		// Row 5 of that list is record 250. Going near the top reloads from r170, 80 records
		// earlier.
		showLine(5);
		assertEquals("r170", detail().getItem(0));
		assertEquals("r250", detail().getItem(detail().getSelectionIndex()));
		assertEquals("m250", info());
		assertEquals("Page: 26\tLine: 251", status());
	}

	@Test
	public void gotoPageSelectsItsFirstLine() throws Exception {
		open(threePages().getPath(), true);
		gotoPage("3");
		// Page 3 starts at record 4, which is detail row 4 because the list begins at record 0.
		assertEquals(4, detail().getSelectionIndex());
		assertEquals("rwiq idnsu ]", detail().getItem(4));
		assertEquals("Page: 3\tLine: 5", status());
	}

	@Test
	public void bookmarksAreSavedLoadedAndOpened() throws Exception {
		open(threePages().getPath(), false);
		search("k s");
		results().setSelection(1);
		// Bookmarks the selected search result (with its asterisk tag); context item 0 then
		// bookmarks the line being shown, which has no tag.
		Gui.select(gui.button("Add BookMark"));
		openResult(0);
		showLine(3);
		Gui.select(detail().getMenu().getItem(0));
		assertArrayEquals(new String[] { "*ko sunY ]", "jl Ql ]" }, plainList(0).getItems());

		File marks = new File("marks.bmk").getAbsoluteFile();
		// Deleted first so the save dialog cannot ask about overwriting.
		marks.delete();
		// Ctrl+A selects the name field, so the typed path replaces it.
		Gui.answerFileDialog(marks.getPath(), 'a');
		Gui.select(gui.menu("&Save BookMarks"));
		assertEquals("three.txt", Files.readAllLines(marks.toPath()).get(0));

		Gui.select(gui.menu("Clea&r"));
		Gui.answerFileDialog(marks.getPath(), 'l');
		Gui.select(gui.menu("Load &BookMarks"));
		// Loading bookmarks switches to tab 1.
		assertEquals(1, gui.get(CTabFolder.class).getSelectionIndex());
		assertArrayEquals(new String[] { "*ko sunY ]", "jl Ql ]" }, plainList(0).getItems());
		plainList(0).setSelection(1);
		Gui.defaultSelect(plainList(0));
		assertEquals(3, detail().getSelectionIndex());
		assertEquals("Page: 2\tLine: 4", status());
	}

	@Test
	public void removeBookmarkByButtonOnlyOnTheBookmarkTabAndByDelete() throws Exception {
		open(threePages().getPath(), false);
		search("k s");
		results().setSelection(0);
		Gui.select(gui.button("Add BookMark"));
		results().setSelection(1);
		Gui.select(gui.button("Add BookMark"));
		Gui.select(gui.button("Add BookMark"));
		plainList(0).setSelection(0);
		// Delete on a bookmark list does nothing unless that tab is selected, so the duplicate
		// third entry remains.
		Gui.key(plainList(0), SWT.KeyUp, SWT.DEL, '\0', 0);
		assertEquals(3, plainList(0).getItemCount());

		CTabFolder tabs = gui.get(CTabFolder.class);
		tabs.setSelection(1);
		Gui.select(tabs);
		plainList(0).setSelection(1);
		Gui.select(gui.button("Remove BookMark"));
		assertArrayEquals(new String[] { "*kr syvw ]", "*ko sunY ]" }, plainList(0).getItems());
		// Once index 1 is removed, the selection falls back to index 0, so the next Delete removes
		// that entry.
		assertEquals(0, plainList(0).getSelectionIndex());
		Gui.key(plainList(0), SWT.KeyUp, SWT.DEL, '\0', 0);
		assertArrayEquals(new String[] { "*ko sunY ]" }, plainList(0).getItems());
	}

	@Test
	public void baniTabOpensABaniAndAnandSahibShortSetsItsMode() throws Exception {
		open(EXAMPLE, false);
		assertArrayEquals(new String[] { "Morning Prayer", "Anand Sahib (Short)", "Evening Prayer" },
				plainList(1).getItems());
		plainList(1).setSelection(2);
		Gui.defaultSelect(plainList(1));
		// Opening any bani other than the short Anand Sahib leaves the mode off, and opening a
		// search result turns it off again.
		assertFalse(gui.dlg.isAnandSahibMode);
		assertEquals("Page: 3\tLine: 17", status());

		plainList(1).setSelection(1);
		Gui.defaultSelect(plainList(1));
		assertTrue(gui.dlg.isAnandSahibMode);
		assertEquals(8, detail().getSelectionIndex());
		search("k s");
		openResult(0);
		assertFalse(gui.dlg.isAnandSahibMode);
	}

	@Test
	public void shabadStartLinesAreShownInTurn() throws Exception {
		open(EXAMPLE, false);
		gotoPage("1");
		// Set Shabad Start with no line selected must change nothing.
		detail().deselectAll();
		Gui.select(gui.button("Set Shabad Start"));
		detail().setSelection(2);
		// Alt+3 on row 2 extends the selection to three rows, 2 to 4.
		Gui.key(detail(), SWT.KeyUp, '3', '3', SWT.ALT);
		assertArrayEquals(new int[] { 2, 3, 4 }, detail().getSelectionIndices());
		String[] expected = { "Join the congregation and sing praises, brother.",
				"Sit by the river bank and listen.", "Mercy is ever upon all beings.",
				"Join the congregation and sing praises, brother." };
		assertArrayEquals(expected, showStartLines());

		// lines 2 and 4 alone start the same run of lines
		detail().setSelection(new int[] { 2, 4 });
		Gui.select(gui.button("Set Shabad Start"));
		assertArrayEquals(expected, showStartLines());
	}

	/**
	 * Presses Display Shabad Start four times; the fourth press wraps back to the first start
	 * line.
	 */
	private String[] showStartLines() {
		String[] shown = new String[4];
		for (int i = 0; i < shown.length; i++) {
			Gui.select(gui.button("Display Shabad Start"));
			shown[i] = info();
		}
		return shown;
	}

	@Test
	public void historyGoesBackAndForthBetweenShabads() throws Exception {
		open(EXAMPLE, false);
		Gui.select(gui.menu("&Punjabi"));
		search("k s");
		openResult(0);
		showLine(2);
		openResult(3);
		// Each opened result becomes a history entry that remembers its selected row, so Previous
		// returns to row 2 and Next returns to row 12.
		showLine(12);
		assertEquals("ko sunai taan sabh dukh jaae ||", detail().getItem(9));

		Gui.select(gui.menu("&Previous"));
		assertEquals(2, detail().getSelectionIndex());
		Gui.select(gui.menu("&Next"));
		assertEquals(12, detail().getSelectionIndex());
	}

	@Test
	public void displayMenuClearsSwitchesLanguageSetsTooltipsAndShowsWahaayGuru() throws Exception {
		open(threePages().getPath(), false);
		search("k s");
		openResult(0);
		// Punjabi display mode lists the romanised field in both lists.
		Gui.select(gui.menu("&Punjabi"));
		assertEquals("kar sevaa", detail().getItem(0));
		assertEquals("*ko sunai", results().getItem(1));

		Gui.select(gui.menu("Translation"));
		showLine(1);
		assertEquals("Ever the Name.", detail().getToolTipText());
		assertEquals(0, detail().getTopIndex());
		Gui.select(gui.menu("Off"));
		showLine(2);
		assertEquals("Ever the Name.", detail().getToolTipText());

		Gui.select(gui.menu("&Wahaay Guru"));
		assertEquals("Waahay Guru  ", info());
		Gui.select(gui.menu("Clea&r"));
		assertEquals(0, detail().getItemCount() + results().getItemCount());
	}

	@Test
	public void helpOpensTheManualInTheWordPadStandIn() throws Exception {
		gui = new Gui(null);
		Gui.select(gui.menu("Help &Contents"));
		ProcessHandle viewer = null;
		// Polls for up to five seconds (50 × 100 ms) for a child process whose command line ends
		// with the manual's name, then ends that process.
		for (int i = 0; i < 50 && viewer == null; i++) {
			Thread.sleep(100);
			viewer = ProcessHandle.current().descendants()
					.filter(p -> p.info().commandLine().orElse("").endsWith("-file Manual.doc"))
					.findFirst().orElse(null);
		}
		assertTrue(viewer != null);
		viewer.destroy();
	}

	@Test
	public void aboutBoxShowsVersionAndClosesOnOk() throws Exception {
		gui = new Gui(null);
		final String[] text = new String[1];
		Gui.display.timerExec(1000, () -> {
			for (org.eclipse.swt.widgets.Shell s : Gui.display.getShells()) {
				if (s.getText().equals("About SSGViewer")) {
					text[0] = Gui.all(s, Text.class).get(0).getText();
					// The About box is found by its title, and firing its first button's Selection
					// closes it so that select can return.
					Gui.all(s, org.eclipse.swt.widgets.Button.class).get(0).notifyListeners(SWT.Selection, null);
				}
			}
		});
		Gui.select(gui.menu("About Dialog"));
		assertTrue(text[0].contains("Version: 1.62\nBuildID: 20090316"));
	}

	@Test
	public void exitKeepsTheModesForTheNextStart() throws Exception {
		// GCs still undisposed before the window opens; exit must leave the same count.
		long gcs = Gui.undisposed(GC.class);
		open(null, false);
		Gui.select(gui.button("English"));
		Gui.select(gui.menu("&Punjabi"));
		gui.exit();
		gui = null;
		java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot()
				.node(org.minolio.gurbaniviewer.dialogs.SearchDialog.PREF_PATH);
		// Each default passed to getBoolean is the opposite of the expected value, so a missing
		// key fails the check.
		assertFalse(prefs.getBoolean("text_entry_english", true));
		assertTrue(prefs.getBoolean("display__mode_english", false));
		assertFalse(prefs.getBoolean("projector_update", true));
		assertEquals(gcs, Gui.undisposed(GC.class));
	}
}
