/*
 * Callback interfaces in one namespace; GraphicView calls the down, move, up, focus and visibility
 * ones from its touch and draw handling, with a flag marking secondary-pointer events.
 */
package com.torratia.windows.gui;

public interface Listeners
{
	interface OnClickListener
	{
		public void OnClick(GraphicView view);
	}

	interface OnLongClickListener 
	{
		public void OnLongClick(GraphicView view);
	}

	interface OnFocusChangeListener {
		void OnFocusChange(boolean new_focus);
	}

	interface OnDownListener {
		void OnDown(GraphicView view, int x, int y, boolean secondary);
	}

	interface OnMoveListener {
		void OnMove(int x, int y, boolean secondary);
	}

	interface OnUpListener {
		void OnUp(boolean secondary);
	}

	interface OnVisibilityChangedListener {
		void OnVisibilityChanged(boolean current_state);
	}
}
