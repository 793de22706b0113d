// Stand-in for the map SDK (com.renvinor): a line's width, bitmap, joins and the style of its points.
package com.renvinor.style;

import android.graphics.Bitmap;

public class LineStyle extends Style {
    public final float width;
    public final Bitmap bitmap;
    public final PointStyle pointStyle;
    public final int lineJoinMode;

    protected LineStyle(Builder<?> builder) {
        super(builder);
        this.width = builder.width;
        this.bitmap = builder.bitmap;
        this.pointStyle = builder.pointStyle;
        this.lineJoinMode = builder.lineJoinMode;
    }

    public static Builder<?> builder() {
        return new Builder();
    }

    public static class Builder<T extends Builder<T>> extends Style.Builder<T> {
        protected float width = 0.1f;
        protected Bitmap bitmap;
        protected PointStyle pointStyle;
        protected int lineJoinMode;

        public T setWidth(float width) {
            this.width = width;
            return self();
        }

        public T setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return self();
        }

        public T setPointStyle(PointStyle pointStyle) {
            this.pointStyle = pointStyle;
            return self();
        }

        public T setLineJoinMode(int lineJoinMode) {
            this.lineJoinMode = lineJoinMode;
            return self();
        }

        public LineStyle build() {
            return new LineStyle(this);
        }
    }
}
