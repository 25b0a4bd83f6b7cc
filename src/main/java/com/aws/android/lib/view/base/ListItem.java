package com.aws.android.lib.view.base;

/**
 * One row of a {@link BasicListView}: the text shown and the object it stands for.
 */
public class ListItem {

    private final String label;
    private final Object data;

    public ListItem(String label, Object data) {
        this.label = label;
        this.data = data;
    }

    public String getLabel() {
        return label;
    }

    public Object getData() {
        return data;
    }
}
