package com.galsaren.DragNDrop;

/**
 * Told where a dragged row was dropped.
 */
public interface DropListener {

	/**
	 * @param from the position the row was taken from
	 * @param to the position it was dropped on
	 */
	void onDrop(int from, int to);
}
