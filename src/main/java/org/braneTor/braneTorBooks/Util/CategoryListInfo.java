/*
 * Mutable bean for one category entry: an id, a string value, a count and a selected flag that
 * starts false; it only stores what callers set.
 */
package org.braneTor.braneTorBooks.Util;

public class CategoryListInfo {

	private String _Value;
	private int _Id;
	private int _Count;
	private boolean _isSelected = false;
	
	public int getId() {
		return _Id;
	}

	public void setId(int id) {
		_Id = id;
	}

	public String getValue() {
		return _Value;
	}

	public void setValue(String value) {
		_Value = value;
	}
	
	public boolean getIsSelected() {
		return _isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		_isSelected = isSelected;
	}

	public int getCount() {
		return _Count;
	}

	public void setCount(int count) {
		_Count = count;
	}
}
