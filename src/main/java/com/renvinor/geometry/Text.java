package com.renvinor.geometry;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.Point3D;
import com.renvinor.components.TextureInfo;
import com.renvinor.layers.Layer;
import com.renvinor.projections.Projection;
import com.renvinor.renderprojections.RenderProjection;
import com.renvinor.style.StyleSet;
import com.renvinor.style.TextStyle;
import com.renvinor.utils.Utils;

/**
 * Class for presenting Text on the map.
 */
public class Text extends BillBoard {

    private String text;

    /**
     * Creates text element using the specified attributes and optional user data.
     * @param mapPos The map position of the text on map.
     * @param text The text string to display.
     * @param textStyle The style to use.
     * @param userData Optional custom user data. May be null.
     */
    public Text(MapPos mapPos, String text, TextStyle textStyle, Object userData) {
        this(mapPos, text, new StyleSet<TextStyle>(textStyle), userData);
    }

    /**
     * Creates text element using the specified attributes and optional user data.
     * @param mapPos The map position of the text on map.
     * @param text The text string to display.
     * @param styles The style-set to use.
     * @param userData Optional custom user data. May be null.
     */
    public Text(MapPos mapPos, String text, StyleSet<TextStyle> styles, Object userData) {
        super(null, mapPos, styles, userData);
        this.text = text;
    }

    /**
     * Creates text element using the specified attributes and optional user data.
     * @param baseElement Base element
     * @param text The text string to display.
     * @param textStyle The style to use.
     * @param userData Optional custom user data. May be null.
     */
    public Text(BaseElement baseElement, String text, TextStyle textStyle, Object userData) {
        this(baseElement, text, new StyleSet<TextStyle>(textStyle), userData);
    }

    /**
     * Creates text element using the specified attributes and optional user data.
     * @param baseElement Base element
     * @param text The text string to display.
     * @param styles The style-set to use.
     * @param userData Optional custom user data. May be null.
     */
    public Text(BaseElement baseElement, String text, StyleSet<TextStyle> styles, Object userData) {
        super(null, baseElement, styles, userData);
        this.text = text;
    }


    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public StyleSet<TextStyle> getStyleSet() {
        return (StyleSet<TextStyle>) styleSet;
    }

    /**
     * Set vector text style. If style is different to current style, element is redrawn.
     * @param style The style to set.
     */
    public void setStyle(TextStyle style) {
        setStyleSet(new StyleSet<TextStyle>(style));
    }

    /**
     * Set vector text style-set. If style-set is different to current style-set, element is redrawn.
     * @param styles Style-set to set.
     */
    public void setStyleSet(StyleSet<TextStyle> styles) {
        if (!styles.equals(styleSet)) {
            styleSet = styles;
            notifyElementChanged();
        }
    }


    /**
     * Get current text
     * @return Current text contents
     */
    public String getText() {
        return text;
    }

    /**
     * Update billboard text contents
     * @param text New billboard text
     */
    public void setText(String text) {
        // Texts are compared by content. An equal text causes no redraw.
        if (!text.equals(this.text)) {
            this.text = text;
            notifyElementChanged();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void setActiveStyle(int zoom) {
        // Nothing is done until calculateInternalState has created a state.
        TextInternalState internalState = getInternalState();
        if (internalState == null) {
            return;
        }
        TextStyle prevActiveStyle = (TextStyle) internalState.activeStyle;
        // An invisible element, or one with no style for this zoom, gets a null active style and
        // is hidden below.
        TextStyle activeStyle = (visible ? (TextStyle) styleSet.getZoomStyle(zoom) : null);

        // Update active style
        internalState.zoom = zoom;
        internalState.activeStyle = activeStyle;

        if (activeStyle == null) {
            internalState.visible = false;
            return;
        }

        // The text texture info is rebuilt when there was no previous style, or when the colour,
        // font or size differs.
        boolean reConstruct = (prevActiveStyle != null ? 
                (!activeStyle.color.equals(prevActiveStyle.color) || 
                        !activeStyle.font.equals(prevActiveStyle.font) ||
                        activeStyle.size != prevActiveStyle.size) : true);

        // This compares the string references, so a different String object with the same
        // characters also forces a rebuild.
        if (internalState.textInfo == null || internalState.textInfo.text != text) {
            reConstruct = true;
        }
        if (reConstruct) {
            internalState.textInfo = new TextInfo(text, activeStyle);
        }

        // Only overlapping texts without a base element are forced visible here. In every other
        // case the visible flag keeps its previous value.
        if (activeStyle.allowOverlap && baseElement == null) {
            internalState.visible = true;
        }
    }




    /**
     * Removes the current active style.
     * @deprecated Replaced by {@link #setActiveStyle(int)}
     */
    @Deprecated
    public void clearActiveStyle() {
        // Nothing here
    }

    /**
     * Calculate text texture info according to given text and style
     * @param text Text to contain in the texture
     * @param textStyle Text style
     * @return Texture info
     */
    public static TextureInfo createTextureInfo(String text, TextStyle textStyle) {

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextAlign(Paint.Align.LEFT);
        p.setTypeface(textStyle.font);
        p.setTextSize(textStyle.size);
        Paint.FontMetrics metrics = p.getFontMetrics();

        // The 4-pixel stroke extends 2 pixels past each glyph edge, so 4 is added to both
        // dimensions. Drawing then starts at 2,2.
        float rx = (p.measureText(text) + 4.0f);
        float ry = (-metrics.ascent + metrics.descent + 4.0f);

        int w = (int) rx;
        int h = (int) ry;
        w = Utils.upperPow2(w);
        h = Utils.upperPow2(h);

        // u and v are the share of the bitmap that the text covers. For example, rx = 100.5 in a
        // 128-pixel-wide bitmap gives u ≈ 0.785.
        float u = rx / w;
        float v = ry / h;
        // Bitmap rows grow downward, so the first two pairs map to the bottom edge of the text and
        // the last two to the top.
        float[] texCoords = new float[] {
                0.0f, v,
                u, v,
                0.0f, 0.0f,
                u, 0.0f,
        };

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        // Render text-bitmap + outline

        Canvas canvas = new Canvas(bitmap);

        // The white stroke is drawn first so the coloured fill lands on top of it, leaving a white
        // outline around each glyph.
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(4f);
        // A baseline at -ascent + 2 puts the top of the tallest glyphs at the 2-pixel padding.
        canvas.drawText(text, 2, -metrics.ascent + 2, p);

        p.setColor(textStyle.color.colorInt);
        p.setStyle(Paint.Style.FILL);

        canvas.drawText(text, 2, -metrics.ascent + 2, p);

        // These factors must match TextInfo(String, TextStyle), so that measured and rendered
        // sizes agree. For example, rx = 100 gives 300000 display units.
        float width = rx * 0.006f * 500000.0f;
        float height = ry * 0.006f * 500000.0f;

        return new TextureInfo(bitmap, texCoords, width, height);
    }

    public static void releaseTextureInfo(TextureInfo textureInfo) {
        if (textureInfo != null) {
            // After recycling, the bitmap and this texture info must not be used again.
            textureInfo.bitmap.recycle();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void updateInternalPlacement(final MapPos internalReferenceMapPos, float rotationAngle) {
        Layer layerLocal = this.getLayer();
        // Without a layer or render projection the placement cannot be converted, so the call is
        // ignored.
        if(layerLocal == null || layerLocal.getRenderProjection() == null){
            return;
        }
        final MapPos mapPos = layerLocal.getProjection().fromInternal(internalReferenceMapPos);
        // A redraw is triggered only when the position or the rotation actually changes.
        if (!mapPos.equals(this.mapPos) || rotationAngle != this.rotationAngle) {
            this.mapPos = mapPos;
            this.rotationAngle = rotationAngle;
            notifyElementChanged();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public TextInternalState getInternalState() {
        return (TextInternalState) internalState;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void calculateInternalState() {
        Projection proj = layer.getProjection();
        RenderProjection renderProj = layer.getRenderProjection();

        // Update base state
        if (baseElement != null) {
            // The base element is computed first, so it is current before this text's own state is
            // built.
            baseElement.calculateInternalState(proj, renderProj);
        }

        // Transform map-pos to display location
        Point3D pos = renderProj.project(layer.getProjection().toInternal(mapPos));
        double[] localFrameMatrix = renderProj.getLocalFrameMatrix(pos);

        // Create the internal state
        TextInfo textInfo = new TextInfo(text, (internalState != null ? (TextStyle) internalState.activeStyle : null));
        setInternalState(new TextInternalState(textInfo, pos, localFrameMatrix, rotationAngle, getInternalEnvelope()));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Envelope getInternalEnvelope() {
        final MapPos mapPosInternal = layer.getProjection().toInternal(mapPos);
        return new Envelope(mapPosInternal.x, mapPosInternal.y);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "Text [mapPos=" + mapPos + ", \"" + text + "\"]";
    }


    /**
     * Internal state of the text.
     */
    public static class TextInternalState extends BillBoardInternalState {

        public TextInfo textInfo;


        /**
         * Creates new internal state using the specified parameters.
         * @param calcTextInfo Text info of the text.
         * @param pos Map-pos in screen-coordinates.
         * @param localFrameMatrix Local frame matrix.
         * @param rotationAngle Rotation angle of the text.
         * @param calcEnvelope Envelope of the text.
         */
        public TextInternalState(TextInfo calcTextInfo, Point3D pos, double[] localFrameMatrix, float rotationAngle, Envelope calcEnvelope) {
            super(pos, localFrameMatrix, rotationAngle, calcEnvelope);
            this.textInfo = calcTextInfo;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public float getTextureWidth() {
            // Reports zero size while no text info exists.
            return (textInfo != null ? textInfo.textureWidth : 0);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public float getTextureHeight() {
            return (textInfo != null ? textInfo.textureHeight : 0);
        }
    }

    /**
     * Size info for the text texture.
     * 
     */
    public static class TextInfo {
        public final String text;
        public float textureWidth;
        public float textureHeight;

        /**
         * Creates new text info using the specified parameters.
         * @param text Text of the text.
         * @param textureWidth Width of the text texture in display units.
         * @param textureHeight Height of the text texture in display units.
         */
        public TextInfo(String text, float textureWidth, float textureHeight) {
            this.text = text;
            this.textureWidth = textureWidth;
            this.textureHeight = textureHeight;
        }

        /**
         * Creates new text info by measuring the text with the given style.
         * @param text Text of the text.
         * @param style Text style, may be null (zero size is used then).
         */
        public TextInfo(String text, TextStyle style) {

            this.text = text;

            // A null style gives a zero-size texture, and no Paint measurement is done.
            if (style == null) {
                textureWidth = 0;
                textureHeight = 0;
                return;
            }

            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setTextAlign(Paint.Align.LEFT);
            p.setTypeface(style.font);
            p.setTextSize(style.size);
            Paint.FontMetrics metrics = p.getFontMetrics();

            float rx = (p.measureText(text) + 4.0f);
            float ry = (-metrics.ascent + metrics.descent + 4.0f);

            // Uses the same padding and scale as createTextureInfo, so it gives the display size
            // without creating a bitmap.
            textureWidth = rx * 0.006f * 500000.0f;
            textureHeight = ry * 0.006f * 500000.0f;
        }
    }

}
