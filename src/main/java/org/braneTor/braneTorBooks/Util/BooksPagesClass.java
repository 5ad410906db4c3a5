/*
 * Public-field record of a book number, bookmark count and page ids.
 */
package org.braneTor.braneTorBooks.Util;

import java.util.ArrayList;

public class BooksPagesClass {
	
	public int Count;
	public int BookNo;
	public ArrayList<Integer> PagesNo = new ArrayList<Integer>();

}
