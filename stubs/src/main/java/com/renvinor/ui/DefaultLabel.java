// Stand-in for the map SDK (com.renvinor): a label with a title and an optional description.
package com.renvinor.ui;

import com.renvinor.style.LabelStyle;

public class DefaultLabel extends Label {
    public final String title;
    public final String description;
    public final LabelStyle labelStyle;

    public DefaultLabel(String title) {
        this(title, null, LabelStyle.builder().build());
    }

    public DefaultLabel(String title, String description, LabelStyle labelStyle) {
        this.title = title;
        this.description = description;
        this.labelStyle = labelStyle;
    }
}
