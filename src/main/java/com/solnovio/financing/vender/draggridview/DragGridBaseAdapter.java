/*
 * Lets a drag grid move an item between positions and hide one position.
 */
package com.solnovio.financing.vender.draggridview;

public interface DragGridBaseAdapter {
    public void reorderItems(int originalPosition, int newPosition);

    public void setHideItem(int hidePosition);
}
