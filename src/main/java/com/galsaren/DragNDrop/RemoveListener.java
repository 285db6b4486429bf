package com.galsaren.DragNDrop;

/**
 * Told when a row is removed from the list.
 */
public interface RemoveListener {

	void onRemove(int which);
}
