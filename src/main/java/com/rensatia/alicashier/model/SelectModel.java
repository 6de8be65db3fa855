package com.rensatia.alicashier.model;

/**
 * A list item paired with its checked state, for single-choice lists.
 */
public class SelectModel<T> {
    private T data;
    private boolean selected;

    public SelectModel(T data, boolean selected) {
        this.data = data;
        this.selected = selected;
    }

    public T getData() {
        return data;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Changes only this item; unchecking the others for a single choice is up to the caller.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
