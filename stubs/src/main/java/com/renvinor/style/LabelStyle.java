// Stand-in for the map SDK (com.renvinor): the fonts and padding of an element's label.
package com.renvinor.style;

import android.graphics.Paint;
import android.graphics.Typeface;

public class LabelStyle {
    public final Typeface titleFont;
    public final float titleSize;
    public final Typeface descriptionFont;
    public final float descriptionSize;
    public final Paint.Align descriptionAlign;
    public final int edgePadding;
    public final int linePadding;

    protected LabelStyle(Builder builder) {
        this.titleFont = builder.titleFont;
        this.titleSize = builder.titleSize;
        this.descriptionFont = builder.descriptionFont;
        this.descriptionSize = builder.descriptionSize;
        this.descriptionAlign = builder.descriptionAlign;
        this.edgePadding = builder.edgePadding;
        this.linePadding = builder.linePadding;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Typeface titleFont = Typeface.DEFAULT_BOLD;
        private float titleSize = 22;
        private Typeface descriptionFont = Typeface.DEFAULT;
        private float descriptionSize = 16;
        private Paint.Align descriptionAlign = Paint.Align.CENTER;
        private int edgePadding;
        private int linePadding;

        public Builder setTitleFont(Typeface font, float size) {
            this.titleFont = font;
            this.titleSize = size;
            return this;
        }

        public Builder setDescriptionFont(Typeface font, float size) {
            this.descriptionFont = font;
            this.descriptionSize = size;
            return this;
        }

        public Builder setDescriptionAlign(Paint.Align align) {
            this.descriptionAlign = align;
            return this;
        }

        public Builder setEdgePadding(int edgePadding) {
            this.edgePadding = edgePadding;
            return this;
        }

        public Builder setLinePadding(int linePadding) {
            this.linePadding = linePadding;
            return this;
        }

        public LabelStyle build() {
            return new LabelStyle(this);
        }
    }
}
