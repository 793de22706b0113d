// Stand-in for the map SDK (com.renvinor): a polygon's fill colour and outline.
package com.renvinor.style;

public class PolygonStyle extends Style {
    public final LineStyle lineStyle;

    protected PolygonStyle(Builder<?> builder) {
        super(builder);
        this.lineStyle = builder.lineStyle;
    }

    public static Builder<?> builder() {
        return new Builder();
    }

    public static class Builder<T extends Builder<T>> extends Style.Builder<T> {
        protected LineStyle lineStyle;

        public T setLineStyle(LineStyle lineStyle) {
            this.lineStyle = lineStyle;
            return self();
        }

        public PolygonStyle build() {
            return new PolygonStyle(this);
        }
    }
}
