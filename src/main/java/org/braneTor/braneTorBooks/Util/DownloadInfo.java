/*
 * Public-field record of a book number, priority and percent.
 */
package org.braneTor.braneTorBooks.Util;

public class DownloadInfo {
	
	public int BookNo;
	public int Priority;
	public int Percent;
	
}
