package org.braneTor.braneTorBooks.qact;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Action item, displayed as menu with icon and text.
 * 
 */
public class ActionItem 
{
	private Drawable icon;
	private Bitmap thumb;
	private String title;
	/**
	 * -1 means no id. The constructors that take none pass -1.
	 */
	private int actionId = -1;
	private boolean selected;
	private boolean sticky;
	
	/**
	 * A null font and size 0 are the defaults for every constructor that takes no font.
	 */
	private Typeface font = null;
	private int fontSize_PX = 0;
	
	/**
	 * Constructor
	 */
	public ActionItem() 
	{
		// Delegates with no id, title or icon.
		this(-1, null, null);
	}
	
	/**
	 * Constructor 
	 * 
	 * @param actionId Action id of the item
	 * @param title Text to show for the item
	 * @param icon {@link Drawable} to show as menu icon
	 */
	public ActionItem(int actionId, String title, Drawable icon) 
	{
		this.title = title;
		this.icon = icon;
		this.actionId = actionId;
	}
	
	/**
	 * Constructor 
	 * 
	 * @param actionId Action id of the item
	 * @param title Text to show for the item
	 * @param icon {@link Drawable} to show as menu icon
	 * @param font {@link Typeface} of the title
	 * @param fontSizePX font size in pixels
	 */
	public ActionItem(int actionId, String title, Drawable icon, Typeface font, int fontSizePX) 
	{
		// Sets all fields directly instead of chaining, so font and size are set together with the
		// rest.
		this.title = title;
		this.icon = icon;
		this.actionId = actionId;
		this.font = font;
		this.fontSize_PX = fontSizePX;
	}

	/**
	 * Constructor 
	 * 
	 * @param actionId Action id of the item
	 * @param title Text to show for the item
	 */
	public ActionItem(int actionId, String title) 
	{
		this(actionId, title, null);
	}
	
	/**
	 * Constructor 
	 * 
	 * @param actionId Action id of the item
	 * @param title Text to show for the item
	 * @param font {@link Typeface} of the title
	 * @param fontSize_PX font size in pixels
	 */
	public ActionItem(int actionId, String title, Typeface font, int fontSize_PX) 
	{
		// Chains with a null icon, then sets font and size, which the three-argument constructor
		// leaves at their defaults.
		this(actionId, title, null);
		this.font = font;
		this.fontSize_PX = fontSize_PX;
	}

	/**
	 * Constructor 
	 * 
	 * @param icon {@link Drawable} action icon
	 */
	public ActionItem(Drawable icon) 
	{
		this(-1, null, icon);
	}
	
	/**
	 * Constructor 
	 * 
	 * @param actionId Action id for this action
	 * @param icon {@link Drawable} action icon
	 */
	public ActionItem(int actionId, Drawable icon) 
	{
		this(actionId, null, icon);
	}
	
	/**
	 * Set action title
	 * 
	 * @param title action title
	 */
	public void setTitle(String title) 
	{
		this.title = title;
	}
	
	/**
	 * Get action title
	 * @return action title
	 */
	public String getTitle() 
	{
		return this.title;
	}
	
	/**
	 * Set action icon
	 * @param icon {@link Drawable} action icon
	 */
	public void setIcon(Drawable icon) 
	{
		this.icon = icon;
	}
	
	/**
	 * Get action icon
	 * @return  {@link Drawable} action icon
	 */
	public Drawable getIcon() 
	{
		return this.icon;
	}

	/**
	 * Set action id
	 * @param actionId Action id for this action
	 */
	public void setActionId(int actionId) 
	{
		this.actionId = actionId;
	}

	/**
	 * Get action id
	 * @return Action id for this action
	 */
	public int getActionId() 
	{
		return actionId;	
	}

	/**
	 * Set sticky status of this action
	 * @param sticky true if this item is sticky, false otherwise
	 */
	public void setSticky(boolean sticky) 
	{
		this.sticky = sticky;
	}

	/**
	 * Get sticky status of this action
	 * @return true if this item is sticky, false otherwise
	 */
	public boolean isSticky() 
	{
		return sticky;
	}

	/**
	 * Set selected flag;
	 * 
	 * @param selected Flag to indicate the item is selected
	 */
	public void setSelected(boolean selected) 
	{
		this.selected = selected;
	}
	/**
	 * Check if item is selected
	 * @return true or false
	 */
	public boolean isSelected()
	{
		return this.selected;
	}
	
	/**
	 * The thumbnail is separate from the icon and is only set here. No constructor sets it.
	 */
	public void setThumb(Bitmap thumb)
	{
		this.thumb = thumb;
	}
	
	public Bitmap getThumb()
	{
		return thumb;
	}
	
	/**
	 * The font and its pixel size are always replaced together.
	 */
	public void setFont(Typeface tf, int fontSizeInPX)
	{
		this.font = tf;
		this.fontSize_PX = fontSizeInPX;
	}
	
	
	public int getFontSizePX()
	{
		return fontSize_PX;
	}
	public Typeface getFont()
	{
		return font;
	}
}
