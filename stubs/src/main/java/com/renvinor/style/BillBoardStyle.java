// Stand-in for the map SDK (com.renvinor): the anchor that marker and text styles share.
package com.renvinor.style;

public abstract class BillBoardStyle extends Style {
    public final float anchorX;
    public final float anchorY;

    protected BillBoardStyle(Builder<?> builder) {
        super(builder);
        this.anchorX = builder.anchorX;
        this.anchorY = builder.anchorY;
    }

    public abstract static class Builder<T extends Builder<T>> extends Style.Builder<T> {
        protected float anchorX;
        protected float anchorY;

        public T setAnchorX(float anchorX) {
            this.anchorX = anchorX;
            return self();
        }

        public T setAnchorY(float anchorY) {
            this.anchorY = anchorY;
            return self();
        }
    }
}
