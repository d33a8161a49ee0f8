/*
 * Mirrors the model's current record in a separate top-level projector window. The window shows
 * three stacked, centered, read-only panels (Punjabi, English, transliteration) below a small
 * spacer. propertyChange receives CURR_REC_CHANGED events. If no window exists, the event stores
 * the record and calls open(), which builds the window and runs a nested event loop, so that call
 * only returns when the window closes. Later events just replace the panel texts. Fonts and colors
 * for each panel are read from SettingsManager. A popup menu edits them for the panel under the
 * last mouse-down, writes them back to the settings and reapplies them.
 */
package org.minolio.gurbaniviewer.dialogs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.minolio.gurbaniviewer.model.LineRecord;
import org.minolio.gurbaniviewer.model.ViewerModel;
import org.minolio.utils.SettingsManager;
import org.minolio.utils.SettingsManager.PANEL;

public class ProjectorWindowDlg extends Dialog implements PropertyChangeListener{
  private Shell dlgShell;
  private StyledText punjabiTextCtrl, englishTextCtrl, transTextCtrl;
  private LineRecord record;
  /**
   * The control in the main window that gets focus back, so the projector does not keep keyboard
   * input.
   */
  private Control focusCtrl;
  private SettingsManager stgObject;
  /**
   * Counts focus hand-backs since the last open(); the check in focusGained allows values 0, 1 and
   * 2, so at most three.
   */
  private int focusCnt = 0;
  /**
   * A spacer above the Punjabi panel. It uses the Punjabi colors, and a click on it is treated as
   * a click on the Punjabi panel.
   */
  private StyledText emptyTextCtrl;
  /**
   * The last mouse-down on the shell. Its x and y are in shell coordinates, the same space as the
   * panels' bounds, because the panels are direct children of the shell.
   */
  private MouseEvent mouseClickEvent;
  /**
   * When false, incoming records are dropped entirely and not even stored in record.
   */
  private boolean isProjectorUpdateEnabled = true;
  
  /**
   * The dialog's parent is the shell of the control that focus returns to.
   */
  public ProjectorWindowDlg(Control fctrl, int style) {
    super(fctrl.getShell());
    focusCtrl = fctrl;
  }
  
  private void init() {
    // A top-level shell with no parent shell, so it can be moved and sized independently of the
    // main window.
    dlgShell = new Shell((Display) null, SWT.SHELL_TRIM);
    dlgShell.setText("Projector - " + SettingsManager.APP_TITLE);
    dlgShell.setSize(6000, 1000);
    GridLayout layout = new GridLayout(1, true);
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    layout.marginBottom = 0;
    layout.marginLeft = 10;
    layout.marginRight = 10;
    layout.marginTop = 0;
    layout.verticalSpacing = 0;
    dlgShell.setLayout(layout);
    
    // Controls must exist before the menu and handlers are added, because createControls also
    // loads stgObject, which the menu actions use.
    createControls(dlgShell);
    addContextMenu();
    addEventHandlers();
  }
  
  private void addEventHandlers(){
    dlgShell.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        // F10 sends keyboard focus back to the main control and raises the projector to the top of
        // the drawing order.
        if (e.keyCode == SWT.F10) {
          focusCtrl.setFocus();
          dlgShell.moveAbove(null);
        }
      }
    });
    
    dlgShell.addMouseListener(new MouseAdapter() {
      public void mouseDown(MouseEvent e) {
        //Remember the click location for the context menu actions
        mouseClickEvent = e;
      }
    });
    
    dlgShell.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        // Guards against the main control already being disposed. After three hand-backs, the
        // projector keeps any further focus it gets.
        if(!focusCtrl.isDisposed() && focusCnt <= 2) {
          focusCtrl.setFocus();
          focusCnt++;
        }
      }
    });
  }
  
  private void addContextMenu() {
    //Add the context menu with the following options, 
    //Font
    Menu projectorWindowMenu = new Menu(dlgShell, SWT.POP_UP);
    MenuItem setFont = new MenuItem(projectorWindowMenu, SWT.PUSH);
    setFont.setText("Set Panel Font");
    setFont.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        updatePanelFont();
      }});
    new MenuItem(projectorWindowMenu, SWT.SEPARATOR);
    //Text Color
    MenuItem setForeColor = new MenuItem(projectorWindowMenu, SWT.PUSH);
    setForeColor.setText("Set Text Color");
    setForeColor.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        updatePanelColor(true);
      }});
    //Background Color
    MenuItem setBackColor = new MenuItem(projectorWindowMenu, SWT.PUSH);
    setBackColor.setText("Set Background Color");
    setBackColor.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        updatePanelColor(false);
      }});
    dlgShell.setMenu(projectorWindowMenu);
  }
  
  /**
   * The target panel comes from the last mouse-down position. The new font is stored in settings and
   * applied to the controls before disposeOldObjs, so no control still uses a disposed font.
   */
  private void updatePanelFont() {
    //Determine the control for which we need to display the font dialog
    Control ctrl = getEventCtrl(mouseClickEvent);
    // Null means the click was outside all panels, for example in a side margin, so there is
    // nothing to edit.
    if (ctrl == null) {
      return;
    }
    //Get the current Font being used.
    FontData[] previousFontData = ctrl.getFont().getFontData();
    //Display the font dialog and set to the existing font.
    FontDialog dlg = new FontDialog(dlgShell);
    dlg.setFontList(previousFontData);
    FontData data = dlg.open();
    // Null means the font dialog was cancelled, and nothing changes.
    if (data == null) return;
    //Store settings
    if (ctrl == punjabiTextCtrl) { //Detect control, set font
      stgObject.setFont(PANEL.PUNJABI, data);
    } else if (ctrl == englishTextCtrl){ 
      stgObject.setFont(PANEL.ENGLISH, data);
    } else if (ctrl == transTextCtrl) {
      stgObject.setFont(PANEL.TRANS, data);
    }
    redrawWindow();
    stgObject.disposeOldObjs();
  }

  private void updatePanelColor(boolean foreground) {
    //Determine the control for which we need to display the Color dialog
    Control ctrl = getEventCtrl(mouseClickEvent);
    if (ctrl == null) { //we should not get here.
      return;
    }
    RGB current = null;
    //Get the current Color being used.
    if (foreground) {
      current = ctrl.getForeground().getRGB();
    } else {
      current = ctrl.getBackground().getRGB();
    }
    //Display the color dialog and set to the existing color.
    ColorDialog dlg = new ColorDialog(dlgShell);
    dlg.setRGB(current);
    RGB newColor = dlg.open();
    if (newColor == null) return; //user cancelled operation
    // Store settings
    if (ctrl == punjabiTextCtrl) { //Detect control, set color
      if (foreground)
        stgObject.setForeColor(PANEL.PUNJABI, newColor);
      else
        stgObject.setBackColor(PANEL.PUNJABI, newColor);
    } else if (ctrl == englishTextCtrl){ 
      if (foreground)
        stgObject.setForeColor(PANEL.ENGLISH, newColor);
      else
        stgObject.setBackColor(PANEL.ENGLISH, newColor);
    } else if (ctrl == transTextCtrl) {
      if (foreground)
        stgObject.setForeColor(PANEL.TRANS, newColor);
      else
        stgObject.setBackColor(PANEL.TRANS, newColor);
    }
    redrawWindow();
  }
  
  private void redrawWindow() {
    //Apply the new font and colors to the controls
    setPanelFontAndColor();
    dlgShell.layout();
    dlgShell.redraw();                
    // On GTK the shell's redraw does not reach the panels, so each is repainted after the layout.
    for (Control panel : dlgShell.getChildren()) panel.redraw();
  }
  
  /**
   * Hit test on the panels' bounds, checked top to bottom. For example, a click inside the
   * spacer's bounds returns the Punjabi panel, so its font or color is the one edited.
   */
  private Control getEventCtrl(MouseEvent e) {
    //Get the control information of the region we clicked on.
    if (punjabiTextCtrl.getBounds().contains(e.x, e.y) || emptyTextCtrl.getBounds().contains(e.x, e.y))
      return punjabiTextCtrl;
    else if (englishTextCtrl.getBounds().contains(e.x, e.y)) 
      return englishTextCtrl;
    else if (transTextCtrl.getBounds().contains(e.x, e.y))
      return transTextCtrl;
    else
      return null;
  }
  
  private void open() {
    init();
    // Resetting the count gives each newly opened window its own three focus hand-backs.
    focusCnt = 0;
    dlgShell.open();
    Display display = dlgShell.getDisplay();
    // Blocks here until the window is closed, which keeps updateDisplay and propertyChange waiting
    // as well.
    while (!dlgShell.isDisposed()) {
      if (!display.readAndDispatch())
        display.sleep();
    }
  }
  
  public void close() {
    // Does nothing if the window was never opened or is already closed.
    if ((dlgShell != null) && (!dlgShell.isDisposed())) {
      dlgShell.dispose();
    }
  }
  
  private void updateDisplay(LineRecord rec) {
    if (!isProjectorUpdateEnabled) return;
    record = rec;
    if ((dlgShell != null) && (!dlgShell.isDisposed())) {
      displayRecord(rec);
    } else { //Window does not exist, so lets create it
      // open() shows the record just stored, because createControls displays the record field.
      open();
    }
  }

  private void displayRecord(LineRecord rec) {
    punjabiTextCtrl.setText(rec.getPunjabi());
    englishTextCtrl.setText(rec.getEnglish());
    transTextCtrl.setText(rec.getTransliteration());
  }

  private void createControls(Shell shell) {
    // Read here, on every open, so stgObject stays null until the window is first built.
    stgObject = SettingsManager.getObject();
    emptyTextCtrl = createStyledCtrl(shell);
    punjabiTextCtrl = createStyledCtrl(shell);
    englishTextCtrl = createStyledCtrl(shell);
    transTextCtrl = createStyledCtrl(shell);
    setPanelFontAndColor();
    layoutControls();
    displayRecord(record);
  }
  
  private void setPanelFontAndColor() {
    // The shell background uses the Punjabi back color, so the side margins and the spacer area
    // match the top panels.
    dlgShell.setBackground(stgObject.getBackColor(PANEL.PUNJABI));
    // The spacer uses the small font from settings, which keeps its row short.
    emptyTextCtrl.setFont(stgObject.getSmallFont());
    emptyTextCtrl.setForeground(stgObject.getForeColor(PANEL.PUNJABI));
    emptyTextCtrl.setBackground(stgObject.getBackColor(PANEL.PUNJABI));
    punjabiTextCtrl.setFont(stgObject.getFont(PANEL.PUNJABI));
    punjabiTextCtrl.setForeground(stgObject.getForeColor(PANEL.PUNJABI));
    punjabiTextCtrl.setBackground(stgObject.getBackColor(PANEL.PUNJABI));
    englishTextCtrl.setFont(stgObject.getFont(PANEL.ENGLISH));
    englishTextCtrl.setForeground(stgObject.getForeColor(PANEL.ENGLISH));
    englishTextCtrl.setBackground(stgObject.getBackColor(PANEL.ENGLISH));
    transTextCtrl.setFont(stgObject.getFont(PANEL.TRANS));    
    transTextCtrl.setForeground(stgObject.getForeColor(PANEL.TRANS));
    transTextCtrl.setBackground(stgObject.getBackColor(PANEL.TRANS));
  }
  
  private void layoutControls() {
    // The spacer takes only its own height. The three text panels grab space in both directions
    // and share the remaining height.
    GridData emptyCtrlData = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
    emptyTextCtrl.setLayoutData(emptyCtrlData);
    GridData pCtrlData = new GridData(GridData.FILL, GridData.FILL, true, true);
    punjabiTextCtrl.setLayoutData(pCtrlData);
    GridData eCtrlData = new GridData(GridData.FILL, GridData.FILL, true, true);
    englishTextCtrl.setLayoutData(eCtrlData);
    GridData tCtrlData = new GridData(GridData.FILL, GridData.FILL, true, true);
    transTextCtrl.setLayoutData(tCtrlData);
  }
  
  private StyledText createStyledCtrl(Shell shell) {
    StyledText styledText = new StyledText(shell, SWT.NONE);
    styledText.setAlignment(SWT.CENTER);
    styledText.setWordWrap(true);
    styledText.setEditable(false);
    // Disabled and non-editable, so the panels cannot take focus or be changed by typing.
    styledText.setEnabled(false);
    return styledText;
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Events with any other property name are ignored.
    if (evt.getPropertyName().equals(ViewerModel.CURR_REC_CHANGED)) { //Record changed
      LineRecord currRec = (LineRecord)evt.getNewValue();
      updateDisplay(currRec);
    }
  }
  
  /**
   * Only stops future records from being shown. An open window keeps its current text.
   */
  public void setProjectorUpdate(boolean value) {
    isProjectorUpdateEnabled = value;
  }
  
  public void toggleProjectorUpdates() {
    isProjectorUpdateEnabled = !isProjectorUpdateEnabled;
  }
}
