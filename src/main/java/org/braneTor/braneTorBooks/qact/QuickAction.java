/*
 * Builds a popup menu as a scrolling column or row of text items, one per added ActionItem, in the
 * order they were added. Each show call creates a fresh view tree and PopupWindow from the current
 * item list, so items added later appear on the next show. A tap on a row passes its list position
 * and action id to the listener, if one is set, and then dismisses the window.
 */
package org.braneTor.braneTorBooks.qact;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The popup menu that every screen opens from its menu button or the menu key: one row per
 * ActionItem, shown with its title, font and pixel size. A tap reports the row's position and
 * action id to the listener, then closes the popup.
 */
public class QuickAction
{
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public interface OnActionItemClickListener
	{
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context context;
	private final int orientation;
	private final ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;
	private PopupWindow window;
	private int animStyle = 0;

	public QuickAction(Context context)
	{
		this(context, VERTICAL);
	}

	public QuickAction(Context context, int orientation)
	{
		this.context = context;
		this.orientation = orientation;
	}

	public void addActionItem(ActionItem action)
	{
		actionItems.add(action);
	}

	/**
	 * Searches the list in order and returns the first item with that id, so duplicate ids resolve
	 * to the earliest added; returns null when nothing matches.
	 */
	public ActionItem getActionItem(int actionId)
	{
		for (ActionItem item : actionItems)
			if (item.getActionId() == actionId)
				return item;
		return null;
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener)
	{
		this.listener = listener;
	}

	public void setAnimStyle(int animStyle)
	{
		this.animStyle = animStyle;
	}

	public void show(View anchor)
	{
		LinearLayout tracks = new LinearLayout(context);
		tracks.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		tracks.setBackgroundColor(Color.rgb(0x30, 0x30, 0x30));
		for (int i = 0; i < actionItems.size(); i++)
			tracks.addView(itemView(actionItems.get(i), i));

		ScrollView root = new ScrollView(context);
		root.addView(tracks);
		// Focusable, so the popup takes key input and the back key closes it.
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// PopupWindow relies on a background drawable to react to outside touches; a transparent
		// one leaves the dark track color showing.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		if (animStyle != 0)
			window.setAnimationStyle(android.R.style.Animation_Dialog);
		window.showAsDropDown(anchor);
	}

	/**
	 * Does nothing before the first show; after that it closes the most recently created window.
	 */
	public void dismiss()
	{
		if (window != null)
			window.dismiss();
	}

	private View itemView(final ActionItem item, final int pos)
	{
		TextView row = new TextView(context);
		row.setText(item.getTitle());
		row.setTextColor(Color.WHITE);
		row.setGravity(Gravity.CENTER);
		row.setPadding(24, 12, 24, 12);
		if (item.getFont() != null)
			row.setTypeface(item.getFont());
		// A size of zero or less keeps the TextView's default text size.
		if (item.getFontSizePX() > 0)
			row.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getFontSizePX());
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onItemClick(QuickAction.this, pos, item.getActionId());
				// Dismissal comes after the callback, so the listener runs while the popup is
				// still open.
				dismiss();
			}
		});
		return row;
	}
}
