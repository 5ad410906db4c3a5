/*
 * Holds one row of a contents, bookmark or search list; PageNo and PageTitle start as empty
 * strings, so their getters return null only after a setter stores null.
 */
package org.braneTor.braneTorBooks.Util;

/**
 * One row of a book's contents, bookmarks or search hits: the page id, its printed number and its
 * title.
 */
public class TOCListInfo {
	private int PageId;
	private String PageNo = "";
	private String PageTitle = "";

	public int getPageId() {
		return PageId;
	}

	public void setPageId(int pageId) {
		PageId = pageId;
	}

	public String getPageNo() {
		return PageNo;
	}

	public void setPageNo(String pageNo) {
		PageNo = pageNo;
	}

	public String getPageTitle() {
		return PageTitle;
	}

	public void setPageTitle(String pageTitle) {
		PageTitle = pageTitle;
	}
}
