// Stand-in for the map SDK (com.renvinor): a marker's bitmap, size and orientation.
package com.renvinor.style;

import android.graphics.Bitmap;

public class MarkerStyle extends BillBoardStyle {
    public final int orientation;
    public final float size;
    public final Bitmap bitmap;

    protected MarkerStyle(Builder<?> builder) {
        super(builder);
        this.orientation = builder.orientation;
        this.size = builder.size;
        this.bitmap = builder.bitmap;
    }

    public static Builder<?> builder() {
        return new Builder();
    }

    public static class Builder<T extends Builder<T>> extends BillBoardStyle.Builder<T> {
        protected int orientation;
        protected float size = 1;
        protected Bitmap bitmap;

        public T setOrientation(int orientation) {
            this.orientation = orientation;
            return self();
        }

        public T setSize(float size) {
            this.size = size;
            return self();
        }

        public T setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return self();
        }

        public MarkerStyle build() {
            return new MarkerStyle(this);
        }
    }
}
