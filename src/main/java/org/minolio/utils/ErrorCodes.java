/*
 * Gives each error message a sequential integer code as the static constants are initialized, and
 * formats a code with its message for display. Each code is also the message's index in errorList.
 */
package org.minolio.utils;

import java.util.ArrayList;
import java.util.List;

public class ErrorCodes
{
   /**
    * Static initializers run in textual order, so these two fields must stay above the constants,
    * or addErrorMsg would find errorList still null.
    */
   private static int code = 0;
   private static List<String> errorList = new ArrayList<String>();

   private ErrorCodes()
   {
   }

   private static int addErrorMsg(String errMsg)
   {
      int errCode = code++;
      errorList.add(errCode, errMsg);
      return errCode;
   }

   public static int ERROR_UNKNOWN = addErrorMsg("Unknown Error");
   public static int ERROR_PARSING_FILE = addErrorMsg("Encountered an unknown error parsing the input file");
   public static int HEADER_NOT_FOUND = addErrorMsg("Header record not found.  The file must contain the following tag before the start of the records.\n\n***END OF HEADER***");

   public static String getErrorMsg(int code)
   {
      return getErrorString(code) + "   " + errorList.get(code);
   }

   /**
    * Code 1 gives "ERR001:". A code of three or more digits gets no padding, because paddCnt is
    * then zero or negative.
    */
   private static String getErrorString(int code)
   {
      // error codes are zero-padded to three digits
      int paddCnt = 3 - (code+"").length();
      StringBuffer str = new StringBuffer("ERR");

      for (int i = 0; i < paddCnt; i++)
      {
         str.append("0");
      }
      str.append((code + ":"));
      return str.toString();
   }
}
