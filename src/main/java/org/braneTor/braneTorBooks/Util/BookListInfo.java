/*
 * Mutable bean for one book entry: title, author, volume, id, version and count, plus selected and
 * updateable flags that start false. It holds no logic; fields mean whatever the code filling them
 * sets.
 */
package org.braneTor.braneTorBooks.Util;

public class BookListInfo {

	private String _Title;
	private String _Author;
	private String _Volume;
	private int _Id;
	/**
	 * Version kept as a float, the same type Data.getLocalVersion and Data.getCurrentVersion
	 * return.
	 */
	private float _Ver;
	private int _Count;
	private boolean _isSelected = false;
	private boolean _isUpdateable = false;
	
	public int getId() {
		return _Id;
	}

	public void setId(int id) {
		_Id = id;
	}

	public float getVer() {
		return _Ver;
	}

	public void setVer(float ver) {
		_Ver = ver;
	}

	public String getTitle() {
		return _Title;
	}

	public void setTitle(String title) {
		_Title = title;
	}

	public String getAuthor() {
		return _Author;
	}

	public void setAuthor(String author) {
		_Author = author;
	}

	public int getCount() {
		return _Count;
	}

	public void setCount(int count) {
		_Count = count;
	}

	public String getVolume() {
		return _Volume;
	}

	public void setVolume(String volume) {
		_Volume = volume;
	}
	
	public boolean getIsSelected() {
		return _isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		_isSelected = isSelected;
	}
	
	public boolean getIsUpdateable() {
		return _isUpdateable;
	}

	public void setIsUpdateable(boolean isUpdateable) {
		_isUpdateable = isUpdateable;
	}
}
