/*
 * Callbacks a draggable grid uses to toggle delete buttons, hide items and reorder them.
 */
package com.alravio.xxztc.android.parents.model.adapter;

public interface IDragGridView {

    public void showDeleteButton(boolean isVisiable);

    public void hidePressItem(int position);

    public void recollectionItems(int oldPosition, int newPosition);

}
