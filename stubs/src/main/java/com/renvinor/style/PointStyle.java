// Stand-in for the map SDK (com.renvinor): a point's bitmap and sizes.
package com.renvinor.style;

import android.graphics.Bitmap;

public class PointStyle extends Style {
    public final float size;
    public final float pickingSize;
    public final Bitmap bitmap;

    protected PointStyle(Builder<?> builder) {
        super(builder);
        this.size = builder.size;
        this.pickingSize = builder.pickingSize;
        this.bitmap = builder.bitmap;
    }

    public static Builder<?> builder() {
        return new Builder();
    }

    public static class Builder<T extends Builder<T>> extends Style.Builder<T> {
        protected float size = 0.1f;
        protected float pickingSize = 0.1f;
        protected Bitmap bitmap;

        public T setSize(float size) {
            this.size = size;
            return self();
        }

        public T setPickingSize(float pickingSize) {
            this.pickingSize = pickingSize;
            return self();
        }

        public T setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return self();
        }

        public PointStyle build() {
            return new PointStyle(this);
        }
    }
}
