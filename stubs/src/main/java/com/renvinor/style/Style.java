// Stand-in for the map SDK (com.renvinor): the base of all element styles, built by self-typed builders.
package com.renvinor.style;

public abstract class Style {
    public final Color color;

    protected Style(Builder<?> builder) {
        this.color = new Color(builder.color);
    }

    public abstract static class Builder<T extends Builder<T>> {
        protected int color = android.graphics.Color.WHITE;

        @SuppressWarnings("unchecked")
        protected T self() {
            return (T) this;
        }

        public T setColor(int color) {
            this.color = color;
            return self();
        }
    }
}
