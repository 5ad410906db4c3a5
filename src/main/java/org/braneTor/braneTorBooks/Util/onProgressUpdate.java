/*
 * Callbacks a listener implements to get progress reports for a download, keyed by its id, and a
 * success flag when it finishes.
 */
package org.braneTor.braneTorBooks.Util;

public interface onProgressUpdate
{
	public void progressUpdate(int downloadID, int percent, DownloadsMgr.status status, int downloaded, int total);
	public void downloadFinished(int downloadID, boolean success);
}
