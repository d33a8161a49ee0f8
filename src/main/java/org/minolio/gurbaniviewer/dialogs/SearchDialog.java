/*
 * Builds and runs the main SWT search window: a pattern combo and search text, a tabbed area with
 * search results, bookmarks and banis, a paged detail list of lines, an info panel and a status
 * line. The constructor only reads saved preferences, and create(shell) must then build resources,
 * controls, handlers and the projector window, in that order. Until loadModel reads a file and
 * creates a ViewerModel, search and goto stay disabled. User actions go through the inner SDUtil
 * class to the model, and the model reports back through property change events that SDUtil routes
 * to the matching list update. dispose writes the three preference flags back.
 */
package org.minolio.gurbaniviewer.dialogs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.minolio.gurbaniviewer.handlers.DetailListCtrlHandler;
import org.minolio.gurbaniviewer.model.AnnotatedLineRecord;
import org.minolio.gurbaniviewer.model.BaniModel;
import org.minolio.gurbaniviewer.model.BookMarkModel;
import org.minolio.gurbaniviewer.model.IFileReader;
import org.minolio.gurbaniviewer.model.LineRecord;
import org.minolio.gurbaniviewer.model.ShabadHistory;
import org.minolio.gurbaniviewer.model.ViewerModel;
import org.minolio.gurbaniviewer.model.impl.SGGSReader;
import org.minolio.gurbaniviewer.widgets.ColorListCtrl;
import org.minolio.gurbaniviewer.widgets.DetailListCtrl;
import org.minolio.gurbaniviewer.widgets.SearchListCtrl;
import org.minolio.utils.ExpressionListManager;
import org.minolio.utils.SettingsManager;

/*
 * Graphical user interface to the Gurbani Viewer program, built on SWT.
 *       1. User Interface class, communicates with ViewerModel for search/display operations.
 *          It also listens to change events fired by the ViewerModel.
 *       2. FileDialog              - prompts user for input files
 *       3. SearchListCtrl          - container for search expression matches
 *       4. DetailListCtrl          - Page based display of Search Entry
 *       5. ExpressionListManager   - Holds expressions to scan a line of text.
 */
public class SearchDialog implements PropertyChangeListener {
    /**
     * Inner helper that holds every search, paging, bookmark and shabad-start action; it is
     * created in init so that any handler wired later can call it.
     */
    private SDUtil sdUtil;
    /**
     * Shared expression manager that supplies the combo entries and turns a combo index plus the
     * typed text into the expression string the model searches with.
     */
    private ExpressionListManager exprManager;

    // System specific annotation reader
    private IFileReader fileReader;
    
    // View model
    private ViewerModel model;
    /**
     * Bookmark store; bookMarkListCtrl is refilled from its list after every change, so list row
     * indexes match the indexes passed to getBookMarkRec and remove.
     */
    private BookMarkModel bkModel;
    /**
     * Bani list model, reloaded every time loadModel reads a file, because loading first empties
     * all list controls.
     */
    private BaniModel baniModel;

    /**
     * Projector window, created in create once detailListCtrl exists, and added as a second model
     * listener in loadModel.
     */
    private ProjectorWindowDlg projectorDlg;

    // Event handler to handle the actual line number display.
    private DetailListCtrlHandler detailListHandler;
    
    /**
     * Shell passed to create; every dialog, cursor change and title update is tied to it.
     */
    private Shell dlgShell;

    // Controls
    private Combo search_cb;
    private Text search_txt;
    private Button search_btn, bookMark_btn, displayStart_btn;

    private CTabFolder folderCtrl;
    private SearchListCtrl searchListCtrl;
    private DetailListCtrl detailListCtrl;
    private ColorListCtrl bookMarkListCtrl, baniListCtrl;

    /**
     * gurmukhiSmall comes from SettingsManager, while englishSmall is created here, which is why
     * dispose releases only englishSmall.
     */
    private Font gurmukhiSmall, englishSmall;    
    private Cursor waitCursor;

    private Label statusArea;
    private Text goto_txt;
    private Button goto_btn, txt_switch_label, startSet_btn;

    /**
     * Read-only panel above the detail list that shows the transliteration of the current record
     * and is cleared when a new list is shown.
     */
    private StyledText infoPanel;

    /**
     * Width hint shared by the labels, buttons and the goto field so that the rows line up.
     */
    private final int BTN_WIDTH = 125;
    /**
     * Tab indexes follow the order the CTabItems are created in createControls: search results 0,
     * bookmarks 1, banis 2.
     */
    private final int SEARCH_TAB = 0;
    private final int BOOKMARK_TAB = 1;

    /**
     * Set only after a file has been read; passed to bkModel.save and is null until then.
     */
    private String filename;
    /**
     * Set to NONE while the menu bar is built, so it holds a value before any current-record event
     * reaches updateToolTip.
     */
    private TOOLTIPTYPE toolTipSel;

    // Control State
    private boolean textEntryEnglish = true;
    /**
     * When false, the projector window is told not to update; it is toggled from the Display menu.
     */
    private boolean updateProjector = true;
    
    /**
     * Chooses both the list font (English or Gurmukhi) and the language flag passed to every
     * addRecords call.
     */
    private boolean displayEnglish = false;

    /**
     * Bookmark button labels; the text also shows whether the button adds (search tab) or removes
     * (bookmark tab).
     */
    private static final String ADD_BOOKMARK = "Add BookMark";
    private static final String REMOVE_BOOKMARK = "Remove BookMark";

    // Perisistent storage of user configurations.
    private Preferences  prefs;
    
    // Handling of Anand Sahib resultant start lines from previous shabad.
    public boolean isAnandSahibMode;

    /**
     * Preferences node under the user root where the three control-state flags are kept between
     * runs.
     */
    public static final String PREF_PATH           = "/com/ssg/gurbaniviewer";   
    private static final String TEXT_ENTRY_ENGLISH  = "text_entry_english";
    private static final String DISPLAY_MODE_ENGLISH  = "display__mode_english";
    private static final String PROJECTOR_UPDATE   = "projector_update";

    /**
     * Builds no widgets; create(shell) must be called before any other method touches a control.
     */
    public SearchDialog() {
        init();
    }

    /**
     * Creates the helpers and models, then reads the saved flags, defaulting to English entry,
     * Gurmukhi display and projector updates on.
     */
    private void init() {
        sdUtil = new SDUtil();
        exprManager = ExpressionListManager.getObject();

        bkModel = new BookMarkModel();
        baniModel = new BaniModel();

        prefs = Preferences.userRoot().node(PREF_PATH);
        textEntryEnglish = prefs.getBoolean(TEXT_ENTRY_ENGLISH, true);
        displayEnglish = prefs.getBoolean(DISPLAY_MODE_ENGLISH, false);
        updateProjector = prefs.getBoolean(PROJECTOR_UPDATE, true);
    }

    /**
     * Must run before createControls, since the controls take englishSmall and gurmukhiSmall as
     * they are built.
     */
    private void initResources(Shell shell) {
        waitCursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
        
        gurmukhiSmall = SettingsManager.getObject().getGurmukhiDlgFont();
        englishSmall = new Font(shell.getDisplay(), "Arial", 12, SWT.BOLD);
        shell.setFont(englishSmall);
    }

    /** Self explanatory functions. All controls are created at this stage */
    public void create(Shell shell) {
        // The order matters: the fonts are needed by the controls, setTextEntryMode needs the
        // switch button and search field, the handlers need every control, and doPostCreateTasks
        // disables controls that must already exist.
        dlgShell = shell;
        initResources(shell);

        createControls(shell);
        setTextEntryMode();
        addEventHandlers();

        doPostCreateTasks();

        // The projector reads from detailListCtrl, so it can only be built after createControls.
        projectorDlg = new ProjectorWindowDlg(detailListCtrl, SWT.BORDER);
        projectorDlg.setProjectorUpdate(updateProjector);
        
        // Closing the window disposes the shell and closes the projector window with it.
        dlgShell.addShellListener(new ShellAdapter() {
            public void shellClosed(ShellEvent e) {
                // clean resources!!
                dlgShell.dispose();
                projectorDlg.close();
            }
        });
    }

    /**
     * Disables search and goto and shows the load prompt in both the status line and the search
     * field until loadModel enables them.
     */
    private void doPostCreateTasks() {
        search_txt.setFocus();
        setCtrlsState(false, "Load file before proceeding");
    }
    
    /**
     * Connects each widget to its SDUtil action or local state change; it relies on createControls
     * having set every control field.
     */
    private void addEventHandlers() {
        // Controls Language Mode for Search String Enty
        txt_switch_label.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                textEntryEnglish = !textEntryEnglish;
                setTextEntryMode();
                search_txt.setFocus();
                search_txt.selectAll();
            }
        });

        // BookMark toggle button
        bookMark_btn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (folderCtrl.getSelectionIndex() == SEARCH_TAB) {
                    // With no file loaded there is no model and nothing to add.
                    if (model == null) return;
                    // addBookMark returns at once on a null record, so a selection that yields no
                    // record adds nothing.
                    int sel = searchListCtrl.getSelectionIndex();
                    sdUtil.addBookMark(model.getSearchRec(sel));
                } else if (folderCtrl.getSelectionIndex() == BOOKMARK_TAB) {
                    sdUtil.deleteBookMark();
                }
            }
        });

        // Delete handler from Bookmark list control
        bookMarkListCtrl.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.keyCode == SWT.DEL
                        && folderCtrl.getSelectionIndex() == BOOKMARK_TAB)
                    sdUtil.deleteBookMark();
            }
        });

        // Keeps the bookmark button label in step with the tab and refreshes the bookmark list
        // whenever its tab is opened.
        folderCtrl.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (folderCtrl.getSelectionIndex() == SEARCH_TAB) {
                    bookMark_btn.setText(ADD_BOOKMARK);
                } else if (folderCtrl.getSelectionIndex() == BOOKMARK_TAB) {
                    bookMark_btn.setText(REMOVE_BOOKMARK);
                    bookMarkListCtrl.addRecords(bkModel.getList(), displayEnglish);
                }
            }
        });

        // Text entry event handlers.
        search_txt.addSelectionListener(new SelectionAdapter() {
            public void widgetDefaultSelected(SelectionEvent e) {
                sdUtil.doSearch();
            }
        });
        search_txt.addMouseListener(new MouseAdapter() {
            public void mouseDoubleClick(MouseEvent e) {
                search_txt.selectAll();
            }
        });
        search_txt.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // F7 swaps the search pattern and re-runs the search; F12 toggles highlighting in
                // both lists.
                if (e.keyCode == SWT.F7) {
                    switchExpression();
                    sdUtil.doSearch();
                }
                else if (e.keyCode == SWT.F12) {
                    searchListCtrl.toggleHighlighting();
                    detailListCtrl.toggleHighlighting();
                }
            }

            // Swaps the combo between index pairs 0/1 and 2/3, so the default 3 becomes 2; any
            // other index is left unchanged. Both 2 and 3 are the patterns that setHighlightCnt
            // counts words for.
            private void switchExpression() {
                int sel = search_cb.getSelectionIndex();
                if (sel == 0)
                    search_cb.select(1);
                else if (sel == 1)
                    search_cb.select(0);
                else if (sel == 2)
                    search_cb.select(3);
                else if (sel == 3)
                    search_cb.select(2);
            }
        });

        // Runs the same search as pressing Enter in the search field.
        search_btn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                sdUtil.doSearch();
            }
        });

        // Search List control
        searchListCtrl.addSelectionListener(new SelectionAdapter() {
            public void widgetDefaultSelected(SelectionEvent e) {
                sdUtil.loadSearchRecord();
            }
        });

        // Book List control
        bookMarkListCtrl.addSelectionListener(new SelectionAdapter() {
            public void widgetDefaultSelected(SelectionEvent e) {
                sdUtil.loadBookMarkRecord();
            }
        });

        // Bani List control
        baniListCtrl.addSelectionListener(new SelectionAdapter() {
            public void widgetDefaultSelected(SelectionEvent e) {
                sdUtil.loadBaniRecord();
            }
        });
        
        detailListCtrl.addSelectionListener(new SelectionAdapter() {
            
            // Displays the selected line, loading the next or previous page
            // when the selection nears either end of the list.
            public void widgetSelected(SelectionEvent e) {
               sdUtil.displayRecord();
            }
        });

        // DetailListCtrlHandler decides which key combinations mean "display start" or "set
        // start"; doit is set to false for every released key so that no default handling follows.
        detailListCtrl.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (detailListCtrl == null) return;
                
                if (detailListHandler.isDisplayStartShabadEvent(e)) {
                    sdUtil.displayShabadStart();
                } else if (detailListHandler.isSetStartShabadEvent(e)) {
                    sdUtil.setShabadStart();
                }
                e.doit = false;
            }
        });
        
        // Display Shabad Start
        displayStart_btn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                sdUtil.displayShabadStart();
        }});
        
        // Set Shabad Start
        startSet_btn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                sdUtil.setShabadStart();
        }});

        // The Goto button and Enter in the goto field both run gotoPage on the typed page number.
        goto_btn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	sdUtil.gotoPage();
            }
        });

        goto_txt.addSelectionListener(new SelectionAdapter() {
            public void widgetDefaultSelected(SelectionEvent e) {
        	sdUtil.gotoPage();
            }
        });
    }

    /**
     * Lays out every control with FormLayout, attaching each one to controls built before it, so
     * the order of creation matters. It finishes by building the menus and packing the shell.
     */
    private void createControls(Shell shell) {
        FormLayout layout = new FormLayout();
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        shell.setLayout(layout);

        int offset = 10;
        // Search Combo box.
        Label expr_lbl = new Label(shell, SWT.RIGHT);
        expr_lbl.setText("Search Pattern to Use");
        FormData lblData = new FormData(BTN_WIDTH, -1);
        lblData.left = new FormAttachment(0, 5);

        expr_lbl.setLayoutData(lblData);

        // The combo items come from the expression manager, and index 3 is selected at start.
        search_cb = new Combo(shell, SWT.READ_ONLY);
        search_cb.setItems(exprManager.getDisplayList());
        search_cb.select(3);
        
        // The combo runs from 10 px right of its label to 75% of the shell width, centred on the
        // label vertically.
        FormData ctrlData = new FormData(200, -1);
        ctrlData.left = new FormAttachment(expr_lbl, offset, SWT.RIGHT);
        ctrlData.right = new FormAttachment(75, 0);
        ctrlData.top = new FormAttachment(expr_lbl, 0, SWT.CENTER);
        
        search_cb.setLayoutData(ctrlData);

        // Expression Switch - Search Text Entry.
        Label txt_entry_lbl = new Label(shell, SWT.NONE);
        FormData slblData = new FormData();
        txt_entry_lbl.setText("Enter String in ");
        slblData.left = new FormAttachment(expr_lbl, 0, SWT.LEFT);
        // Places the entry label 25 px (offset * 2 + 5) below the pattern label.
        slblData.top = new FormAttachment(expr_lbl, offset * 2 + 5, SWT.BOTTOM);

        txt_entry_lbl.setLayoutData(slblData);

        // Switch button to toggle between Punjabi Entry and English entry
        txt_switch_label = new Button(shell, ~SWT.BORDER);

        FormData slbl2Data = new FormData(BTN_WIDTH, -1);
        txt_switch_label.setFont(englishSmall);
        txt_switch_label.setText("English");

        slbl2Data.left = new FormAttachment(txt_entry_lbl, 0, SWT.RIGHT);
        slbl2Data.top = new FormAttachment(expr_lbl, offset * 2, SWT.BOTTOM);

        txt_switch_label.setLayoutData(slbl2Data);

        // Top and bottom are tied to the switch button so that both share a height, and the right
        // edge lines up with the combo.
        search_txt = new Text(shell, SWT.BORDER);
        FormData cbData = new FormData();
        cbData.left = new FormAttachment(txt_switch_label, offset, SWT.RIGHT);
        cbData.right = new FormAttachment(search_cb, 0, SWT.RIGHT);
        cbData.top = new FormAttachment(txt_switch_label, 0, SWT.TOP);
        cbData.bottom = new FormAttachment(txt_switch_label, 0, SWT.BOTTOM);
        search_txt.setLayoutData(cbData);
        search_txt.setFont(englishSmall);

        // SearchButton
        search_btn = new Button(shell, SWT.PUSH);
        search_btn.setText("Search");
        FormData btData = new FormData(BTN_WIDTH, -1);
        btData.left = new FormAttachment(search_txt, offset, SWT.RIGHT);
        btData.top = new FormAttachment(search_txt, 0, SWT.CENTER);
        search_btn.setLayoutData(btData);

        // Goto Text box and Button
        Label lbl_goto = new Label(shell, SWT.RIGHT);
        lbl_goto.setText("Goto Page");
        FormData glblData = new FormData(BTN_WIDTH, -1);
        glblData.left = new FormAttachment(txt_entry_lbl, 0, SWT.LEFT);
        glblData.top = new FormAttachment(search_txt, offset * 2, SWT.BOTTOM);
        lbl_goto.setLayoutData(glblData);

        goto_txt = new Text(shell, SWT.BORDER);
        FormData gcbData = new FormData(BTN_WIDTH, -1);
        gcbData.left = new FormAttachment(lbl_goto, offset, SWT.RIGHT);
        gcbData.top = new FormAttachment(lbl_goto, 0, SWT.CENTER);
        goto_txt.setLayoutData(gcbData);

        goto_btn = new Button(shell, SWT.PUSH);
        goto_btn.setText("Goto");
        FormData gbtData = new FormData(BTN_WIDTH, -1);
        gbtData.left = new FormAttachment(goto_txt, offset, SWT.RIGHT);
        gbtData.top = new FormAttachment(goto_txt, 0, SWT.TOP);
        goto_btn.setLayoutData(gbtData);

        // TabFolder for Search results and BookMark Lists
        folderCtrl = new CTabFolder(shell, SWT.NONE);
        FormData fData = new FormData(400, 300);
        fData.left = new FormAttachment(lbl_goto, 0, SWT.LEFT);
        fData.top = new FormAttachment(lbl_goto, offset * 2, SWT.BOTTOM);
        fData.bottom = new FormAttachment(100, -50);
        folderCtrl.setLayoutData(fData);
        CTabItem sItem = new CTabItem(folderCtrl, SWT.NONE);
        sItem.setText("Search Results ");
        // Tabs are added in the order search, bookmarks, banis, which fixes the SEARCH_TAB and
        // BOOKMARK_TAB values.
        searchListCtrl = new SearchListCtrl(folderCtrl, SWT.V_SCROLL
                | SWT.H_SCROLL);
        sItem.setControl(searchListCtrl);

        CTabItem bItem = new CTabItem(folderCtrl, SWT.NONE);
        bItem.setText(" BookMarks ");
        bookMarkListCtrl = new ColorListCtrl(folderCtrl, SWT.V_SCROLL
                | SWT.H_SCROLL);
        bItem.setControl(bookMarkListCtrl);
        
        CTabItem baniItem = new CTabItem(folderCtrl, SWT.NONE);
        baniItem.setText(" Banis ");
        baniListCtrl = new ColorListCtrl(folderCtrl, SWT.V_SCROLL | SWT.H_SCROLL);
        // The bani list is always given the English font; setCtrlsFont never changes it.
        baniListCtrl.setFont(englishSmall);
        baniItem.setControl(baniListCtrl);
        
        folderCtrl.setSelection(0);

        // The detail list fills the space right of the tab folder, 20 px away, out to 5 px from
        // the right edge.
        detailListCtrl = new DetailListCtrl(shell, SWT.BORDER |
                SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        
        FormData sltData = new FormData(400, 500);
        sltData.left = new FormAttachment(folderCtrl, offset * 2, SWT.RIGHT);
        sltData.right = new FormAttachment(100, -5);
        sltData.top = new FormAttachment(folderCtrl, offset, SWT.TOP);
        sltData.bottom = new FormAttachment(100, -50);
        detailListCtrl.setLayoutData(sltData);
        detailListHandler = new DetailListCtrlHandler(shell, detailListCtrl);
        // Registered before shell.pack() so the handler sees the list's size when it is laid out.
        detailListHandler.initializeEventHandlers();
       
        // Add Bookmark button
        bookMark_btn = new Button(shell, SWT.PUSH);
        bookMark_btn.setText(ADD_BOOKMARK);
        FormData btBData = new FormData(BTN_WIDTH, -1);
        btBData.left = new FormAttachment(folderCtrl, 0, SWT.CENTER);
        btBData.top = new FormAttachment(folderCtrl, offset, SWT.BOTTOM);
        bookMark_btn.setLayoutData(btBData);
        
        // Set Shabad Start button   
        startSet_btn = new Button(shell, SWT.PUSH);
        startSet_btn.setText("Set Shabad Start");
        FormData sbtFData = new FormData(BTN_WIDTH, -1);
        sbtFData.left = new FormAttachment(detailListCtrl, 0, SWT.LEFT);
        sbtFData.top = new FormAttachment(detailListCtrl, offset, SWT.BOTTOM);
        startSet_btn.setLayoutData(sbtFData);
        
        // Shabad display start panel. Displays the annotation of the current record being displayed. 
        infoPanel = new StyledText(shell, SWT.WRAP | SWT.MULTI | SWT.READ_ONLY);
        FormData panelData = new FormData(BTN_WIDTH, SWT.DEFAULT);
        panelData.left = new FormAttachment(detailListCtrl, 0, SWT.LEFT);
        panelData.right = new FormAttachment(100, -5);
        panelData.top = new FormAttachment(goto_btn, 0, SWT.TOP);
        panelData.bottom = new FormAttachment(detailListCtrl, -5, SWT.TOP);
        infoPanel.setLayoutData(panelData);
        // Shell background with dark blue text, so the panel reads as a label rather than an
        // input.
        infoPanel.setBackground(shell.getBackground());
        infoPanel.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
           
        // Display Shabad Start button
        displayStart_btn = new Button(shell, SWT.PUSH);
        displayStart_btn.setText("Display Shabad Start");
        FormData btFData = new FormData(BTN_WIDTH, -1);
        btFData.left = new FormAttachment(startSet_btn, offset, SWT.RIGHT);
        btFData.top = new FormAttachment(detailListCtrl, offset, SWT.BOTTOM);
        displayStart_btn.setLayoutData(btFData);
            
        // Status Line
        statusArea = new Label(shell, SWT.NONE);
        FormData sData = new FormData();
        sData.left = new FormAttachment(0, 5);
        sData.right = new FormAttachment(100, -5);
        sData.top = new FormAttachment(displayStart_btn, offset / 2, SWT.BOTTOM);
        statusArea.setLayoutData(sData);

        // Applies the saved display language's font to the lists now that they exist.
        setCtrlsFont(displayEnglish);

        addMenuBar(shell);
        addToolBar(shell);

        addContextMenus(shell);
        shell.pack();
    }

    private void addToolBar(Shell shell) {
    }

    /**
     * Right-click menu on the detail list with two entries: bookmark the selected row, or set it
     * as the shabad start.
     */
    private void addContextMenus(Shell shell) {
        Menu detailCtrlMenu = new Menu(shell, SWT.POP_UP);
        MenuItem addBookMark = new MenuItem(detailCtrlMenu, SWT.PUSH);
        addBookMark.setText(ADD_BOOKMARK);
        addBookMark.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // With no model loaded there are no detail records to bookmark.
                if (model == null) return;
                int sel = detailListCtrl.getSelectionIndex();
                sdUtil.addBookMark(model.getDetailRec(sel));
            }
        });
        
        // Context Menu for DetailListCtrl. Allow for setting start shabad  
        MenuItem setStartLine = new MenuItem(detailCtrlMenu, SWT.PUSH);
        setStartLine.setText("Set Shabad Start");
        setStartLine.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		sdUtil.setShabadStart();
        	}
        });
        
        detailListCtrl.setMenu(detailCtrlMenu);
    }

    /**
     * Builds the File, Display, History and Help menus. SWT.MOD1 is Ctrl (Command on macOS), MOD2
     * is Shift and MOD3 is Alt, so each accelerator matches the shortcut written in its label.
     */
    private void addMenuBar(Shell shell) {
        // Main Menu bar
        Menu bar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(bar);
        MenuItem fileItem = new MenuItem(bar, SWT.CASCADE);
        fileItem.setText("&File");

        Menu submenu = new Menu(shell, SWT.DROP_DOWN);
        fileItem.setMenu(submenu);

        // Load File
        MenuItem item = new MenuItem(submenu, SWT.PUSH);
        item.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                loadFile();
            }
        });
        item.setText("&Load File...\tCtrl+L");
        item.setAccelerator(SWT.MOD1 + 'L');
        new MenuItem(submenu, SWT.SEPARATOR);

        // Load BookMarks
        item = new MenuItem(submenu, SWT.PUSH);
        // bkModel.load returns a file name, which loadModel then reads. The bookmark list is
        // filled only after that, because loadModel clears every list control first.
        item.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                String file = bkModel.load(dlgShell);
                if (file != null) {
                    loadModel(file);
                    bookMarkListCtrl.addRecords(bkModel.getList(), displayEnglish);
                    folderCtrl.setSelection(BOOKMARK_TAB);
                    bookMark_btn.setText(REMOVE_BOOKMARK);
                }
            }
        });

        item.setText("Load &BookMarks...\tCtrl+Shift+L");
        item.setAccelerator(SWT.MOD1 + SWT.MOD2 + 'L');

        item = new MenuItem(submenu, SWT.PUSH);
        item.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                // Saves the bookmarks together with the name of the currently loaded text file.
                bkModel.save(dlgShell, filename);
            }
        });
        item.setText("&Save BookMarks...\tCtrl+S");
        item.setAccelerator(SWT.MOD1 + 'S');

        // Exit Item
        new MenuItem(submenu, SWT.SEPARATOR);
        item = new MenuItem(submenu, SWT.PUSH);
        item.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                // Closing the shell runs the shellClosed listener added in create.
                dlgShell.close();
            }
        });

        item.setText("&Exit \t Ctrl+X");
        item.setAccelerator(SWT.MOD1 + 'X');

        // Setting Menu
        MenuItem displayMenuItem = new MenuItem(bar, SWT.CASCADE);
        displayMenuItem.setText("&Display");
        Menu e_submenu = new Menu(shell, SWT.DROP_DOWN);
        displayMenuItem.setMenu(e_submenu);

        // Clear Display menu item
        item = new MenuItem(e_submenu, SWT.PUSH);
        // Empties all four list controls without touching the model.
        item.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                clearListCtrls();
            }
        });
        item.setText("Clea&r \t Ctrl+R");
        item.setAccelerator(SWT.MOD1 + 'R');

        // set Display Label Language
        item = new MenuItem(e_submenu, SWT.CHECK);
        item.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                switchDisplayLanguage();
            }

            // Remembers both selection indexes before refilling the lists, because refilling
            // replaces their rows. With no model only the fonts change.
            private void switchDisplayLanguage() {
                int sPos = searchListCtrl.getSelectionIndex();
                int dPos = detailListCtrl.getSelectionIndex();
                displayEnglish = !displayEnglish;
                setCtrlsFont(displayEnglish);
                if (model == null) return;
                
                searchListCtrl.addRecords(model.getSearchList(), displayEnglish);
                // populateDetailListCtrl selects selectionLine; the setSelection below then puts
                // back the row that was selected before the switch.
                sdUtil.populateDetailListCtrl(model.getDetailList());
                bookMarkListCtrl.addRecords(bkModel.getList(), displayEnglish);

                searchListCtrl.setSelection(sPos);
                detailListCtrl.setSelection(dPos);
            }
        });
        item.setText("&Punjabi \t Ctrl+T");
        item.setSelection(!displayEnglish);
        item.setAccelerator(SWT.MOD1 + 'T');

        
        // Disable Projector Window
        new MenuItem(e_submenu, SWT.SEPARATOR);
        // Check item shown as "Disable", so its checked state is the inverse of updateProjector.
        item = new MenuItem(e_submenu, SWT.CHECK);
        item.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                updateProjector = !updateProjector;
                projectorDlg.setProjectorUpdate(updateProjector);
            }
        });
        item.setText("&Disable Projector Window \t Ctrl+Shift+P");
        item.setSelection(!updateProjector);
        item.setAccelerator(SWT.MOD1 + SWT.MOD2 + 'P');      
        
        // Tool Tip Menu Option
        MenuItem toolTipMenu = new MenuItem(e_submenu, SWT.CASCADE);
        toolTipMenu.setText("ToolTips");
        Menu toolTipSubMenu = new Menu(e_submenu);
        toolTipMenu.setMenu(toolTipSubMenu);
        MenuItem ttOff = new MenuItem(toolTipSubMenu, SWT.RADIO);
        ttOff.setText("Off");
        MenuItem ttEnglish = new MenuItem(toolTipSubMenu, SWT.RADIO);
        ttEnglish.setText("English");
        MenuItem ttTrans = new MenuItem(toolTipSubMenu, SWT.RADIO);
        ttTrans.setText("Translation");
        ttOff.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                toolTipSel = TOOLTIPTYPE.NONE;
            }
        });

        ttTrans.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                toolTipSel = TOOLTIPTYPE.MEANING;
            }
        });

        ttEnglish.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                toolTipSel = TOOLTIPTYPE.ENGLISH;
            }
        });
        // Off is the start state whether or not a file is loaded.
        ttOff.setSelection(true);
        toolTipSel = TOOLTIPTYPE.NONE;

        // Wahaay Guru menu item
        new MenuItem(e_submenu, SWT.SEPARATOR);
        item = new MenuItem(e_submenu, SWT.PUSH);
        // F5 asks the model to show its Wahaay Guru display; it does nothing before a file is
        // loaded.
        item.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                if (model != null)
                	model.displayWahaayGuru();
            }
        });
        item.setText("&Wahaay Guru \t F5");
        item.setAccelerator(SWT.F5);

        // History List
        MenuItem historyMenuItem = new MenuItem(bar, SWT.CASCADE);
        historyMenuItem.setText("Hi&story");
        Menu hist_submenu = new Menu(shell, SWT.DROP_DOWN);
        historyMenuItem.setMenu(hist_submenu);

        item = new MenuItem(hist_submenu, SWT.PUSH);
        item.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                sdUtil.displayPrevShabad();
            }
        });
        item.setText("&Previous \t Alt+Left Arrow");
        item.setAccelerator(SWT.MOD3 + SWT.ARROW_LEFT);

        item = new MenuItem(hist_submenu, SWT.PUSH);
        item.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                sdUtil.displayNextShabad();
            }
        });
        item.setText("&Next \t Alt+Right Arrow");
        item.setAccelerator(SWT.MOD3 + SWT.ARROW_RIGHT);

        // Help Menu!!
        MenuItem helpMenuItem = new MenuItem(bar, SWT.CASCADE);
        helpMenuItem.setText("&Help");
        Menu h_submenu = new Menu(shell, SWT.DROP_DOWN);
        helpMenuItem.setMenu(h_submenu);

        // F1 opens the help document through an external command.
        item = new MenuItem(h_submenu, SWT.PUSH);
        item.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                displayHelpDocumentation();
            }
        });
        item.setText("Help &Contents \t F1");
        item.setAccelerator(SWT.F1);
        new MenuItem(h_submenu, SWT.SEPARATOR);

        item = new MenuItem(h_submenu, SWT.PUSH);
        item.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                AboutDialog dlg = new AboutDialog(dlgShell);
                dlg.open();
            }
        });
        item.setText("About Dialog");
    }

    /**
     * Starts the external command that opens the manual; if it cannot be started, the IOException
     * message is shown in an error box.
     */
    private void displayHelpDocumentation() {
        try {
            // make this a constant!!
            Runtime.getRuntime().exec("write Manual.doc");
        } catch (IOException e) {
            e.printStackTrace();
            MessageBox msgbox = new MessageBox(dlgShell, SWT.OK | SWT.ICON_ERROR);
            msgbox.setText("Help Contents");
            msgbox.setMessage(e.getMessage());
            msgbox.open();
        }

    }

    /**
     * All View component change handler.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
       sdUtil.handleModelEventChange(event);
    }

    
    /**
     * MEANING shows the record's transliteration and ENGLISH its English text as the detail list
     * tooltip; NONE leaves the tooltip as it is.
     */
    private void updateToolTip(LineRecord currRec) {
        switch (toolTipSel) {
            case MEANING:
                detailListCtrl.setToolTipText(currRec.getTransliteration());
                break;
                
            case ENGLISH:
                detailListCtrl.setToolTipText(currRec.getEnglish());
                break;
            default: break;
        }
    }

    /**
     * Record numbers count from zero, so they are shown plus one; recno 0 appears as "Line: 1".
     */
    private void updateStatusLine(LineRecord currRec) {
        statusArea.setText("Page: " + currRec.getPageNo() + '\t' + "Line: " + (currRec.getRecno() + 1));
    }
    
    /** Clean up all resources */
    public void dispose() {
        prefs.putBoolean(TEXT_ENTRY_ENGLISH, textEntryEnglish);
        prefs.putBoolean(DISPLAY_MODE_ENGLISH, displayEnglish);
        prefs.putBoolean(PROJECTOR_UPDATE, updateProjector);
        
        englishSmall.dispose();
        waitCursor.dispose();

        projectorDlg.close();
    }

    /**
     * Returns false if the file dialog is cancelled; otherwise clears the start-line highlight and
     * returns loadModel's result.
     */
    private boolean loadFile() {
        FileDialog dialog = new FileDialog(dlgShell, SWT.OPEN);
        String fname;
        if ((fname = dialog.open()) != null) {
            clearStartRecordMarkers();
            return loadModel(fname);
        }
        return false;
    }

    /**
     * Loads the file into a new model, enables the controls and shows the
     * file name in the window title.
     * 
     * @param fname
     *            fully qualified filename to be loaded.
     * @return false if the file could not be read.
     */
    public boolean loadModel(String fname) {
        try {
            clearListCtrls();
            dlgShell.setCursor(waitCursor);
            
            if (fileReader != null)
                fileReader.dispose();

            // What file reader to use
            fileReader = new SGGSReader();

            try {
                fileReader.load(fname);
            } catch (IOException e) {
                displayError(e);
                return false;
            } catch (ParseException e) {
                displayError(e);
                return false;
            }
            // Only a file that was read names the window and the saved bookmarks.
            filename = fname;
            File file = new File(fname);
            dlgShell.setText(file.getName() + " - "
                    + SettingsManager.APP_TITLE);
            model = new ViewerModel(fileReader);
            // Both this dialog and the projector window receive every change event from the new
            // model.
            model.addPropertyChangeListener(this);
            model.addPropertyChangeListener(projectorDlg);
            
            // Enables search and goto and clears the status line and search field, which still
            // hold the load prompt.
            setCtrlsState(true, "");
            
            search_txt.setFocus();
            
            // Refills the bani list that clearListCtrls emptied at the start of this method.
            baniModel.load();
            baniListCtrl.addRecords(baniModel.getList(), displayEnglish);
        } finally {
            dlgShell.setCursor(null);
        }
        return true;
    }

    /**
     * Shows the reader's exception message in a modal error box.
     */
    private void displayError(Exception ex) {
        MessageBox msgbox = new MessageBox(dlgShell, SWT.OK | SWT.ICON_ERROR);
        msgbox.setText("Error reading text file");
        msgbox.setMessage(ex.getMessage());
        msgbox.open();
    }

    /**
     * Only the search and goto controls are enabled or disabled here. The same message goes into
     * both the status line and the search field, so an empty message clears both.
     */
    private void setCtrlsState(boolean enabled, String msg) {
        // disable controls.
        search_txt.setEnabled(enabled);
        search_btn.setEnabled(enabled);

        goto_btn.setEnabled(enabled);
        goto_txt.setEnabled(enabled);

        statusArea.setText(msg);
        search_txt.setText(msg);
    }

    /**
     * Switches the search, detail and bookmark lists between the English and Gurmukhi fonts; the
     * bani list keeps the English font.
     */
    private void setCtrlsFont(boolean dispEnglish) {
        if (dispEnglish) {
            searchListCtrl.setFont(englishSmall);
            detailListCtrl.setFont(englishSmall);
            bookMarkListCtrl.setFont(englishSmall);
        }
        else {
            searchListCtrl.setFont(gurmukhiSmall);
            detailListCtrl.setFont(gurmukhiSmall);
            bookMarkListCtrl.setFont(gurmukhiSmall);
        }
    }
    
    private void clearListCtrls() {
        searchListCtrl.removeAll();
        detailListCtrl.removeAll();
        bookMarkListCtrl.removeAll();
        baniListCtrl.removeAll();
    }

    /**
     * Passes row -1 with a count of 0 to remove any shabad-start highlight from the detail list.
     */
    private void clearStartRecordMarkers() {
        detailListCtrl.setHighlightRows(-1, 0);
    }

    //----------------------------------------------------------------------------------
    // Extra look and feel related functions. 

    // Switches the search entry between English and Gurmukhi fonts.
    private void setTextEntryMode() {
        // In Gurmukhi mode the button text is set in the Gurmukhi font and redrawn to show the new
        // text.
        if (!textEntryEnglish) {
            txt_switch_label.setFont(gurmukhiSmall);
            search_txt.setFont(gurmukhiSmall);
            txt_switch_label.setText("pMjwbI");
            txt_switch_label.redraw();
        }
        else {
            txt_switch_label.setFont(englishSmall);
            search_txt.setFont(englishSmall);
            txt_switch_label.setText("English");
        }
    }
   
    /**
     * All Shabad display utilities are here.
     * 
     */

    private class SDUtil {

        /**
         * Number of rows loaded ahead of a target record, so the target usually sits 20 rows into
         * the detail list. It is also the margin near the end of the list that triggers a
         * next-page load.
         */
        private final int START_OFFSET = 20;

        /**
         * Row to select when the model next reports a detail list. Each load path sets it before
         * calling the model, and populateDetailListCtrl reads it.
         */
        private int selectionLine;	

        /**
         * Returns on empty text. It sets the highlight word count and switches to the search tab
         * before the search, then builds the expression from the combo index and text. The model's
         * MATCH_LIST_CHANGED event fills the result list.
         */
        private void doSearch() {
            String searchStr = search_txt.getText();
            if (searchStr == null || searchStr.length() == 0)
                return;
       

            dlgShell.setCursor(waitCursor);

            setHighlightCnt();

            folderCtrl.setSelection(SEARCH_TAB);
            bookMark_btn.setText(ADD_BOOKMARK);

            String exprStr = exprManager.getExpressionString(
                    search_cb.getSelectionIndex(), searchStr);

            model.findMatchingStrings(exprStr, textEntryEnglish);

            dlgShell.setCursor(null);
        }

        /**
         * true steps back and false steps forward through the model's shabad history.
         */
        private void displayPrevShabad() {
            if (model != null)
                model.loadHistShabad(true);
        }

        private void displayNextShabad() {
            if (model != null)
                model.loadHistShabad(false);
        }

        /**
         * Ignores records with a negative number. The target row is at most START_OFFSET: recno 5
         * gives row 5, since only five earlier records exist, and recno 500 gives row 20. Old
         * start and current-line markers are then erased.
         */
        private void loadRecord(LineRecord rec) {
            dlgShell.setCursor(waitCursor);
            int recNo = rec.getRecno();
            if (recNo >= 0) {
                selectionLine = (recNo > START_OFFSET) ? START_OFFSET : recNo;
                model.loadShabad(rec, START_OFFSET);
                clearStartRecordMarkers();
                detailListHandler.eraseCurrentLineMarker();
            }

            dlgShell.setCursor(null);
        }

        /**
         * A search result always leaves Anand Sahib mode and clears the info panel before loading.
         */
        private void loadSearchRecord() {
            isAnandSahibMode = false;
            infoPanel.setText("");
            int sel = searchListCtrl.getSelectionIndex();
            loadRecord(model.getSearchRec(sel));
        }

        private void loadBookMarkRecord() {
            // Bookmarks can be listed while no file is loaded, when their data file failed to load.
            if (model == null) return;
            isAnandSahibMode = false;
            int sel = bookMarkListCtrl.getSelectionIndex();
            loadRecord(bkModel.getBookMarkRec(sel));
        }

        /**
         * Turns on skipping mode when the lower-cased label contains "anand" and also "short"
         * after its first character; "Anand Sahib (Short)" qualifies. The mode is never switched
         * off here.
         */
        private void loadBaniRecord() {
            int sel = baniListCtrl.getSelectionIndex();
            AnnotatedLineRecord rec = (AnnotatedLineRecord) baniModel.getBaniRec(sel);
            String label = rec.getLabel().toLowerCase();
            if (label.indexOf("anand") >= 0 && label.indexOf("short") > 0)
                isAnandSahibMode = true;	// Lines are skipped in displayRecord
                                                                        
            loadRecord(rec);
        }

        /**
         * Works on the selected detail row. Anand mode may jump elsewhere; a row near the end
         * loads the next page; a row under 10 loads earlier records. Then the record is shown
         * unless the Ctrl+Shift flag is set, and the current-line marker is placed on any row
         * above 0.
         */
        private void displayRecord() {
            int sel = detailListCtrl.getSelectionIndex();
            
            if (isAnandSahibMode) {
                sel = skipAnandShahibLines(sel);
            }
                     
            detailListHandler.moveTopIndex(sel);

            // When fewer than START_OFFSET rows remain before MAXFETCHREC, the next page is loaded
            // with this row's record at row 20, and the rest of the method uses row 20.
            if (ViewerModel.MAXFETCHREC - sel < START_OFFSET) {
                loadNextPage(sel);
                sel = START_OFFSET;
            }

            if (sel >= 0 && sel < 10) {
                // Loads earlier records when any exist, and the row of sel's record is selected.
                loadPreviousPage(sel);
                sel = detailListCtrl.getSelectionIndex();
            }

            // While the handler's Ctrl+Shift flag is set, moving the selection does not show the
            // record; setStartLines clears the flag.
            if (!detailListHandler.isKeyCtrlShift()) {
                model.displayRecord(sel, detailListCtrl.getTopIndex());
            }

            if (sel > 0) {
                detailListHandler.markCurrentLine(sel);
            }
        }

        /**
         * When the selected row holds one of two fixed record numbers, another record is loaded
         * and the new selection is returned. The second jump also ends Anand mode. Each LineRecord
         * built here carries only a record number for loadRecord.
         */
        private int skipAnandShahibLines(int sel) {
            LineRecord rec = model.getDetailRec(sel);
            if (rec.getRecno() == 39155) {
                loadRecord(new LineRecord("", "", "", 39331));
                sel = detailListCtrl.getSelectionIndex();
            } else if (rec.getRecno() == 39337) {
                loadRecord(new LineRecord("", "", "", 379));
                sel = detailListCtrl.getSelectionIndex();
                isAnandSahibMode = false;
            }
            return sel;
        }

        /**
         * Requires a loaded file and at least one selected row; the selected row indexes become
         * the start lines.
         */
        private void setShabadStart() {
            int[] selectedLines = detailListCtrl.getSelectionIndices();
            // Nothing is set without a loaded file or a selected row.
            if (model == null || selectedLines.length == 0) return;
            setStartLines(selectedLines);
        }

        /**
         * The model is updated even with null, which a history entry may carry. The highlight
         * starts at the first index and covers as many rows as were passed, so rows 4, 5 and 6
         * highlight rows 4 to 6. The wait cursor stays visible for 200 ms.
         */
        private void setStartLines(int[] startLines) {
            model.setShabadStartLines(startLines);

            if (startLines == null)
                return;

            dlgShell.setCursor(waitCursor);
            detailListCtrl.setFocus();
            detailListHandler.setKeyCtrlShift(false);
            
            detailListCtrl.setHighlightRows(startLines[0], startLines.length);

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            } finally {
                dlgShell.setCursor(null);
            }
        }

        /**
         * The model returns a negative line when no start is set, and then nothing moves.
         * Otherwise the list scrolls to the line, marks it and the model shows the start record.
         */
        private void displayShabadStart() {
            detailListCtrl.setFocus();
            if (model == null) return;
            int line = model.getShabadStartLine();
            if (line < 0)
                return;

            detailListHandler.moveTopIndex(line);
            detailListHandler.markCurrentLine(line);
            model.displayStartRecord();
        }

        /**
         * Ignores a null record. The bookmark list is refilled from the model and the wait cursor
         * is held for 250 ms.
         */
        private void addBookMark(LineRecord rec) {
            if (rec == null)
                return;

            dlgShell.setCursor(waitCursor);
            bkModel.add(rec);
            bookMarkListCtrl.addRecords(bkModel.getList(), displayEnglish);

            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
            }
            dlgShell.setCursor(null);
        }

        /**
         * After a removal the row above is selected: deleting row 3 selects row 2, and deleting
         * row 0 selects row 0. With no selection nothing happens.
         */
        private void deleteBookMark() {
            int sel = bookMarkListCtrl.getSelectionIndex();
            if (sel >= 0) {
                bkModel.remove(sel);
                bookMarkListCtrl.addRecords(bkModel.getList(), displayEnglish);
                sel = (--sel < 0) ? 0 : sel;
                bookMarkListCtrl.setSelection(sel);
            }
        }

        /**
         * The typed page counts from one, so "12" becomes page index 11. Loading starts
         * START_OFFSET records before the page's first record: startRec 100 loads from 80 and
         * selects row 20. Text that is not a number is ignored, although the search list has
         * already been cleared.
         */
        private void gotoPage() {
            try {
                searchListCtrl.removeAll();
                int pageNo = Integer.parseInt(goto_txt.getText()) - 1;
                int startRec = model.getRecNoForPage(pageNo);
                selectionLine = (startRec < START_OFFSET) ? startRec : START_OFFSET;

                model.loadPage(startRec - START_OFFSET);
            } catch (NumberFormatException e) {
            }
        }

        /**
         * Routes each model event by property name: match list to the search list, detail list
         * (fresh or scrolled) to the detail list, current record to the status line, info panel
         * and tooltip, and history to a full page restore.
         */
        private void handleModelEventChange(PropertyChangeEvent event) {
            if (event.getPropertyName()
                    .equals(ViewerModel.MATCH_LIST_CHANGED)) {
                @SuppressWarnings("unchecked")
                ArrayList<LineRecord> matchList = (ArrayList<LineRecord>) event.getNewValue();
                searchListCtrl.addRecords(matchList, displayEnglish);
            } else if (event.getPropertyName().equals(
                            ViewerModel.DETAIL_LIST_CHANGED)) {
                @SuppressWarnings("unchecked")
                ArrayList<LineRecord> detailList = (ArrayList<LineRecord>) event
                        .getNewValue();
                populateDetailListCtrl(detailList);
            }
            else if (event.getPropertyName().equals(
                            ViewerModel.DETAIL_LIST_CHANGED_SCROLL)) {
                @SuppressWarnings("unchecked")
                ArrayList<LineRecord> detailList = (ArrayList<LineRecord>) event.getNewValue();
                populateDetailListCtrlOnScroll(detailList);
            }
            else if (event.getPropertyName().equals(
                            ViewerModel.CURR_REC_CHANGED)) {
                
                // The new current record updates the page/line status, the info panel's
                // transliteration and, if enabled, the tooltip.
                LineRecord currRec = (LineRecord) event.getNewValue();
                updateStatusLine(currRec);
                
                infoPanel.setText(currRec.getTransliteration());
                updateToolTip(currRec);
            } else if (event.getPropertyName().equals(ViewerModel.LOAD_HISTORY)) {
                clearStartRecordMarkers();
                ShabadHistory.HShabad shabad = (ShabadHistory.HShabad) event.getNewValue();
                model.loadPage(shabad.getLoadLine() - START_OFFSET);
                detailListCtrl.setSelection(shabad.getDisplayLine());
                detailListCtrl.setTopIndex(shabad.getTopIndex());
                detailListHandler.markCurrentLine(shabad.getDisplayLine());
                setStartLines(shabad.getStartLines());
            }
        }

        /**
         * Used when paging by scrolling: it refills the list and takes focus but leaves the
         * selection alone.
         */
        private void populateDetailListCtrlOnScroll(ArrayList<LineRecord> detailList) {
            infoPanel.setText("");	// Clean up panel.

            detailListCtrl.addRecords(detailList, displayEnglish);
            detailListCtrl.setFocus();
        }

        /**
         * After filling the list it selects selectionLine and scrolls so that the row sits
         * getTopOffset rows below the top. The status line is updated only when selectionLine is
         * inside the new list.
         */
        private void populateDetailListCtrl(ArrayList<LineRecord> detailList) {
        	populateDetailListCtrlOnScroll(detailList);
        	
            detailListCtrl.setSelection(selectionLine);
            detailListCtrl.setTopIndex(selectionLine - detailListHandler.getTopOffset());
            
            if (selectionLine >= 0 && selectionLine < detailList.size()) {
                updateStatusLine(detailList.get(selectionLine));
            }
        }

        /**
         * Loads the next page into the Detail list control. The row at the
         * 'selected' (sel) line number is used as the starting record number.
         * 
         * @param sel
         */
        private void loadNextPage(int sel) {
            detailListCtrl.removeAll();
            selectionLine = START_OFFSET; 
            model.loadPage(model.getDetailRec(sel), START_OFFSET);
            clearStartRecordMarkers();
        }

        /**
         * Loads the Previous page. The row at the 'selected' line
         * (sel parameter) is used as the starting record number.
         * 
         * @param sel
         */
        private void loadPreviousPage(int sel) {
            LineRecord rec = model.getDetailRec(sel);
            if (rec.getRecno() > 10) {
                detailListCtrl.removeAll();
                selectionLine = rec.getRecno() > (START_OFFSET * 4) ? (START_OFFSET * 4) : rec.getRecno();
                model.loadPage(rec, selectionLine);

                clearStartRecordMarkers();
            }
        }

        /**
         * Only patterns 2 and 3 highlight words. The count is the number of space-separated parts
         * of the formatted search text, so "ab cd ef" gives 3; every other pattern gives 0.
         */
        private void setHighlightCnt() {
        
            int cnt = 0;
            int pattern = search_cb.getSelectionIndex();
            if (pattern == 2 || pattern == 3) {
                String searchStr = search_txt.getText();
                searchStr = exprManager.formatString(searchStr);
                cnt = searchStr.split(" ").length;
            }
            searchListCtrl.setHighlightCount(cnt);
        }
    }
    
    /**
     * Tooltip choice: NONE leaves the tooltip unchanged, MEANING shows the transliteration and
     * ENGLISH shows the English text.
     */
    private enum TOOLTIPTYPE {
        NONE, MEANING, ENGLISH
    };

}
