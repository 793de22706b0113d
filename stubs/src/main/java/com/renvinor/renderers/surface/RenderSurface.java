// Stand-in for the map SDK (com.renvinor): the surface tiles are laid on, as the tile selector sees it.
package com.renvinor.renderers.surface;

import com.renvinor.renderprojections.RenderProjection;

public interface RenderSurface {
    RenderProjection getRenderProjection();

    boolean isWrapAround();

    float getLodScale();
}
