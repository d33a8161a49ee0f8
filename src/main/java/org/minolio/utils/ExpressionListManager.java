/*
 * Builds regular-expression strings from a search phrase in one of five modes, and supplies the
 * mode labels for display. The label at index n of getDisplayList describes the pattern that
 * getExpressionString builds for sel n. A single lazily created instance holds the label list.
 */
package org.minolio.utils;

import java.util.ArrayList;
import java.util.List;

public class ExpressionListManager
{

    static ExpressionListManager listObj = null;
    List<String> dispList = new ArrayList<String>();

    public static ExpressionListManager getObject()
    {
        if (listObj == null)
        {
            listObj = new ExpressionListManager();
        }
        return listObj;
    }

    private ExpressionListManager()
    {
        init();
    }

    private void init()
    {
        addItem("Exact Match From Start");
        addItem("Exact Match From Anywhere");
        addItem("First Letters From Start");
        addItem("First Letters From Anywhere");
        addItem("Match any words");
    }

    public void addItem(String dispItem)
    {
        dispList.add(dispItem);
    }

    public String [] getDisplayList()
    {
        return dispList.toArray(new String[dispList.size()]);
    }

    /**
     * A sel outside 0 to 4 returns str unchanged. Case 3 lets the first-letter pattern begin at
     * the start, after a space, or after a space followed by i.
     */
    public String getExpressionString(int sel, String str)
    {
        switch (sel)
        {
            case 0:
                return "^" + str;

            case 1:
                return str;

            case 2:
                return "^" + getFirstLetterString(str);

            case 3:
                return "( | i|^)" + getFirstLetterString(str);

            case 4:
                return getMatchAnyWords(str);
        }
        return str;
    }

    /**
     * Splitting on single spaces leaves empty pieces wherever spaces repeat, and these are
     * skipped, so "foo  bar" gives \bfoo\b|\bbar\b. Words go in unescaped, so any regex characters
     * in them keep their meaning.
     */
    private String getMatchAnyWords(String str)
    {
        StringBuffer pat = new StringBuffer();
        boolean firstword = true;
        String[] words = str.split(" ");
        for(int i = 0; i < words.length; i++)
        {
            if (!" ".equals(words[i]) && !"".equals(words[i]))
            {
                if (!firstword)
                {
                    pat.append("|");
                }

                pat.append("\\b").append(words[i]).append("\\b");
                firstword = false;
            }
        }
        return pat.toString();
    }

    /**
     * Needs at least one non-space character; otherwise charAt(-1) throws
     * StringIndexOutOfBoundsException.
     */
    private String addSpacesToString(String searchStr)
    {
        String str = searchStr.replaceAll(" ", "");

        StringBuffer strBuffer = new StringBuffer();
        for (int i = 0; i < str.length() - 1; i++)
        {
            strBuffer.append(str.charAt(i) + " ");
        }
        strBuffer.append(str.charAt(str.length() - 1));
        return strBuffer.toString();
    }

    /**
     * formatString spreads a single token into letters, so "abc" yields a[^ ]*[ ]+b[^ ]*[ ]+c,
     * while "ab cd" yields ab[^ ]*[ ]+cd. Each later piece must come after the rest of the
     * previous word and one or more spaces.
     */
    private String getFirstLetterString(String searchStr)
    {
        String str = formatString(searchStr);

        StringBuffer pat = new StringBuffer();
        String[] part = str.split(" ");

        pat.append(part[0]);
        for (int i = 1; i < part.length; i++)
        {
            if (!"".equals(part[i]))
            {
                pat.append("[^ ]*[ ]+").append(part[i]);
            }
        }
        return pat.toString();
    }

    public String formatString(String searchStr)
    {
        String str = searchStr.trim();
        if (str.indexOf(' ') == -1)
        {
            str = addSpacesToString(searchStr);
        }
        return str;
    }
}
