// Stand-in for the map SDK (com.renvinor): a text's font and size; the stand-in places no texts against each other, so overlap is allowed.
package com.renvinor.style;

import android.graphics.Typeface;

public class TextStyle extends BillBoardStyle {
    public final Typeface font = Typeface.DEFAULT;
    public final int size;
    public final boolean allowOverlap = true;

    protected TextStyle(Builder<?> builder) {
        super(builder);
        this.size = builder.size;
    }

    public static Builder<?> builder() {
        return new Builder();
    }

    public static class Builder<T extends Builder<T>> extends BillBoardStyle.Builder<T> {
        protected int size = 16;

        public T setSize(int size) {
            this.size = size;
            return self();
        }

        public TextStyle build() {
            return new TextStyle(this);
        }
    }
}
