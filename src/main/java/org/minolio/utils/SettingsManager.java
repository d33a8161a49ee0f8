/*
 * Reads display colors and fonts from settings.ini when the single instance is created, returns
 * them per panel, and writes changed values back. The file is read in a fixed order that skips
 * blank and // lines: title, dialog font, FONTCOUNT panel fonts, then COLCOUNT colors, each with
 * colon-separated fields. saveSettings walks a backup copy in the same order, copying comment
 * lines through and replacing each setting line with its current value. init must receive a shell
 * before getObject is called.
 */
package org.minolio.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;

public class SettingsManager
{
    public enum PANEL
    {
        PUNJABI, ENGLISH, TRANS
    };

    public static String APP_TITLE = "Riverbend Prayer Hall";

    private static SettingsManager manager;
    private BufferedReader stgFile;
    private int FONTCOUNT = 3;
    /**
     * There are two colors per panel, so COLCOUNT is 6. PANEL ordinal n uses index 2n for the
     * foreground and 2n+1 for the background, so TRANS uses 4 and 5.
     */
    private int COLCOUNT = FONTCOUNT * 2;
    private boolean initialized = false;
    private Color[] colorList;
    private Font[] fontList;
    private boolean isDirty = false;
    private static Shell objShell;
    private Font smallFont;
    private Font gurmukhiDlgFont;
    private Color oldColor = null;
    private Font oldFont = null;

    private SettingsManager()
    {

    }

    public static void init(Shell shell)
    {
        objShell = shell;
    }

    /**
     * If init has not run, objShell is null and this throws NullPointerException. If the shell is
     * already disposed, the instance is returned with nothing loaded.
     */
    public static SettingsManager getObject()
    {
        if (manager == null)
        {
            manager = new SettingsManager();
            if (!objShell.isDisposed())
            {
                manager.loadSettings();
            }
        }
        return manager;
    }

    private void loadSettings()
    {
        // dispose does nothing until a load has finished. The reads below must follow the file's
        // line order.
        dispose();
        initStgFile();
        APP_TITLE = readSetting();
        objShell.getDisplay().loadFont("./gurbaniwebthick.ttf");
        loadGurmukhiDlgFont(objShell);
        loadPanelFonts(objShell);
        loadPanelColors(objShell);
        smallFont = new Font(objShell.getDisplay(), "Arial", 20, SWT.NORMAL);
        try
        {
            stgFile.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        initialized = true;
    }

    /**
     * Needs another setting line to exist, because readSetting returns null at end of file and the
     * split would then throw NullPointerException.
     */
    private String[] getNextSetting()
    {
        String line = readSetting();
        return line.split(":");
    }

    // Returns the next line that is neither blank nor a comment, or null at end of file
    private String readSetting()
    {
        while (true)
        {
            try
            {
                String line = stgFile.readLine();
                if (line != null)
                {
                    if (isEmptyOrCommentLine(line))
                    {
                        continue;
                    }
                    else
                    {
                        return line;
                    }
                }
                else
                {
                    return null;
                }
            }
            catch (IOException e)
            {
                // After an IOException the loop tries another read.
                e.printStackTrace();
            }
        }
    }

    private boolean isEmptyOrCommentLine(String line)
    {
        if ((line.trim().length() == 0) || (line.startsWith("//")))
        {
            return true;
        }
        return false;
    }

    private void initStgFile()
    {
        try
        {
            // If the file is missing, stgFile keeps its previous value, which is null on the first
            // load, so the first read throws.
            stgFile = new BufferedReader(new FileReader("settings.ini"));
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    private void loadPanelColors(Shell shell)
    {
        colorList = new Color[COLCOUNT];
        for (int i = 0; i < COLCOUNT; i++)
        {
            String[] data = getNextSetting();
            // Each color line is r:g:b, such as 255:255:0. A missing field throws
            // ArrayIndexOutOfBoundsException, and a field that is not a number becomes 0.
            colorList[i] = new Color(shell.getDisplay(), getVal(data[0]), getVal(data[1]),
                    getVal(data[2]));
        }
    }

    private void loadGurmukhiDlgFont(Shell dlgShell)
    {
        String[] data = getNextSetting();
        // Font lines are name:height:style, where style is an SWT style int; for example, a style
        // of 1 means bold.
        gurmukhiDlgFont = new Font(dlgShell.getDisplay(), data[0], getVal(data[1]),
                getVal(data[2]));
    }

    private void loadPanelFonts(Shell dlgShell)
    {
        fontList = new Font[FONTCOUNT];
        for (int i = 0; i < FONTCOUNT; i++)
        {
            String[] data = getNextSetting();
            fontList[i] = new Font(dlgShell.getDisplay(), data[0], getVal(data[1]),
                    getVal(data[2]));
        }
    }

    private int getVal(String str)
    {
        try
        {
            return Integer.parseInt(str);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * Releases only the most recently replaced color and font, then clears the references, so a
     * second call does nothing.
     */
    public void disposeOldObjs()
    {
        if (oldColor != null)
        {
            oldColor.dispose();
            oldColor = null;
        }
        if (oldFont != null)
        {
            oldFont.dispose();
            oldFont = null;
        }

    }

    public void dispose()
    {
        // Covers the current colors and fonts only. oldColor and oldFont are left for
        // disposeOldObjs.
        if (initialized)
        {
            for (int i = 0; i < COLCOUNT; i++)
            {
                colorList[i].dispose();
            }
            for (int i = 0; i < FONTCOUNT; i++)
            {
                fontList[i].dispose();
            }
            gurmukhiDlgFont.dispose();
            smallFont.dispose();
        }
    }

    public void setForeColor(PANEL panel, RGB color)
    {
        int num = panel.ordinal() * 2;
        assignColor(color, num);
    }

    public void setBackColor(PANEL panel, RGB color)
    {
        int num = panel.ordinal() * 2 + 1;
        assignColor(color, num);
    }

    public void setFont(PANEL panel, FontData data)
    {
        // Setting isDirty makes saveSettings write the file. The previous font is kept in oldFont
        // rather than disposed right away.
        isDirty = true;
        int num = panel.ordinal();
        if ((fontList[num] != null) && !fontList[num].isDisposed())
        {
            oldFont = fontList[num];
        }
        fontList[num] = new Font(objShell.getDisplay(), data);
    }

    private void assignColor(RGB color, int num)
    {
        isDirty = true;
        if ((colorList[num] != null) && !colorList[num].isDisposed())
        {
            oldColor = colorList[num];
        }
        colorList[num] = new Color(objShell.getDisplay(), color);
    }

    public Color getForeColor(PANEL panel)
    {
        int num = panel.ordinal() * 2;
        return colorList[num];
    }

    public Color getBackColor(PANEL panel)
    {
        int num = panel.ordinal() * 2 + 1;
        return colorList[num];
    }

    public Font getGurmukhiDlgFont()
    {
        return gurmukhiDlgFont;
    }

    public Font getFont(PANEL panel)
    {
        return fontList[panel.ordinal()];
    }

    public Font getSmallFont()
    {
        return smallFont;
    }

    public void saveSettings()
    {
        // Nothing is written unless a setter has run since the instance was created.
        if (!isDirty)
        {
            return;
        }
        // settings.ini is renamed to settings.bak, then read as the template while a new
        // settings.ini is written. If neither file exists, opening the backup throws
        // FileNotFoundException, which is printed.
        backupIniFile();
        try (BufferedReader in = new BufferedReader(new FileReader("settings.bak"));
                BufferedWriter out = new BufferedWriter(new FileWriter("settings.ini")))
        {
            // These calls must match the read order in loadSettings. An EOFException from a short
            // template is printed after part of the file has already been written.
            writeAppTitle(in, out);
            writeDlgFontData(in, out);
            writePanelFontData(in, out);
            writePanelColorData(in, out);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void backupIniFile()
    {
        File file = new File("settings.ini");
        if (file.exists())
        {
            File bk = new File("settings.bak");
            if (bk.exists())
            {
                bk.delete();
            }
            file.renameTo(bk);
        }
    }

    // Copies blank and comment lines through, stopping after the next setting line
    private void writeCommentLines(BufferedReader in, BufferedWriter out) throws IOException
    {
        String inLine = null;
        while ((inLine = in.readLine()) != null)
        {
            // The setting line that ends the loop is consumed and dropped, because the caller
            // writes the current value in its place.
            if (!isEmptyOrCommentLine(inLine))
            {
                return;
            }
            out.write(inLine);
            out.newLine();
        }
        throw new EOFException();
    }

    private void writeAppTitle(BufferedReader in, BufferedWriter out) throws IOException
    {
        writeCommentLines(in, out);
        out.write(APP_TITLE);
        out.newLine();
    }

    private void writeDlgFontData(BufferedReader in, BufferedWriter out) throws IOException
    {
        writeCommentLines(in, out);
        // Only the first FontData entry is saved, written as name:height:style so that it is
        // parsed back the same way it was loaded.
        FontData data = gurmukhiDlgFont.getFontData()[0];
        out.write(data.getName() + ":" + data.getHeight() + ":" + data.getStyle());
        out.newLine();
    }

    private void writePanelFontData(BufferedReader in, BufferedWriter out) throws IOException
    {
        for (int cnt = 0; cnt < FONTCOUNT; cnt++)
        {
            writeCommentLines(in, out);
            FontData data = fontList[cnt].getFontData()[0];
            out.write(data.getName() + ":" + data.getHeight() + ":" + data.getStyle());
            out.newLine();
        }
    }

    private void writePanelColorData(BufferedReader in, BufferedWriter out) throws IOException
    {
        for (int cnt = 0; cnt < COLCOUNT; cnt++)
        {
            writeCommentLines(in, out);
            // Colors are written in index order, foreground then background for each panel, to
            // match loadPanelColors.
            RGB data = colorList[cnt].getRGB();
            out.write(data.red + ":" + data.green + ":" + data.blue);
            out.newLine();
        }
    }
}
