/*
 * Runs a low-priority background thread that recalculates the visible elements of vector layers on
 * demand. scheduleRefresh keeps one pending entry per layer with its earliest deadline. run takes
 * the due entries, copies the camera, surface and aspect ratio under the renderer lock, cancels
 * queued tasks tagged with those layers and culls each visible one against an envelope of the view
 * frustum. The envelope comes from where the twelve frustum edges cross the render surface, and it
 * is reused while those crossing points stay the same. Lifecycle and waiting follow the same
 * enable, requestStop and release pattern as the raster culling thread.
 */
package com.renvinor.renderers.cull;

import com.renvinor.components.CameraState;
import com.renvinor.components.Components;
import com.renvinor.components.CullState;
import com.renvinor.components.Envelope;
import com.renvinor.components.MutableVector3D;
import com.renvinor.components.Point3D;
import com.renvinor.components.Vector3D;
import com.renvinor.renderers.MapRenderer;
import com.renvinor.renderers.rendersurfaces.RenderSurface;
import com.renvinor.tasks.CancelableThreadPool;
import com.renvinor.utils.Const;
import com.renvinor.vectorlayers.VectorLayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class VectorCullTask extends Thread {

	/**
	 * The deadline is an absolute time in milliseconds and stays mutable so a later request can
	 * move it earlier.
	 */
	private static class PendingLayer {
		final VectorLayer<?> layer;
		long deadline;

		PendingLayer(VectorLayer<?> layer, long deadline) {
			this.layer = layer;
			this.deadline = deadline;
		}
	}

	private volatile boolean stopRequested, enabled;

	private CameraState cameraState;
	private RenderSurface renderSurface;

	/**
	 * Index 0 holds a vector scaled for the near plane and index 1 one scaled for the far plane;
	 * the arrays are overwritten on every envelope computation.
	 */
	private MutableVector3D[] viewVectors = new MutableVector3D[] { new MutableVector3D(), new MutableVector3D() };
	private MutableVector3D[] upVectors = new MutableVector3D[] { new MutableVector3D(), new MutableVector3D() };
	private MutableVector3D[] rightVectors = new MutableVector3D[] { new MutableVector3D(), new MutableVector3D() };

	/**
	 * Crossing points and envelope from the last computation, compared against the new points to
	 * skip rebuilding the envelope.
	 */
	private List<Point3D> frustumCorners = new ArrayList<Point3D>();
	private Envelope frustumEnvelope = new Envelope(0, 0, 0, 0);
	private float aspectRatio;

	private List<PendingLayer> pendingLayers = new LinkedList<PendingLayer>();

	private MapRenderer renderer;
	private CancelableThreadPool taskPool;

	public VectorCullTask(MapRenderer renderer, Components components) {
		this.renderer = renderer;
		this.taskPool = components.vectorTaskPool;

		setPriority(Thread.MIN_PRIORITY);
		start();
	}

	public void enable() {
		synchronized (this) {
			enabled = true;
			notify();
		}
	}

	public boolean isIdle() {
		synchronized (this) {
			return pendingLayers.isEmpty();
		}
	}

	public void scheduleRefresh(VectorLayer<?> layer, int delay) {
		long now = System.currentTimeMillis(); 
		synchronized (this) {
			if (enabled) {
				Iterator<PendingLayer> iter = pendingLayers.iterator();
				while (iter.hasNext()) {
					PendingLayer pl = iter.next();
					// Layers are matched by identity and an existing deadline only moves earlier:
					// a pending now+300 with delay 100 becomes now+100.
					if (pl.layer == layer) {
						pl.deadline = Math.min(pl.deadline, now + delay);
						notify();
						return;
					}
				}
				long deadline = now + delay;
				pendingLayers.add(new PendingLayer(layer, deadline));
				notify();
			}
		}
	}

	@Override
	public void run() {
		List<VectorLayer<?>> scheduledLayers = new ArrayList<VectorLayer<?>>();

		while (!stopRequested) {
			long now = System.currentTimeMillis();
			long nextWakeTime = Long.MAX_VALUE;
			scheduledLayers.clear();

			// Process pending layers
			synchronized (this) {
				Iterator<PendingLayer> iter = pendingLayers.iterator();
				while (iter.hasNext()) {
					PendingLayer pl = iter.next();
					// Due entries are removed as they are taken. For the rest, nextWakeTime tracks
					// the shortest remaining delay relative to now.
					if (pl.deadline <= now + 1) {
						scheduledLayers.add(pl.layer);
						iter.remove();
					} else {
						nextWakeTime = Math.min(nextWakeTime, pl.deadline - now);
					}
				}
			}

			if (!scheduledLayers.isEmpty()) {
				// Run pending layers
				if (updateViewState()) {
					taskPool.cancelWithTags(scheduledLayers);
					cullLayers(scheduledLayers);
				}
			} else {
				// Wait for data
				synchronized (this) {
					try {
						if (stopRequested) {
							break;
						}
						// wait(0) sleeps until notified.
						if (nextWakeTime == Long.MAX_VALUE) {
							nextWakeTime = 0;
						}
						wait(nextWakeTime);
					} catch (InterruptedException ex) {
					}
				}
			}
		}
	}

	public void requestStop() {
		synchronized (this) {
			stopRequested = true;
			notify();
		}
	}

	/**
	 * join returns only after requestStop has ended run; if the join is interrupted, the
	 * references are kept.
	 */
	public void release() {
		try {
			join();
		} catch (InterruptedException ex) {
			return;
		}
		renderer = null;
		taskPool = null;
	}

	private boolean updateViewState() {
		RenderSurface previousRS = renderSurface;

		renderer.setGeneralLock(true);
		try {
			aspectRatio = renderer.getAspectRatio();
			cameraState = renderer.getCameraState();
			renderSurface = renderer.getRenderSurface();
		} finally {
			renderer.setGeneralLock(false);
		}

		// Resetting the cached corners on a surface change keeps an envelope from the old surface
		// from being reused.
		if (renderSurface != previousRS) {
			frustumCorners = new ArrayList<Point3D>();
			frustumEnvelope = new Envelope(0, 0, 0, 0);
		}

		return aspectRatio == 0 ? false : true;
	}

	private Envelope computeFrustumEnvelope() {
		float nearDist = cameraState.nearPlane;
		float farDist = cameraState.farPlane;

		// Half-extents of the near and far planes come from the half vertical field-of-view
		// tangent times the distance, and widths scale by the aspect ratio.
		double nearHeight = Const.HALF_FOV_TAN_Y * nearDist;
		double farHeight = Const.HALF_FOV_TAN_Y * farDist;
		double nearWidth = aspectRatio * nearHeight;
		double farWidth = aspectRatio * farHeight;

		Vector3D viewVector = new Vector3D(cameraState.cameraPos, cameraState.focusPoint).getNormalized();
		viewVectors[0].x = viewVector.x * nearDist;
		viewVectors[0].y = viewVector.y * nearDist;
		viewVectors[0].z = viewVector.z * nearDist;
		viewVectors[1].x = viewVector.x * farDist;
		viewVectors[1].y = viewVector.y * farDist;
		viewVectors[1].z = viewVector.z * farDist;

		Vector3D rightVector = Vector3D.crossProduct(cameraState.upVector, viewVector).getNormalized();
		rightVectors[0].x = rightVector.x * nearWidth;
		rightVectors[0].y = rightVector.y * nearWidth;
		rightVectors[0].z = rightVector.z * nearWidth;
		rightVectors[1].x = rightVector.x * farWidth;
		rightVectors[1].y = rightVector.y * farWidth;
		rightVectors[1].z = rightVector.z * farWidth;

		// The up vector is derived again from right and view so the three axes are mutually
		// perpendicular.
		Vector3D upVector = Vector3D.crossProduct(rightVector, viewVector).getNormalized();
		upVectors[0].x = upVector.x * nearHeight;
		upVectors[0].y = upVector.y * nearHeight;
		upVectors[0].z = upVector.z * nearHeight;
		upVectors[1].x = upVector.x * farHeight;
		upVectors[1].y = upVector.y * farHeight;
		upVectors[1].z = upVector.z * farHeight;

		List<Point3D> frustumCorners = new ArrayList<Point3D>(12);
		for (int segmentIndex = 0; segmentIndex < 12; segmentIndex++) {

			// Each frustum edge joins two corners whose indices differ in a single bit
			int sn1 = (segmentIndex >> 2) & 3;
			int cornerIndex1 = ((segmentIndex & 2) << ((5 - sn1) >> 2)) | ((segmentIndex & 1) << ((4 - sn1) >> 2));

			int sn2 = cornerIndex1 >> 2;
			double offset1right = (cornerIndex1 & 1) == 0 ? 1 : -1;
			double offset1up = (cornerIndex1 & 2) == 0 ? 1 : -1;
			double corner1x = cameraState.cameraPos.x + viewVectors[sn2].x + offset1right * rightVectors[sn2].x + offset1up * upVectors[sn2].x;
			double corner1y = cameraState.cameraPos.y + viewVectors[sn2].y + offset1right * rightVectors[sn2].y + offset1up * upVectors[sn2].y;
			double corner1z = cameraState.cameraPos.z + viewVectors[sn2].z + offset1right * rightVectors[sn2].z + offset1up * upVectors[sn2].z;
			Point3D corner1 = new Point3D(corner1x, corner1y, corner1z);

			int cornerIndex2 = cornerIndex1 | (1 << sn1);
			int sn3 = cornerIndex2 >> 2;
			double offset2right = (cornerIndex2 & 1) == 0 ? 1 : -1;
			double offset2up = (cornerIndex2 & 2) == 0 ? 1 : -1;
			double corner2x = cameraState.cameraPos.x + viewVectors[sn3].x + offset2right * rightVectors[sn3].x + offset2up * upVectors[sn3].x;
			double corner2y = cameraState.cameraPos.y + viewVectors[sn3].y + offset2right * rightVectors[sn3].y + offset2up * upVectors[sn3].y;
			double corner2z = cameraState.cameraPos.z + viewVectors[sn3].z + offset2right * rightVectors[sn3].z + offset2up * upVectors[sn3].z;
			Point3D corner2 = new Point3D(corner2x, corner2y, corner2z);

			Vector3D cornerDir = new Vector3D(corner1, corner2);
			// Intersection parameters run along the edge from corner1; only 0 to 1 lies on the
			// edge itself. An edge may add several points or none.
			double[] ts = renderSurface.calculateIntersections(corner1, cornerDir, true);
			for (double t : ts) {
				if (t < 0 || t > 1) {
					continue;
				}
				double x = corner1.x + t * cornerDir.x;
				double y = corner1.y + t * cornerDir.y;
				double z = corner1.z + t * cornerDir.z;
				frustumCorners.add(new Point3D(x, y, z));
			}
		}

		// List.equals compares the points element by element, so an unchanged frustum returns the
		// previous envelope.
		if (frustumCorners.equals(this.frustumCorners)) {
			return frustumEnvelope;
		}

		Point3D[] arr = new Point3D[frustumCorners.size()];
		frustumEnvelope = renderSurface.calculateEnvelope(frustumCorners.toArray(arr));
		this.frustumCorners = frustumCorners;
		return frustumEnvelope;
	}

	private void cullLayers(List<VectorLayer<?>> layers) {
		Envelope frustumEnvelope = computeFrustumEnvelope();
		CullState cullState = new CullState(frustumEnvelope, cameraState, renderSurface.getCullData());

		for (VectorLayer<?> layer : layers) {
			// Hidden or out-of-zoom layers are skipped, and their previous visible elements are
			// left untouched.
			if (layer.isVisible() && layer.isInVisibleZoomRange(cameraState.zoom)) {
				layer.calculateVisibleElements(cullState);
			}
		}
	}
}
