package org.minolio.gurbaniviewer.model.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.minolio.gurbaniviewer.model.IFileReader;
import org.minolio.gurbaniviewer.model.LineRecord;
import org.minolio.utils.ErrorCodes;

/**
 * This class is one of the implementations of IFileReader. It reads a
 * file with a header followed by records of three lines each.
 */
public class SGGSReader implements IFileReader {
	
	/**
	 * The file's LineRecord object list
	 */
	private List<LineRecord> fileRecs = new ArrayList<LineRecord>();
	
	/**
	 * The pageIndex gives the first record of each page.
	 */
	private List<Integer> pageIndex = new ArrayList<Integer>(1500);
	
	/**
	 * Number of lines used to store the file records information
	 */
	private static final int LINEPERREC = 3;
	
	/**
	 * Pattern matching one line including its line end
	 */
	private static final String LINEPATTERN = ".*\r?\n";

	/**
	 * Marker string in file for indicating that the header information has ended.
	 */
	public static final String END_OF_HEADER_STR = "***END OF HEADER***";
	
	/**
	 * Marker string in file indicating an new page
	 */
	private static final String PAGETAG = "pMnw ";

	/* (non-Javadoc)
	 * @see org.minolio.gurbaniviewer.model.IFileReader#getRecordNumber(int)
	 */
	public int getRecordNumber(int pageNo){
		// Clamp the page number into the index range, e.g. with 10 pages, -3 gives page 0 and 25
		// gives page 9.
		pageNo = (pageNo < 0) ? 0 : pageNo; 
		pageNo = (pageNo >= pageIndex.size()) 
					? pageIndex.size()-1 : pageNo; 
		// Only an empty page index leaves -1 after clamping; record 1 is returned then.
		if(pageNo == -1){
			return 1;
		}
		return pageIndex.get(pageNo);
	}

	/* (non-Javadoc)
	 * @see org.minolio.gurbaniviewer.model.IFileReader#load(java.lang.String)
	 */
	public void load(String fileName) throws IOException, ParseException{
		try{
			
			File file = new File(fileName);
			// If the given path does not exist, fall back to the same file name relative to the
			// current directory.
			if(!file.exists()) {
				file = new File("./" + file.getName());
				
			}
			//Open the file in read mode and read the whole file
			FileInputStream inputStream = new FileInputStream(file);
			
			FileChannel channel = inputStream.getChannel();
			// The whole file is mapped read-only as one region.
			MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0,
					(int)channel.size());
			// ISO-8859-1 maps every byte to exactly one char.
			Charset charset = Charset.forName("8859_1");
			CharsetDecoder decoder = charset.newDecoder();
			// The decoded chars live in a new buffer, so the channel can be closed before parsing.
			CharBuffer fileBuffer = decoder.decode(buffer);
			
			//Close the file channel.
			channel.close();
			inputStream.close();
			
			// Records and page entries are appended to the current lists; call dispose before
			// loading another file.
			buildFileRecords(fileBuffer);
		} catch(CharacterCodingException e){
			throw new ParseException(ErrorCodes.getErrorMsg(ErrorCodes.ERROR_PARSING_FILE), 1);
		}	
	}

	/* (non-Javadoc)
	 * @see org.minolio.gurbaniviewer.model.IFileReader#iterator(int)
	 */
	public Iterator<LineRecord> iterator(int num) {
		return new ReaderIterator(num);
	}
	
	/**
	 * Inner class implementing the iterator for the reader
	 *
	 */
	class ReaderIterator implements Iterator<LineRecord>{
		int recNum = 0;

		/**
		 * Iteration starts at the given zero-based record index and runs to the last record.
		 */
		public ReaderIterator(int recordNum){
			recNum = recordNum;
		}

		public boolean hasNext() {
			if(recNum < fileRecs.size()){
				return true;
			}
			return false;
		}

		public LineRecord next() {
			return fileRecs.get(recNum++);
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	/* (non-Javadoc)
	 * @see org.minolio.gurbaniviewer.model.IFileReader#dispose()
	 */
	public void dispose(){
		fileRecs.clear();
		pageIndex.clear();
	}
	
	/**
	 * Build the file record information
	 * 
	 * @param fileBuffer - the CharBuffer on which the pattern Matcher 
	 * will apply
	 * @throws ParseException
	 */
	private void buildFileRecords(CharBuffer fileBuffer)
	throws ParseException{
		Pattern pLine = Pattern.compile(LINEPATTERN);
		Matcher eolMatcher = pLine.matcher(fileBuffer);
		eolMatcher.reset();
		
		//Fail if the header does not end in this file.
		boolean headerFound = skipHeaderLines(eolMatcher);
		// The matcher continues from the line after the header boundary.
		if(!headerFound)
			throw new ParseException(ErrorCodes.getErrorMsg(ErrorCodes.HEADER_NOT_FOUND), 0);

		int recCnt = 0;
		String[] oneRec = new String[LINEPERREC];
		int cntr = 0;
		int pageNo = 0;
		//Read the lines in chunks of three
		while(eolMatcher.find()){
			String strLine = eolMatcher.group();
			// The length includes the line end, so this drops empty lines and lines holding a
			// single character.
			if(strLine.length() <= 2) continue; //avoid blank lines

			//A line starting with the page tag marks a new page.
			if(strLine.indexOf(PAGETAG) == 0){
				//Add the current record number to the page index
				pageIndex.add(recCnt);
				// Records after the n-th page tag get page number n, while that tag's first record
				// is stored at pageIndex position n-1.
				pageNo++;
			}else{
				//Put content in the buffer without surrounding whitespace.
				oneRec[cntr] = strLine.trim();
				cntr++;
			}
			//If three lines has been read add the record to the list.
			if(cntr == LINEPERREC){
				// addRec passes on the strings, not the array, so reusing oneRec does not change
				// added records. Fewer than three lines left at the end of the file form no
				// record.
				addRec(oneRec, recCnt, pageNo);
				cntr = 0;
				recCnt++;
			}
		}		
	}

	/**
	 * Skip the header lines
	 * @param eolMatcher - the line matcher positioned at the start of the file
	 * @return - true if the end of the header was found
	 */
	private boolean skipHeaderLines(Matcher eolMatcher) {
		while(eolMatcher.find()){
			String strLine = eolMatcher.group();
			if(isEndOfCPInfo(strLine)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Add a record to the record list
	 * @param oneRec - the three lines of the record
	 * @param recCnt - the record number
	 * @param pageNo - the page the record belongs to
	 */
	private void addRec(String[] oneRec, int recCnt, int pageNo) {
		// Only the first line of a record, the Punjabi text, is cut after its last ']'.
		fileRecs.add(new LineRecord(formatPunjabiString(oneRec[0]), oneRec[1],
				oneRec[2], recCnt, pageNo));
	}

	/**
	 * Checks if a string ends the header information section
	 * @param line - the string to be checked
	 * @return - true if this is a boundary line
	 */
	private boolean isEndOfCPInfo(String line){
		// A line is a boundary if it starts with fourteen asterisks or contains the end-of-header
		// marker anywhere.
		if(line.indexOf("**************") != 0 && line.indexOf(END_OF_HEADER_STR) < 0)
			return false;
		return true;
	}

	/**
	 * Cut off anything following the last ']' in the string
	 * @param str - the string that is to be formatted
	 * @return - returns a formatted string
	 */
	private String formatPunjabiString(String str){
		int end = str.lastIndexOf("]");
		// A missing ']' or one at position 0 keeps the whole string, e.g. "ab]cd" gives "ab]".
		end = (end <=0)? str.length(): end+1;
		return str.substring(0, end);
	}
}
