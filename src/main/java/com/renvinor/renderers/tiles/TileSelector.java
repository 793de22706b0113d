/*
 * Picks the quadtree tiles to draw for a camera state and builds a grid mesh for each one.
 * selectTiles first calls updateCamera to refresh the camera fields. It then walks the root tiles
 * of the projection bounds, plus copies shifted one map width left and right when wrap-around is
 * on. Tiles split recursively while a screen-size test says they are too coarse, and each leaf
 * goes into a center list (inside the view frustum) or a side list (inside only the preload
 * frustum). Grid split counts are then set per leaf, balanced among center leaves and handed down
 * to children. findTile uses the same camera fields and LOD test to walk down to one tile at a map
 * position. Camera and scratch fields are overwritten by each call, so one instance serves one
 * call at a time.
 */
package com.renvinor.renderers.tiles;

import com.renvinor.components.Bounds;
import com.renvinor.components.CameraState;
import com.renvinor.components.MapPos;
import com.renvinor.components.MutableMapPos;
import com.renvinor.components.MutablePoint3D;
import com.renvinor.components.MutableVector3D;
import com.renvinor.components.Options;
import com.renvinor.components.Point3D;
import com.renvinor.components.Vector3D;
import com.renvinor.projections.Projection;
import com.renvinor.rasterlayers.RasterLayer;
import com.renvinor.renderers.quadtree.Tile2;
import com.renvinor.renderers.quadtree.TileBounds;
import com.renvinor.renderers.quadtree.TileTexCoords;
import com.renvinor.renderers.surface.RenderSurface;
import com.renvinor.renderprojections.RenderProjection;
import com.renvinor.utils.Const;
import com.renvinor.utils.Frustum;
import com.renvinor.utils.LongHashMap;
import com.renvinor.utils.TriangleMesh;
import com.renvinor.utils.Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

public class TileSelector {
  private final Projection projection;
  private final int minZoom;
  private final int maxZoom;
  private final RenderSurface renderParams;
  private final RenderProjection renderProjection;
  private final Options options;

  private double[] modelViewProjection;
  private Frustum frustum;
  private Frustum preloadFrustum;
  private Point3D cameraPos;
  private Point3D focusPoint;
  private int zoomLevel;
  /**
   * TileBounds caches keyed by tile id, one per map copy. Root ids come only from x and y, so the
   * same id occurs in every copy, and a shared map would mix up bounds across offsets.
   */
  private LongHashMap<TileBounds> centerTiles = new LongHashMap<TileBounds>();
  private LongHashMap<TileBounds> leftTiles = new LongHashMap<TileBounds>();
  private LongHashMap<TileBounds> rightTiles = new LongHashMap<TileBounds>();

  /**
   * Scratch outputs reused by every LOD test in subdivideTile and findTile. After a test they hold
   * the tile's point nearest the focus, in internal and render coordinates.
   */
  private MutableMapPos scratchMapPos = new MutableMapPos();
  private MutablePoint3D scratchPoint = new MutablePoint3D();

  /**
   * The focus point in internal coordinates; focusMapPos below is the same point in projection map
   * coordinates, which is what the LOD tests clamp to tile bounds.
   */
  private MutableMapPos focusWorldPos = new MutableMapPos();
  private MutableMapPos focusMapPos = new MutableMapPos();

  public TileSelector(Projection projection, int minZoom, int maxZoom,
      RenderSurface renderParams, Options options) {
    this.projection = projection;
    this.minZoom = minZoom;
    this.maxZoom = maxZoom;
    this.renderParams = renderParams;
    this.renderProjection = renderParams.getRenderProjection();
    this.options = options;
  }

  private void updateCamera(CameraState cameraState) {
    // Update fields related to transformation
    this.modelViewProjection = cameraState.modelviewProjectionMatrix;
    this.cameraPos = cameraState.cameraPos;
    this.focusPoint = cameraState.focusPoint;
    // The cast truncates, so the 0.001 keeps a sum such as 3.9995 + 0 from becoming 3 instead of
    // 4; the result is capped at maxZoom.
    this.zoomLevel = Math.min(maxZoom, (int) (cameraState.zoom + options.getTileZoomLevelBias() + 0.001f));
    // The focus is taken from render space back to internal and then map coordinates, because
    // tiles store their extents in map coordinates.
    renderProjection.unproject(focusPoint.x, focusPoint.y, focusPoint.z, focusWorldPos);
    projection.fromInternal(focusWorldPos.x, focusWorldPos.y, 0, focusMapPos);
    this.frustum = new Frustum(cameraState.projectionMatrix, cameraState.modelviewMatrix);
    if (!options.isPreloading()) {
      // With both frustums the same object, a tile that passes the culling test also passes the
      // main test, so every leaf goes to the center list.
      this.preloadFrustum = this.frustum;
    } else {
      // Create 'expanded' frustum for preloading so that nearby tiles are preloaded.
      // Widen it to the preload field of view, never narrower than the normal one
      float[] projMat = cameraState.projectionMatrix.clone();
      // Example: a preload half-FOV tangent twice HALF_FOV_TAN_Y gives expandX 2; halving the x
      // and y scale entries doubles the visible tangent extent on both axes.
      float expandX = Math.max(1.0f, options.getHalfPreloadFOVTan() / Const.HALF_FOV_TAN_Y);
      projMat[0] /= expandX;
      projMat[5] /= expandX;
      this.preloadFrustum = new Frustum(projMat, cameraState.modelviewMatrix);
    }
  }

  private void collectVisibleTiles(List<Tile2> outCenterNearbyTiles, List<Tile2> outSideTiles) {
    // Center tiles
    List<Tile2> roots = createRootTiles(centerTiles, new MapPos(0, 0));
    for (Tile2 tile : roots) {
      subdivideTile(centerTiles, tile, outCenterNearbyTiles, outSideTiles);
    }

    // Wrap-around copies left and right of the map
    if (renderParams.isWrapAround()) {
      roots = createRootTiles(leftTiles, new MapPos(-projection.getBounds().getWidth(), 0));
      for (Tile2 tile : roots) {
        subdivideTile(leftTiles, tile, outCenterNearbyTiles, outSideTiles);
      }
      roots = createRootTiles(rightTiles, new MapPos(projection.getBounds().getWidth(), 0));
      for (Tile2 tile : roots) {
        subdivideTile(rightTiles, tile, outCenterNearbyTiles, outSideTiles);
      }
    }
  }

  private List<Tile2> createRootTiles(LongHashMap<TileBounds> cachedIn, MapPos offset) {
    List<Tile2> roots = new ArrayList<Tile2>();
    Bounds bounds = projection.getBounds();

    // Make sure that we have at least one root tile (required for non-square projections)
    int rootCountX = Math.max(1, (int) Math.round(bounds.getWidth() / bounds.getHeight()));
    int rootCountY = Math.max(1, (int) Math.round(bounds.getHeight() / bounds.getWidth()));
    for (int y = 0; y < rootCountY; y++) {
      // Row y covers the fraction fracLow to fracHigh of the height measured from the bottom; the
      // upper edge is passed second and the lower edge last.
      double fracLow = (double) (y + 0) / rootCountY;
      double fracHigh = (double) (y + 1) / rootCountY;
      for (int x = 0; x < rootCountX; x++) {
        Bounds tileBounds = new Bounds(
            bounds.left + (x + 0) / (double) rootCountX * bounds.getWidth(),
            bounds.bottom + fracHigh * bounds.getHeight(),
            bounds.left + (x + 1) / (double) rootCountX * bounds.getWidth(),
            bounds.bottom + fracLow * bounds.getHeight());
        // The id adds rootCountX * rootCountY - 1 to the row-major index; a single root gets id 0,
        // and a 2 by 1 layout gets ids 1 and 2.
        Tile2 tile = new Tile2(this, offset, tileBounds, x, y, y * rootCountX + x + rootCountX * rootCountY - 1);
        tile.tileBounds = getOrCreateTileBounds(cachedIn, tile);
        roots.add(tile);
      }
    }

    return roots;
  }

  private void subdivideTile(LongHashMap<TileBounds> cachedIn,
      Tile2 tile, List<Tile2> outCenterNearbyTiles, List<Tile2> outSideTiles) {
    // Frustum culling
    if (tile.zoom > 24 || !tile.tileBounds.isVisible(preloadFrustum, cameraPos)) {
      return;
    }

    // Calculate LOD criterion
    double clampedX = Utils.toRange(focusMapPos.x, tile.minX, tile.maxX);
    double clampedY = Utils.toRange(focusMapPos.y, tile.minY, tile.maxY);
    projection.toInternal(clampedX, clampedY, 0, scratchMapPos);
    renderProjection.project(scratchMapPos.x, scratchMapPos.y, 0, scratchPoint);

    boolean insideFrustum = tile.tileBounds.isVisible(frustum, cameraPos);
    // pixelSize is 2^(zoom - bias) times the point's homogeneous w, taken from entries 3, 7, 11
    // and 15 (the fourth row in column-major order).
    double biasFactor = Math.pow(2, tile.zoom - options.getTileZoomLevelBias());
    double pixelSize = biasFactor * (scratchPoint.x * modelViewProjection[3]
        + scratchPoint.y * modelViewProjection[7]
        + scratchPoint.z * modelViewProjection[11]
        + modelViewProjection[15]);
    if (!insideFrustum) {
      // Outside the main frustum the projected size is unreliable, so use a
      // camera distance based estimate instead.
      double dx = scratchPoint.x - cameraPos.x;
      double dy = scratchPoint.y - cameraPos.y;
      double dz = scratchPoint.z - cameraPos.z;
      // The factor 2 makes off-screen tiles reach the threshold at half the distance, so they stay
      // coarser.
      pixelSize = 2 * biasFactor * Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
    // Example with lodScale 1: the threshold is about 1,414,214. At w 500 and bias 0, zoom 10
    // gives 512,000 and splits, while zoom 12 gives 2,048,000 and stops.
    boolean shouldSplit = (pixelSize < 1e6f * renderParams.getLodScale() * Math.sqrt(2));

    // Enforce minimum and maximum levels
    if (minZoom > tile.zoom) {
      shouldSplit = true;
    } else if (zoomLevel <= tile.zoom) {
      shouldSplit = false;
    }

    // Create child nodes
    tile.child0 = new Tile2(this, tile, 0);
    tile.child0.tileBounds = getOrCreateTileBounds(cachedIn, tile.child0);
    tile.child1 = new Tile2(this, tile, 1);
    tile.child1.tileBounds = getOrCreateTileBounds(cachedIn, tile.child1);
    tile.child2 = new Tile2(this, tile, 2);
    tile.child2.tileBounds = getOrCreateTileBounds(cachedIn, tile.child2);
    tile.child3 = new Tile2(this, tile, 3);
    tile.child3.tileBounds = getOrCreateTileBounds(cachedIn, tile.child3);

    // Continue traversal
    if (shouldSplit) {
      subdivideTile(cachedIn, tile.child0, outCenterNearbyTiles, outSideTiles);
      subdivideTile(cachedIn, tile.child1, outCenterNearbyTiles, outSideTiles);
      subdivideTile(cachedIn, tile.child2, outCenterNearbyTiles, outSideTiles);
      subdivideTile(cachedIn, tile.child3, outCenterNearbyTiles, outSideTiles);
    } else {
      // Leaf tile: store its distance from the focus point and collect it
      if (!outCenterNearbyTiles.contains(tile)) {
        double dx = scratchMapPos.x - focusWorldPos.x;
        double dy = scratchMapPos.y - focusWorldPos.y;
        tile.focusDistance = (float) Math.sqrt(dx * dx + dy * dy);
        if (insideFrustum) {
          outCenterNearbyTiles.add(tile);
        } else {
          outSideTiles.add(tile);
        }
      }
    }
  }

  private void computeTileSizes(List<Tile2> tiles) {
    // Determine tile size per quadtree leaf
    for (Tile2 tile : tiles) {
      // Axis 0 is horizontal and axis 1 vertical; the count depends only on projection and zoom.
      tile.splitCountX = TileTexCoords.getSplitCount(projection, tile.zoom, 0);
      tile.splitCountY = TileTexCoords.getSplitCount(projection, tile.zoom, 1);
    }
  }

  private void balanceTileSizes(List<Tile2> tiles) {
    // Balance grid resolution between tiles whose ranges contain each other
    for (Tile2 tile : tiles) {
      for (Tile2 neighbor : tiles) {
        // Check if 'tile' spans 'neighbor' horizontally
        if (tile.minX <= neighbor.minX && tile.maxX >= neighbor.maxX) {
          // Determine horizontal resolution ratio between the tiles
          int splitCountX = (int) Math.round((tile.maxX - tile.minX) / (neighbor.maxX - neighbor.minX));
          tile.splitCountX = Math.max(tile.splitCountX, splitCountX * neighbor.splitCountX);
        }
        // Check if 'tile' spans 'neighbor' vertically
        if (tile.minY <= neighbor.minY && tile.maxY >= neighbor.maxY) {
          // Determine vertical resolution ratio between the tiles
          int splitCountY = (int) Math.round((tile.maxY - tile.minY) / (neighbor.maxY - neighbor.minY));
          tile.splitCountY = Math.max(tile.splitCountY, splitCountY * neighbor.splitCountY);
        }
      }
    }

    // Limit tile size
    for (Tile2 tile : tiles) {
      // The cap of 128 bounds a mesh to 129 * 129 = 16,641 vertices, which fits the signed 16-bit
      // indices built in createTileDrawData.
      tile.splitCountX = Math.min(tile.splitCountX, 128);
      tile.splitCountY = Math.min(tile.splitCountY, 128);
    }
  }

  private void halveTileSizes(List<Tile2> tiles) {
    // Use half resolution for child tiles and copy the resolution up to all parents
    for (Tile2 tile : tiles) {
      // Example: a leaf at 32 by 8 gives each child 16 by 4; the max with 1 keeps a count of 1
      // from becoming 0.
      int splitCountX = Math.max(1, tile.splitCountX >> 1);
      int splitCountY = Math.max(1, tile.splitCountY >> 1);
      tile.child3.splitCountX = splitCountX;
      tile.child3.splitCountY = splitCountY;
      tile.child2.splitCountX = splitCountX;
      tile.child2.splitCountY = splitCountY;
      tile.child0.splitCountX = splitCountX;
      tile.child0.splitCountY = splitCountY;
      tile.child1.splitCountX = splitCountX;
      tile.child1.splitCountY = splitCountY;

      // Rebinding tile climbs the ancestors without disturbing the outer loop, giving each
      // ancestor this leaf's counts. When several leaves share an ancestor, the leaf processed
      // last decides.
      while (tile.parent != null) {
        tile.parent.splitCountX = tile.splitCountX;
        tile.parent.splitCountY = tile.splitCountY;
        tile = tile.parent;
      }
    }
  }

  /**
   * A negative baseTileZoom selects by the LOD test, as in rendering; otherwise the walk stops at
   * that zoom. updateCamera runs first so the test uses this camera.
   */
  public Tile2 findTile(CameraState cameraState, MapPos mapPos, int baseTileZoom) {
    updateCamera(cameraState);

    // Center tiles
    List<Tile2> roots = createRootTiles(centerTiles, new MapPos(0, 0));

    // Offscreen copies of the map
    if (renderParams.isWrapAround()) {
      roots.addAll(createRootTiles(leftTiles, new MapPos(-projection.getBounds().getWidth(), 0)));
      roots.addAll(createRootTiles(rightTiles, new MapPos(projection.getBounds().getWidth(), 0)));
    }

    for (Tile2 tile : roots) {
      // The negated comparisons also reject NaN coordinates. Edges are inclusive, so a point on a
      // shared edge goes to the earlier root, center copy first. If no root matches, the result is
      // null.
      if (!(mapPos.x >= tile.minX) || !(mapPos.x <= tile.maxX)
          || !(mapPos.y >= tile.minY) || !(mapPos.y <= tile.maxY)) {
        continue;
      }

      // Traverse the tile tree from parent nodes to child nodes
      Tile2 traverseTile = tile;
      // The same cap of 24 as in subdivideTile. Children here get no tileBounds and no frustum
      // culling, only the branch toward mapPos.
      while (traverseTile.zoom < 24) {
        if (baseTileZoom < 0) {
          // Do LOD testing as in map rendering
          double clampedX = Utils.toRange(focusMapPos.x, traverseTile.minX, traverseTile.maxX);
          double clampedY = Utils.toRange(focusMapPos.y, traverseTile.minY, traverseTile.maxY);
          projection.toInternal(clampedX, clampedY, 0, scratchMapPos);
          renderProjection.project(scratchMapPos.x, scratchMapPos.y, 0, scratchPoint);

          // This matches subdivideTile's visible-tile test. cameraState.modelviewProjectionMatrix
          // is the same array that updateCamera stored in modelViewProjection.
          double pixelSize = Math.pow(2, traverseTile.zoom - options.getTileZoomLevelBias()) * (scratchPoint.x * modelViewProjection[3]
              + scratchPoint.y * modelViewProjection[7]
              + scratchPoint.z * modelViewProjection[11]
              + cameraState.modelviewProjectionMatrix[15]);
          boolean shouldSplit = (pixelSize < 1e6f * renderParams.getLodScale() * Math.sqrt(2));

          // Enforce minimum and maximum levels
          if (minZoom > traverseTile.zoom) {
            shouldSplit = true;
          } else if (zoomLevel <= traverseTile.zoom) {
            shouldSplit = false;
          }

          if (!shouldSplit) {
            break;
          }
        } else {
          // Select tile with specific zoom level
          if (baseTileZoom <= traverseTile.zoom) {
            break;
          }
        }

        traverseTile = new Tile2(this, traverseTile, traverseTile.getChildIndex(mapPos));
      }

      return traverseTile;
    }

    return null;
  }

  public void selectTiles(CameraState cameraState, List<Tile2> outCenterNearbyTiles, List<Tile2> outSideTiles) {
    // Collect visible tiles to draw
    updateCamera(cameraState);
    // The output lists are appended to and never cleared here. Sizes must be computed before
    // balancing, and balancing must come before halving. Side tiles skip balancing.
    collectVisibleTiles(outCenterNearbyTiles, outSideTiles);

    // Fix tile sizes to prevent visual seams
    computeTileSizes(outCenterNearbyTiles);
    balanceTileSizes(outCenterNearbyTiles);
    halveTileSizes(outCenterNearbyTiles);

    computeTileSizes(outSideTiles);
    halveTileSizes(outSideTiles);
  }

  public RasterLayer.TileDrawData createTileDrawData(long fullTileId, Tile2 tile, TileTexCoords tileTexCoords) {
    // Example: a 4 by 2 grid needs 5 * 3 = 15 vertices, normals and texture coordinates, and 4 * 2
    // * 2 = 16 triangles.
    TriangleMesh.Builder meshBuilder = TriangleMesh.builder(
        (tile.splitCountX + 1) * (tile.splitCountY + 1),
        (tile.splitCountX + 1) * (tile.splitCountY + 1),
        (tile.splitCountX + 1) * (tile.splitCountY + 1),
        tile.splitCountX * 2 * tile.splitCountY);
    MutablePoint3D vertex = new MutablePoint3D();
    MutableVector3D normal = new MutableVector3D();
    MutableMapPos mapPos = new MutableMapPos();

    // Generate grid vertices
    for (int y = 0; y <= tile.splitCountY; y++) {
      float normY = (float) y / tile.splitCountY;
      // Row y = 0 lies at minY but takes the texture coordinate texOffsetY + texScale, so the
      // texture's y runs opposite to map y.
      float texY = tileTexCoords.texOffsetY + tileTexCoords.texScale * (1 - normY);
      double mapY = (1 - normY) * tile.minY + normY * tile.maxY;

      for (int x = 0; x <= tile.splitCountX; x++) {
        float normX = (float) x / tile.splitCountX;
        float texX = tileTexCoords.texOffsetX + tileTexCoords.texScale * normX;
        double mapX = (1 - normX) * tile.minX + normX * tile.maxX;

        projection.toInternal(mapX, mapY, 0, mapPos);
        renderProjection.project(mapPos.x, mapPos.y, 0, vertex);
        renderProjection.setNormal(vertex.x, vertex.y, vertex.z, normal);
        meshBuilder.addVertex(vertex.x, vertex.y, vertex.z);
        meshBuilder.addNormal(normal.x, normal.y, normal.z);
        meshBuilder.addTexCoord(texX, texY);
      }
    }

    // Generate triangle indices for forming the grid
    for (int y = 0; y < tile.splitCountY; y++) {
      for (int x = 0; x < tile.splitCountX; x++) {
        int py0 = y + 0;
        int py1 = y + 1;
        // Vertices are row-major with stride splitCountX + 1. Example with splitCountX 4 at x 1, y
        // 0: i0 1, i1 6, i2 2, i3 7, giving triangles (1,2,6) and (2,7,6).
        int i0 = x + 0 + py0 * (tile.splitCountX + 1);
        int i1 = x + 0 + py1 * (tile.splitCountX + 1);
        int i2 = x + 1 + py0 * (tile.splitCountX + 1);
        int i3 = x + 1 + py1 * (tile.splitCountX + 1);
        meshBuilder.addTriangle(i0, i2, i1);
        meshBuilder.addTriangle(i2, i3, i1);

      }
    }
    TriangleMesh mesh = meshBuilder.build();

    // Copy data to buffers
    FloatBuffer texCoords = ByteBuffer.allocateDirect(mesh.getTexCoords().length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    texCoords.put(mesh.getTexCoords());
    texCoords.position(0);
    ShortBuffer indices = ByteBuffer.allocateDirect(mesh.getTriangleIndices().length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
    indices.put(mesh.getTriangleIndices());
    indices.position(0);
    return new RasterLayer.TileDrawData(fullTileId, tile, tileTexCoords, mesh.getVertices(), mesh.getNormals(), texCoords, indices);
  }

  private TileBounds getOrCreateTileBounds(LongHashMap<TileBounds> cachedIn, Tile2 tile) {
    TileBounds tileBounds;

    // Only low zoom levels are cached
    if (tile.zoom < 5) {
      tileBounds = cachedIn.get(tile.id);
      if (tileBounds == null) {
        tileBounds = computeTileBounds(tile);
        cachedIn.put(tile.id, tileBounds);
      }
    } else {
      tileBounds = computeTileBounds(tile);
    }
    return tileBounds;
  }

  private TileBounds computeTileBounds(Tile2 tile) {
    // Determine bounding box, center normal and maximum normal deviation for the tile
    int tilesX = TileTexCoords.getSplitCount(projection, tile.zoom, 0);
    int tilesY = TileTexCoords.getSplitCount(projection, tile.zoom, 1);
    MutablePoint3D center3D = new MutablePoint3D();
    MutableVector3D normal = new MutableVector3D();
    MutableMapPos mapPos = new MutableMapPos();
    projection.toInternal(tile.centerX, tile.centerY, 0, mapPos);
    renderProjection.project(mapPos.x, mapPos.y, 0, center3D);
    renderProjection.setNormal(center3D.x, center3D.y, center3D.z, normal);

    MutablePoint3D point3D = new MutablePoint3D();
    MutableVector3D pointNormal = new MutableVector3D();
    MutableMapPos mapPos2 = new MutableMapPos();
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double minZ = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    double maxZ = -Double.MAX_VALUE;
    double normalDot = 1;
    for (int y = 0; y <= tilesY; y++) {
      double mapY = tile.minY + y / (double) tilesY * (tile.maxY - tile.minY);
      for (int x = 0; x <= tilesX; x++) {
        double mapX = tile.minX + x / (double) tilesX * (tile.maxX - tile.minX);
        projection.toInternal(mapX, mapY, 0, mapPos2);
        renderProjection.project(mapPos2.x, mapPos2.y, 0, point3D);
        renderProjection.setNormal(point3D.x, point3D.y, point3D.z, pointNormal);

        normalDot = Math.min(normalDot, normal.x * pointNormal.x + normal.y * pointNormal.y + normal.z * pointNormal.z);

        minX = Math.min(point3D.x, minX);
        minY = Math.min(point3D.y, minY);
        minZ = Math.min(point3D.z, minZ);
        maxX = Math.max(point3D.x, maxX);
        maxY = Math.max(point3D.y, maxY);
        maxZ = Math.max(point3D.z, maxZ);
      }
    }

    // Make sure to inflate required angle slightly, to accommodate for any possible error
    float tileSurroundAngle = normalDot > 0.9999 ? 0 : (float) Math.acos(Utils.toRange(normalDot, -1, +1));
    return new TileBounds(
        minX, minY, minZ,
        maxX, maxY, maxZ,
        new Point3D(center3D), new Vector3D(normal), tileSurroundAngle * 1.1f);
  }
}
