/*
 * Turns Android touch events into camera moves on a map renderer through a small state machine
 * held in the state field. Between gestures the handler sits in mapping mode and passes pointer
 * events to a MappingThread. One- and two-finger modes start through singlePointer, dualPointer or
 * the pointer-down cases. Each move in a gesture mode reads the camera position, focus point and
 * up vector under the renderer's general lock, builds 4x4 matrices through the render projection,
 * transforms all three and writes them back with setLookAtParams. Each such step then re-projects
 * the fingers to world anchors, so the next event measures its motion from where the previous one
 * left off.
 */
package com.renvinor.touchhandlers;

import android.view.MotionEvent;

import com.renvinor.components.Components;
import com.renvinor.components.Constraints;
import com.renvinor.components.MutableMapPos;
import com.renvinor.components.MutableVector;
import com.renvinor.components.Options;
import com.renvinor.components.Point3D;
import com.renvinor.components.Range;
import com.renvinor.components.Vector;
import com.renvinor.components.Vector3D;
import com.renvinor.renderers.MapRenderer;
import com.renvinor.renderers.rendersurfaces.RenderSurface;
import com.renvinor.renderprojections.RenderProjection;
import com.renvinor.touchhandlers.mapping.MappingThread;
import com.renvinor.utils.GeomUtils;
import com.renvinor.utils.Matrix;
import com.renvinor.utils.Utils;

/**
 * Touch handler that turns touch gestures into camera movements.
 */
public class MapGestureHandler implements TouchHandler {

	/**
	 * Passed as the z argument on every screenToWorld call in this class.
	 */
	private static final float TOUCH_ALIGNMENT_Z = 0.45f;

	/**
	 * Gesture modes kept in state. SINGLE drags with one finger and PENDING waits for two fingers
	 * to show their intent. PANNING tilts the camera, ROTATING, ZOOMING and ROTATING_AND_ZOOMING
	 * handle two-finger moves, and MAPPING hands events to the mapping thread.
	 */
	private static final int SINGLE_TOUCH_MODE = 0;
	private static final int PENDING_TOUCH_MODE = 1;
	private static final int PANNING_TOUCH_MODE = 2;
	private static final int ROTATING_TOUCH_MODE = 3;
	private static final int ZOOMING_TOUCH_MODE = 4;
	private static final int ROTATING_AND_ZOOMING_TOUCH_MODE = 5;
	private static final int MAPPING_TOUCH_MODE = 6;

	/**
	 * Threshold on getPanFactor when a pending two-finger gesture is first split: above it the
	 * gesture rotates, otherwise it zooms. Rotation falls back to zoom only below
	 * ZOOM_THRESHOLD_TIME, and zoom switches to rotation only above 3, so the gap keeps the mode
	 * from flipping on small jitters.
	 */
	private static final float ROTATION_THRESHOLD_TIME = 0.75f;
	private static final float ZOOM_THRESHOLD_TIME = 0.25f;

	/**
	 * Shared by renderer.zoom and setFocusPoint, so the double-tap zoom and the focus move take
	 * the same duration.
	 */
	private static final int ZOOM_DURATION = 300;

	private final MapRenderer renderer;
	/**
	 * Surface and projection are cached here and refreshed only in reset, so matrices keep coming
	 * from these references until reset runs.
	 */
	private RenderSurface renderSurface;

	private RenderProjection projection;
	private Constraints constraints;
	private Options options;

	// Active world position of the anchor point1, used in all of the current
	// gestures.
	private Point3D anchorPoint1;
	// Used for storing the second anchor point
	private Point3D anchorPoint2;

	// Middle point between two anchor point, used in rotation gesture
	private Point3D midPoint;

	// In two-finger gestures these are the two last screen positions of the two
	// fingers.
	private MutableMapPos startScreen1 = new MutableMapPos();
	private MutableMapPos startScreen2 = new MutableMapPos();
	// Screen vector from the first to the second pointer at the last update.
	private MutableVector lastDelta = new MutableVector();
	/**
	 * Per-finger accumulators for a pending two-finger gesture: x and y sum the screen
	 * displacement, and z sums the path length. They are cleared whenever a pending gesture
	 * starts.
	 */
	private MutableVector pan1Offset = new MutableVector();
	private MutableVector pan2Offset = new MutableVector();

	// Current gesture state, one of the *_TOUCH_MODE values.
	private int state = MAPPING_TOUCH_MODE;

	/** Is subsequent fling going to trigger kinetic panning. */
	private boolean kineticPanningPending = false;

	/**
	 * Public and replaceable: onStartMapping swaps in a new instance when the current one is no
	 * longer alive.
	 */
	public MappingThread mappingThread;

	/**
	 * Caches the surface and its projection from the renderer, and the constraints and options
	 * from components. The mapping thread receives this handler and the options.
	 */
	public MapGestureHandler(MapRenderer mapRenderer, Components components) {
		this.renderer = mapRenderer;
		this.renderSurface = mapRenderer.getRenderSurface();
		this.projection = this.renderSurface.getRenderProjection();
		this.constraints = components.constraints;
		this.options = components.options;
		this.mappingThread = new MappingThread(this, this.options);
	}

	/**
	 * Branches first on the action and then on state. Every event is reported as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		// getX and getY without an index read the pointer at index 0.
		final float pointer1X = motionEvent.getX();
		final float pointer1Y = motionEvent.getY();

		// Position of the second pointer, read only where it is needed
		final float pointer2X;
		final float pointer2Y;

		// getAction() is compared without masking, so the pointer-index bits take part:
		// ACTION_POINTER_2_DOWN and ACTION_POINTER_2_UP match only the finger at index 1, while
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP match index 0.
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			switch (state) {
			// A new pointer during a one-finger drag starts a pending two-finger gesture. Only the
			// first finger's position is known here, so the second start point is zeroed.
			case SINGLE_TOUCH_MODE:
				pan1Offset.setCoords(0, 0, 0);
				pan2Offset.setCoords(0, 0, 0);
				startScreen1.setCoords(pointer1X, pointer1Y, 0f);
				startScreen2.setCoords(0f, 0f, 0);
				state = PENDING_TOUCH_MODE;
				break;

			// First finger down from rest: stop any running kinetic motion, mark that a later
			// release may fling, and hand the pointer to the mapping thread, activating it first
			// if needed.
			case MAPPING_TOUCH_MODE:
				kineticPanningPending = true;
				renderer.stopKineticPanning();
				renderer.stopKineticRotation();

				if (mappingThread.isActive() == false) {
					mappingThread.activate();
				}
				mappingThread.firstPointerDown(pointer1X, pointer1Y);
				break;
			}
			break;

		case MotionEvent.ACTION_POINTER_2_DOWN: {
			pointer2X = getPointerX(motionEvent, 1);
			pointer2Y = getPointerY(motionEvent, 1);

			// cancels kinetic panning that might have been triggered by
			// a fling gesture
			kineticPanningPending = false;
			renderer.stopKineticRotation();

			switch (state) {
			// If the mapping thread is not active, the two-finger gesture starts here, because
			// dualPointer resets the offsets and enters pending mode.
			case MAPPING_TOUCH_MODE:
				if (mappingThread.isActive()) {
					mappingThread.secondPointerDown(pointer2X, pointer2Y);

				} else {
					this.dualPointer(pointer1X, pointer1Y, pointer2X, pointer2Y);
				}
				break;
			// Same reset as dualPointer, with both finger positions known.
			case SINGLE_TOUCH_MODE:
				pan1Offset.setCoords(0, 0, 0);
				pan2Offset.setCoords(0, 0, 0);
				startScreen1.setCoords(pointer1X, pointer1Y, 0f);
				startScreen2.setCoords(pointer2X, pointer2Y, 0);
				state = PENDING_TOUCH_MODE;
				break;
			}
			break;
		}

		case MotionEvent.ACTION_MOVE:
			switch (state) {
			// A one-finger drag pans the map under the finger.
			case SINGLE_TOUCH_MODE:
				this.dragSingle(pointer1X, pointer1Y);
				break;
			case PENDING_TOUCH_MODE:
				// pointer 1 or 2
				pointer2X = getPointerX(motionEvent, 1);
				pointer2Y = getPointerY(motionEvent, 1);

				this.updateDualTouchMode(pointer1X, pointer1Y, pointer2X, pointer2Y);
				break;
			// PANNING mode means both fingers moved together vertically. It tilts the camera by
			// pointer 0's vertical motion.
			case PANNING_TOUCH_MODE:
				// Tilt
				this.tiltCamera(pointer1X, pointer1Y);
				break;
			case ROTATING_TOUCH_MODE:
				// Rotation
				pointer2X = getPointerX(motionEvent, 1);
				pointer2Y = getPointerY(motionEvent, 1);
				this.rotateCamera(pointer1X, pointer1Y, pointer2X, pointer2Y);
				break;
			case ZOOMING_TOUCH_MODE:
				// Zoom
				pointer2X = getPointerX(motionEvent, 1);
				pointer2Y = getPointerY(motionEvent, 1);

				this.zoomCamera(pointer1X, pointer1Y, pointer2X, pointer2Y);
				break;

			case ROTATING_AND_ZOOMING_TOUCH_MODE:
				pointer2X = getPointerX(motionEvent, 1);
				pointer2Y = getPointerY(motionEvent, 1);
				this.rotateAndZoom(pointer1X, pointer1Y, pointer2X, pointer2Y);
				break;
			// Moves reach the mapping thread only while it is active.
			case MAPPING_TOUCH_MODE:
				if (mappingThread.isActive()) {
					mappingThread.pointerMoved(pointer1X, pointer1Y);
				}
				break;
			}
			break;

		/*
		 * Motion event delivered when the second pointer has gone up but not
		 * the first pointer (which is still down).
		 */
		case MotionEvent.ACTION_POINTER_2_UP: {
			switch (state) {
			case MAPPING_TOUCH_MODE:
				if (mappingThread.isActive()) {
					mappingThread.secondPointerUp();
				}
				break;
			case ROTATING_TOUCH_MODE:
			case ZOOMING_TOUCH_MODE:
			// The remaining first finger becomes the anchor for a continued one-finger drag, and
			// the renderer starts kinetic rotation.
			case PENDING_TOUCH_MODE:
				// pinch case
				anchorPoint1 = screenToWorld(pointer1X, pointer1Y, TOUCH_ALIGNMENT_Z);
				state = SINGLE_TOUCH_MODE;
				renderer.startKineticRotation();
				break;
			// rotateAndZoom already left anchorPoint1 at the first finger's world position after
			// its last move, so it is reused as the drag anchor.
			case ROTATING_AND_ZOOMING_TOUCH_MODE:
				state = SINGLE_TOUCH_MODE;
				renderer.startKineticRotation();
				break;
			}
			break;
		}

		// With the raw action, ACTION_UP is the last finger leaving, and ACTION_POINTER_UP is the
		// finger at index 0 leaving while another stays.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			switch (state) {
			case PENDING_TOUCH_MODE:
			case ROTATING_TOUCH_MODE:
			case ZOOMING_TOUCH_MODE:
				// the second pointer keeps the anchor
				anchorPoint1 = screenToWorld(getPointerX(motionEvent, 1), getPointerY(motionEvent, 1),
						TOUCH_ALIGNMENT_Z);
				state = SINGLE_TOUCH_MODE;
				renderer.startKineticRotation();
				break;
			case ROTATING_AND_ZOOMING_TOUCH_MODE:
				// Pointer 0 has lifted, so the second finger's anchor from the last rotateAndZoom
				// becomes the drag anchor.
				anchorPoint1 = anchorPoint2;
				state = SINGLE_TOUCH_MODE;
				renderer.startKineticRotation();
				break;
			case MAPPING_TOUCH_MODE:
				if (mappingThread.isActive()) {
					mappingThread.firstPointerUp();
				}
				break;
			// Lifting the finger of a one-finger drag returns to mapping mode. startKineticPanning
			// runs only while kineticPanningPending is set; the first finger down in mapping mode
			// sets it, and a second finger down clears it.
			case SINGLE_TOUCH_MODE:
				if (kineticPanningPending) {
					renderer.startKineticPanning();
				}
				state = MAPPING_TOUCH_MODE;
				break;
			}
			break;

		// Cancel mirrors the release cases but never starts kinetic rotation.
		case MotionEvent.ACTION_CANCEL:
			switch (state) {
			case PENDING_TOUCH_MODE:
			case ROTATING_TOUCH_MODE:
			case ZOOMING_TOUCH_MODE:
				anchorPoint1 = screenToWorld(getPointerX(motionEvent, 1), getPointerY(motionEvent, 1),
						TOUCH_ALIGNMENT_Z);
				state = SINGLE_TOUCH_MODE;
				break;
			case ROTATING_AND_ZOOMING_TOUCH_MODE:
				anchorPoint1 = anchorPoint2;
				state = SINGLE_TOUCH_MODE;
				break;
			case MAPPING_TOUCH_MODE:
				if (mappingThread.isActive()) {
					mappingThread.firstPointerUp();
				}
				break;
			case SINGLE_TOUCH_MODE:
				if (kineticPanningPending) {
					renderer.startKineticPanning();
				}
				state = MAPPING_TOUCH_MODE;
				break;
			}
			break;
		}

		return true;
	}

	/**
	 * Ratio of the sine of the angle between two vectors to the relative
	 * change of their projected length; 1 if either vector is zero.
	 */
	private float getPanFactor(double x1, double y1, double x2, double y2) {
		if ((x1 == 0 && y1 == 0) || (x2 == 0 && y2 == 0)) {
			// One of the vectors is zero
			return 1.0f;
		} else {
			// p is |v1·v2|/|v1|², the length of v2 along v1 relative to v1, so 1 means no stretch.
			// The numerator below is |sin| of the angle between the vectors. The divisor max(1/p -
			// 1, p - 1) is the relative stretch or shrink, whichever is positive. Absolute values
			// make the result independent of the vectors' signs.
			double projection = Math.abs(x1 * x2 + y1 * y2) / (x1 * x1 + y1 * y1);
			// Example: v1 = (100, 0) and v2 = (120, 12) give p = 1.2, sin ≈ 0.0995 and divisor
			// 0.2, so the factor ≈ 0.50 reads as a zoom. v2 = (98, 20) gives p = 0.98, sin ≈ 0.20
			// and divisor ≈ 0.0204, so the factor ≈ 9.8 reads as a rotation.
			double panFactor = Math.abs((x2 * y1 - y2 * x1) / Math.sqrt(x1 * x1 + y1 * y1) / Math.sqrt(x2 * x2 + y2
					* y2))
					/ Math.max(1 / projection - 1, projection - 1);
			return (float) panFactor;
		}
	}

	/**
	 * Pans so the world point under the finger follows it. A translation is built from the
	 * finger's new world position and the anchor stored by the previous event, then applied to
	 * camera, focus and up vector. The lock is held only while the three values are read.
	 */
	private void dragSingle(final float x, final float y) {
		// Pan
		Point3D cameraPos, lookAtPos;
		Vector3D upVec;

		renderer.setGeneralLock(true);
		try {
			cameraPos = renderer.getCameraPos();
			lookAtPos = renderer.getFocusPoint();
			upVec = renderer.getUpVector();
		} finally {
			renderer.setGeneralLock(false);
		}

		// This local shadows the field, so the second finger's stored anchor is left untouched.
		Point3D anchorPoint2 = screenToWorld(x, y, TOUCH_ALIGNMENT_Z);
		// No move happens when the finger or the previous anchor has no world point. The anchor is
		// still refreshed below, so the drag resumes from the next hit.
		if (anchorPoint2 != null && anchorPoint1 != null) {
			double[] translateMatrix = computeTranslateMatrix(anchorPoint2, anchorPoint1, 1);
			lookAtPos = GeomUtils.transform(lookAtPos, translateMatrix);
			cameraPos = GeomUtils.transform(cameraPos, translateMatrix);
			upVec = GeomUtils.transform(upVec, translateMatrix);
			renderer.setLookAtParams(cameraPos.x, cameraPos.y, cameraPos.z, lookAtPos.x, lookAtPos.y, lookAtPos.z,
					upVec.x, upVec.y, upVec.z, true, false, false);
		}
		// Re-projected after the camera change, so the anchor is the point under the finger in the
		// new view.
		anchorPoint1 = screenToWorld(x, y, TOUCH_ALIGNMENT_Z);
	}

	/**
	 * Classifies a pending two-finger gesture on each move and, once a mode is chosen, seeds what
	 * that mode's handler needs. While the gesture is undecided, the start positions advance to
	 * the current ones, so the offsets add up per-event steps rather than distance from the first
	 * touch.
	 */
	private void updateDualTouchMode(float pointer1X, float pointer1Y, float pointer2X, float pointer2Y) {
		// Fingers more than 360 pixels apart vertically go straight to the combined mode without
		// any motion check.
		if (Math.abs(pointer1Y - pointer2Y) > 360.0f) {
			// Probably zoom-rotating
			state = ROTATING_AND_ZOOMING_TOUCH_MODE;
		} else {
			// Pan1 contains the cumulative movement of the pointer1, and
			// pan2 of the pointer2. To recognize a pan gesture
			// the pointers 1 and 2 should be aligned in the same possible
			// direction

			double dx = pointer1X - startScreen1.x;
			double dy = pointer1Y - startScreen1.y;
			pan1Offset.setCoords(pan1Offset.x + dx, pan1Offset.y + dy, pan1Offset.z + Math.sqrt(dx * dx + dy * dy));

			dx = pointer2X - startScreen2.x;
			dy = pointer2Y - startScreen2.y;
			// z grows by the length of this step, so a step of (3, 4) adds 5. It measures path
			// length even if the finger doubles back.
			pan2Offset.setCoords(pan2Offset.x + dx, pan2Offset.y + dy, pan2Offset.z + Math.sqrt(dx * dx + dy * dy));

			// Recognize a rotating-and-zooming mode if either of the
			// pointers has been dragged more than 10 pixels
			if (pan1Offset.z > 10.0f || pan2Offset.z > 10.0f) {
				// Pointers moving in opposite vertical directions indicate
				// rotation or zooming.
				if (pan1Offset.y * pan2Offset.y <= 0.0) {
					// A product of zero, from a finger with no net vertical motion, also counts as
					// opposite.
					state = ROTATING_AND_ZOOMING_TOUCH_MODE;
				}
			}

			if (state == PENDING_TOUCH_MODE) {
				// if either pointer has been moved more than 30 pixels, decide
				// between tilt and rotating-and-zooming
				if (pan1Offset.z > 30.0f || pan2Offset.z > 30.0f) {
					// pan1Factor is the cosine of the drag direction from the horizontal. Above
					// 0.707 the drag is closer to horizontal than 45 degrees; an offset of (40,
					// 20) gives 0.894.
					float pan1Factor = (float) (pan1Offset.x / pan1Offset.getLength2D());
					// Asin(0.707) = +-45 degrees
					if (Math.abs(pan1Factor) > 0.707f) {
						state = ROTATING_AND_ZOOMING_TOUCH_MODE;
					} else {
						float pan2Factor = (float) (pan2Offset.x / pan2Offset.getLength2D());
						if (Math.abs(pan2Factor) > 0.707f) {
							state = ROTATING_AND_ZOOMING_TOUCH_MODE;
						} else {
							// Reaching here needs a positive y product, because any path over 30
							// has already passed the 10-pixel check. Both fingers therefore moved
							// mostly vertically in the same direction, which means tilt.
							state = PANNING_TOUCH_MODE;
						}
					}
				}
			}
		}
		// In general panning mode the combined mode is kept. Otherwise it is split into pure
		// rotation or pure zoom.
		if (state == ROTATING_AND_ZOOMING_TOUCH_MODE && !options.isGeneralPanningMode()) {
			// Determine whether user wants to rotate or zoom

			// Vector between the points at the start of the touch
			double pX = startScreen1.x - startScreen2.x;
			double pY = startScreen1.y - startScreen2.y;

			// Vector between the points currently
			double dX = pointer2X - pointer1X;
			double dY = pointer2Y - pointer1Y;

			// The start vector points from finger 2 to finger 1 and the current one from 1 to 2.
			// The opposite signs do not matter, because getPanFactor uses absolute values.
			float panFactor = getPanFactor(pX, pY, dX, dY);
			// The pan factor is used to differentiate between rotation
			// and zooming gestures.

			if (panFactor > ROTATION_THRESHOLD_TIME) {
				state = ROTATING_TOUCH_MODE;
			} else {
				state = ZOOMING_TOUCH_MODE;
			}
		}

		// Rotate and zoom need both anchors, the finger vector for their mode checks, and midPoint
		// as their fixed centre. midPoint is set only here, so it stays put for the rest of the
		// gesture. Undecided modes, PANNING included, store the current positions as start points,
		// and tiltCamera measures from these.
		switch (state) {
		case ROTATING_TOUCH_MODE:
		case ZOOMING_TOUCH_MODE:
			anchorPoint1 = screenToWorld(pointer1X, pointer1Y, TOUCH_ALIGNMENT_Z);
			anchorPoint2 = screenToWorld(pointer2X, pointer2Y, TOUCH_ALIGNMENT_Z);
			midPoint = screenToWorld(0.5 * (pointer1X + pointer2X), 0.5 * (pointer1Y + pointer2Y), TOUCH_ALIGNMENT_Z);
			lastDelta.setCoords(pointer2X - pointer1X, pointer2Y - pointer1Y);
			break;
		case ROTATING_AND_ZOOMING_TOUCH_MODE:
			anchorPoint1 = screenToWorld(pointer1X, pointer1Y, TOUCH_ALIGNMENT_Z);
			anchorPoint2 = screenToWorld(pointer2X, pointer2Y, TOUCH_ALIGNMENT_Z);
			break;
		default:
			startScreen1.setCoords(pointer1X, pointer1Y);
			startScreen2.setCoords(pointer2X, pointer2Y);
			break;
		}
	}

	/**
	 * Tilts by 0.2 degrees per pixel of the first finger's vertical movement since the last event.
	 * The total tilt is clamped to the constraints' range, and camera, focus and up vector rotate
	 * about an axis through the focus point.
	 */
	private void tiltCamera(final float x, final float y) {
		Point3D cameraPos, lookAtPos;
		Vector3D upVec;
		float tilt;

		renderer.setGeneralLock(true);
		try {
			cameraPos = renderer.getCameraPos();
			lookAtPos = renderer.getFocusPoint();
			upVec = renderer.getUpVector();
			tilt = renderer.getTilt();
		} finally {
			renderer.setGeneralLock(false);
		}

		// axis is perpendicular to the direction in which camera looks
		Vector3D dirVec = new Vector3D(cameraPos, lookAtPos);
		Vector3D rotationAxis = Vector3D.crossProduct(dirVec, upVec);

		// The two factors cancel to 0.2 degrees per pixel, so a 50-pixel drag gives 10.
		float mapRadiansPerPixel = (float) (0.2 * Math.PI / 180);
		float mapDegreesPerRadian = 57.2957795f;
		float tiltNew = (float) (mapRadiansPerPixel * (y - startScreen1.y) * mapDegreesPerRadian);

		Range tiltRange = constraints.getTiltRange();

		// Example: tilt 30, range 30 to 90, a drag of -50 pixels. 30 - 10 = 20 clamps to 30, so
		// the rotation below is by 0 and the camera stays put.
		tiltNew = (float) Utils.toRange(tiltNew + tilt, tiltRange.min, tiltRange.max);

		// Only the change tiltNew - tilt is applied, because the camera already holds the current
		// tilt.
		double[] rotationMatrix = createAxisRotationMatrix(lookAtPos, rotationAxis, tiltNew - tilt);
		lookAtPos = GeomUtils.transform(lookAtPos, rotationMatrix);
		cameraPos = GeomUtils.transform(cameraPos, rotationMatrix);
		upVec = GeomUtils.transform(upVec, rotationMatrix);

		renderer.setLookAtParams(cameraPos.x, cameraPos.y, cameraPos.z, lookAtPos.x, lookAtPos.y, lookAtPos.z,
				upVec.x, upVec.y, upVec.z, false, true, true);

		// update the start position for the tilt
		startScreen1.setCoords(x, y);
	}

	/**
	 * Rotates the view about the surface normal at midPoint. The angle is the signed angle between
	 * the previous anchor vector and the current finger vector, both in world space.
	 */
	private void rotateCamera(float pointer1X, float pointer1Y, float pointer2X, float pointer2Y) {
		float rotationFactor = getPanFactor(lastDelta.x, lastDelta.y, pointer2X - pointer1X, pointer2Y - pointer1Y);

		// If user starts to zoom after rotating, switch to zooming mode
		// now. Otherwise rotation gets jumpy.
		if (rotationFactor < ZOOM_THRESHOLD_TIME) {
			// zoomCamera switches back only above 3, and both compute the same factor from the
			// same inputs, so one event is handed over at most once.
			state = ZOOMING_TOUCH_MODE;
			zoomCamera(pointer1X, pointer1Y, pointer2X, pointer2Y);
			return;
		}

		double angle;
		Point3D cameraPos, lookAtPos;
		Vector3D upVec;

		renderer.setGeneralLock(true);
		try {
			cameraPos = renderer.getCameraPos();
			lookAtPos = renderer.getFocusPoint();
			upVec = renderer.getUpVector();
		} finally {
			renderer.setGeneralLock(false);
		}

		Point3D touch0 = screenToWorld(pointer1X, pointer1Y, TOUCH_ALIGNMENT_Z);
		Point3D touch1 = screenToWorld(pointer2X, pointer2Y, TOUCH_ALIGNMENT_Z);
		// If any projection is missing, the rotation is skipped, but the anchors are still
		// refreshed.
		if (touch0 != null && touch1 != null && anchorPoint1 != null && anchorPoint2 != null && midPoint != null) {
			if (constraints.isRotatable()) {
				// Determine the rotation angle
				final Vector3D oldDirection = new Vector3D(anchorPoint1, anchorPoint2);
				final Vector3D newDirection = new Vector3D(touch0, touch1);
				double oldLength = oldDirection.getLength();
				double newLength = newDirection.getLength();

				if (oldLength > 0 && newLength > 0) {
					// mapUp is the local vertical at midPoint, and the sign of its dot product
					// with newDirection × oldDirection picks the turn direction. The clamp keeps
					// rounding from pushing the cosine outside acos's domain.
					Vector3D mapUp = GeomUtils.transform(new Vector3D(0, 0, 1), projection.getLocalFrameMatrix(midPoint));
					Vector3D vpUp = Vector3D.crossProduct(newDirection, oldDirection);
					angle = Math.acos(Utils.toRange(
							(oldDirection.x * newDirection.x + oldDirection.y * newDirection.y + oldDirection.z
									* newDirection.z)
									/ (oldLength * newLength), -1, 1))
							* -Math.signum(Vector3D.dotProduct(mapUp, vpUp));

					// The angle is converted from radians to degrees for createRotationMatrix.
					double[] rotationMatrix = createRotationMatrix(midPoint, (float) angle
							* (float) (180 / Math.PI));
					lookAtPos = GeomUtils.transform(lookAtPos, rotationMatrix);
					cameraPos = GeomUtils.transform(cameraPos, rotationMatrix);
					upVec = GeomUtils.transform(upVec, rotationMatrix);

					renderer.setLookAtParams(cameraPos.x, cameraPos.y, cameraPos.z, lookAtPos.x, lookAtPos.y,
							lookAtPos.z, upVec.x, upVec.y, upVec.z, true, false, false);
				}
			}
		}

		// Anchors and finger vector are refreshed after the move, so the next event measures only
		// its own step.
		anchorPoint1 = screenToWorld(pointer1X, pointer1Y, TOUCH_ALIGNMENT_Z);
		anchorPoint2 = screenToWorld(pointer2X, pointer2Y, TOUCH_ALIGNMENT_Z);
		lastDelta.setCoords(pointer2X - pointer1X, pointer2Y - pointer1Y);
	}

	/**
	 * Zooms by the ratio of the world finger spreads. The focus moves toward midPoint, and the
	 * camera's distance to the focus scales by the same factor, within the zoom range.
	 */
	private void zoomCamera(float pointer1X, float pointer1Y, float pointer2X, float pointer2Y) {
		float rotationFactor = getPanFactor(lastDelta.x, lastDelta.y, pointer2X - pointer1X, pointer2Y - pointer1Y);

		// If user starts to rotate after zooming, switch to rotation mode
		// now. Otherwise zooming gets jumpy.
		if (rotationFactor > 3.0f) {
			state = ROTATING_TOUCH_MODE;
			rotateCamera(pointer1X, pointer1Y, pointer2X, pointer2Y);
			return;
		}

		Point3D cameraPos, lookAtPos;
		Vector3D upVec;
		float vpMaxDistance0;

		renderer.setGeneralLock(true);
		try {
			cameraPos = renderer.getCameraPos();
			lookAtPos = renderer.getFocusPoint();
			upVec = renderer.getUpVector();
			vpMaxDistance0 = renderer.getBestZoom0Distance();
		} finally {
			renderer.setGeneralLock(false);
		}

		Point3D touch0 = screenToWorld(pointer1X, pointer1Y, TOUCH_ALIGNMENT_Z);
		Point3D touch1 = screenToWorld(pointer2X, pointer2Y, TOUCH_ALIGNMENT_Z);
		if (touch0 != null && touch1 != null && anchorPoint1 != null && anchorPoint2 != null && midPoint != null) {
			double scale;

			// Determine the scaling factor.
			double newFingerDist = projection.getDistance(touch0, touch1);
			double oldFingerDist = projection.getDistance(anchorPoint1, anchorPoint2);
			double currentDistance = new Vector(cameraPos.x - lookAtPos.x, cameraPos.y - lookAtPos.y, cameraPos.z
					- lookAtPos.z).getLength3D();

			if (currentDistance > 0 && newFingerDist > 0 && oldFingerDist > 0) {
				// Spreading the fingers makes scale below 1 and brings the camera closer: a spread
				// from 200 to 400 gives 0.5.
				scale = oldFingerDist / newFingerDist;

				Range zoomRange = constraints.getZoomRange();

				// The limits are the best zoom-0 distance halved once per zoom level, so
				// zoomRange.min caps the far side and zoomRange.max the near side. Example: best
				// distance 1000 and range 0 to 10 give limits of 1000 and about 0.977. A camera
				// 1.5 away scaled by 0.5 would reach 0.75, so scale becomes 0.977 / 1.5 ≈ 0.651.
				float maxDistance = vpMaxDistance0 / (float) Math.pow(2.0, zoomRange.min);
				if (currentDistance * scale > maxDistance) {
					scale = maxDistance / currentDistance;
				} else {
					float minDistance = vpMaxDistance0 / (float) Math.pow(2.0, zoomRange.max);
					if (currentDistance * scale < minDistance) {
						scale = minDistance / currentDistance;
					}
				}

				// The focus moves by the fraction 1 - scale, so scale 1 leaves it fixed. The
				// camera is then placed at scale times its current offset from the moved focus.
				double[] zoomMatrix = computeTranslateMatrix(lookAtPos, midPoint, 1 - scale);
				lookAtPos = GeomUtils.transform(lookAtPos, zoomMatrix);
				cameraPos = GeomUtils.transform(cameraPos, zoomMatrix);
				upVec = GeomUtils.transform(upVec, zoomMatrix);
				cameraPos = new Point3D(lookAtPos.x + (cameraPos.x - lookAtPos.x) * scale, lookAtPos.y
						+ (cameraPos.y - lookAtPos.y) * scale, lookAtPos.z + (cameraPos.z - lookAtPos.z) * scale);

				renderer.setLookAtParams(cameraPos.x, cameraPos.y, cameraPos.z, lookAtPos.x, lookAtPos.y,
						lookAtPos.z, upVec.x, upVec.y, upVec.z, false, false, true);
			}
		}

		anchorPoint1 = screenToWorld(pointer1X, pointer1Y, TOUCH_ALIGNMENT_Z);
		anchorPoint2 = screenToWorld(pointer2X, pointer2Y, TOUCH_ALIGNMENT_Z);
		lastDelta.setCoords(pointer2X - pointer1X, pointer2Y - pointer1Y);
	}

	/**
	 * Combined mode in one camera update. It pans so the first finger stays on its anchor, rotates
	 * about that anchor's surface normal, then zooms about the same anchor. Unlike the separate
	 * modes, it needs no midPoint and leaves lastDelta as it is.
	 */
	private void rotateAndZoom(float pointer1X, float pointer1Y, float pointer2X, float pointer2Y) {
		double angle;
		Point3D cameraPos, lookAtPos;
		Vector3D upVec;
		float vpMaxDistance0;

		renderer.setGeneralLock(true);
		try {
			cameraPos = renderer.getCameraPos();
			lookAtPos = renderer.getFocusPoint();
			upVec = renderer.getUpVector();
			vpMaxDistance0 = renderer.getBestZoom0Distance();
		} finally {
			renderer.setGeneralLock(false);
		}

		Point3D touch0 = screenToWorld(pointer1X, pointer1Y, TOUCH_ALIGNMENT_Z);
		Point3D touch1 = screenToWorld(pointer2X, pointer2Y, TOUCH_ALIGNMENT_Z);
		if (touch0 != null && touch1 != null && anchorPoint1 != null && anchorPoint2 != null) {
			// PAN
			double[] rotationMatrix = computeTranslateMatrix(touch0, anchorPoint1, 1);
			lookAtPos = GeomUtils.transform(lookAtPos, rotationMatrix);
			cameraPos = GeomUtils.transform(cameraPos, rotationMatrix);
			upVec = GeomUtils.transform(upVec, rotationMatrix);

			if (constraints.isRotatable()) {
				// Determine the rotation angle
				final Vector3D oldDirection = new Vector3D(anchorPoint1, anchorPoint2);
				final Vector3D newDirection = new Vector3D(touch0, touch1);
				double oldLength = oldDirection.getLength();
				double newLength = newDirection.getLength();

				if (oldLength > 0 && newLength > 0) {
					// Same signed-angle computation as rotateCamera, but centred on anchorPoint1
					// instead of midPoint.
					Vector3D mapUp = GeomUtils.transform(new Vector3D(0, 0, 1), projection.getLocalFrameMatrix(anchorPoint1));
					Vector3D vpUp = Vector3D.crossProduct(newDirection, oldDirection);
					angle = Math.acos(Utils.toRange(
							(oldDirection.x * newDirection.x + oldDirection.y * newDirection.y + oldDirection.z
									* newDirection.z)
									/ (oldLength * newLength), -1, 1))
							* -Math.signum(Vector3D.dotProduct(mapUp, vpUp));

					rotationMatrix = createRotationMatrix(anchorPoint1, (float) angle
							* (float) (180 / Math.PI));
					lookAtPos = GeomUtils.transform(lookAtPos, rotationMatrix);
					cameraPos = GeomUtils.transform(cameraPos, rotationMatrix);
					upVec = GeomUtils.transform(upVec, rotationMatrix);
				}
			}

			double scale;

			// Determine the scaling factor.
			double newFingerDist = projection.getDistance(touch0, touch1);
			double oldFingerDist = projection.getDistance(anchorPoint1, anchorPoint2);
			double currentDistance = new Vector(cameraPos.x - lookAtPos.x, cameraPos.y - lookAtPos.y, cameraPos.z
					- lookAtPos.z).getLength3D();

			// currentDistance is measured after pan and rotation, and the clamp works as in
			// zoomCamera.
			if (currentDistance > 0 && newFingerDist > 0 && oldFingerDist > 0) {
				scale = oldFingerDist / newFingerDist;

				Range zoomRange = constraints.getZoomRange();

				float maxDistance = vpMaxDistance0 / (float) Math.pow(2.0, zoomRange.min);
				if (currentDistance * scale > maxDistance) {
					scale = maxDistance / currentDistance;
				} else {
					float minDistance = vpMaxDistance0 / (float) Math.pow(2.0, zoomRange.max);
					if (currentDistance * scale < minDistance) {
						scale = minDistance / currentDistance;
					}
				}

				double[] scaleMatrix = computeTranslateMatrix(lookAtPos, anchorPoint1, 1 - scale);
				lookAtPos = GeomUtils.transform(lookAtPos, scaleMatrix);
				cameraPos = GeomUtils.transform(cameraPos, scaleMatrix);
				upVec = GeomUtils.transform(upVec, scaleMatrix);
				cameraPos = new Point3D(lookAtPos.x + (cameraPos.x - lookAtPos.x) * scale, lookAtPos.y
						+ (cameraPos.y - lookAtPos.y) * scale, lookAtPos.z + (cameraPos.z - lookAtPos.z) * scale);
			}
			// The camera is written whenever all projections hit, even if the zoom step was
			// skipped, so pan and rotation still apply.
			renderer.setLookAtParams(cameraPos.x, cameraPos.y, cameraPos.z, lookAtPos.x, lookAtPos.y, lookAtPos.z,
					upVec.x, upVec.y, upVec.z, true, true, true);
		}

		anchorPoint1 = screenToWorld(pointer1X, pointer1Y, TOUCH_ALIGNMENT_Z);
		anchorPoint2 = screenToWorld(pointer2X, pointer2Y, TOUCH_ALIGNMENT_Z);
	}

	/**
	 * Callers check for null and skip the camera change when any point has no world position.
	 */
	private Point3D screenToWorld(double x, double y, float z) {
		// screenToWorld considers the current camera rotation
		return renderer.screenToWorld(x, y, false);
	}

	/**
	 * Delegates to the projection. dragSingle and rotateAndZoom pass factor 1 with the new point
	 * first and the old anchor second. The zoom paths pass 1 - scale with the focus first and the
	 * zoom centre second.
	 */
	private double[] computeTranslateMatrix(Point3D point1, Point3D point2, double d) {
		return projection.getTranslateMatrix(point1, point2, d);
	}

	/**
	 * Builds translate-rotate-translate about a centre: the point from
	 * renderSurface.transformPoint is moved to the origin, the rotation uses the projection's
	 * normal at the untransformed centre, and adding the point to entries 12 to 14 moves it back.
	 */
	private double[] createRotationMatrix(Point3D center, float rotAngle) {
		Point3D rotationCenterScreen = renderSurface.transformPoint(center);
		double[] toOriginMatrix = new double[16];

		Matrix.setTranslateM(toOriginMatrix, -rotationCenterScreen.x, -rotationCenterScreen.y, -rotationCenterScreen.z);

		// real local axis
		Vector3D normal = projection.getNormal(center);

		double[] rotationMatrix = new double[16];

		Matrix.setRotationM(rotationMatrix, normal.x, normal.y, normal.z, rotAngle);

		double[] centeredRotationMatrix = new double[16];

		Matrix.multiplyMM(centeredRotationMatrix, 0, rotationMatrix, 0, toOriginMatrix, 0);

		centeredRotationMatrix[12] = centeredRotationMatrix[12] + rotationCenterScreen.x;
		centeredRotationMatrix[13] = centeredRotationMatrix[13] + rotationCenterScreen.y;
		centeredRotationMatrix[14] = centeredRotationMatrix[14] + rotationCenterScreen.z;

		return centeredRotationMatrix;
	}

	/**
	 * Same construction about an arbitrary axis through center, with the axis normalized first. A
	 * zero-length axis, such as the cross product of a view direction parallel to the up vector,
	 * yields the identity, so the tilt does nothing.
	 */
	private double[] createAxisRotationMatrix(Point3D center, Vector3D normal, float rotAngle) {
		double normalLen = normal.getLength();
		if (normalLen == 0) {
			// Make identity matrix
			double[] mx = new double[16];
			Matrix.setIdentityM(mx, 0);
			return mx;
		} else {
			double[] toOriginMatrix = new double[16];

			Matrix.setTranslateM(toOriginMatrix, -center.x, -center.y, -center.z);

			double[] rotationMatrix = new double[16];

			Matrix.setRotationM(rotationMatrix, normal.x / normalLen, normal.y / normalLen, normal.z / normalLen,
					rotAngle);

			double[] centeredRotationMatrix = new double[16];

			Matrix.multiplyMM(centeredRotationMatrix, 0, rotationMatrix, 0, toOriginMatrix, 0);

			centeredRotationMatrix[12] = centeredRotationMatrix[12] + center.x;
			centeredRotationMatrix[13] = centeredRotationMatrix[13] + center.y;
			centeredRotationMatrix[14] = centeredRotationMatrix[14] + center.z;

			return centeredRotationMatrix;
		}
	}

	/**
	 * Clamps the index to the last pointer, so asking for index 1 on a one-pointer event returns
	 * pointer 0's coordinate rather than an index the event lacks.
	 */
	private static float getPointerY(MotionEvent event, int pointerIndex) {
		return event.getY(Math.min(pointerIndex, event.getPointerCount() - 1));
	}

	private static float getPointerX(MotionEvent event, int pointerIndex) {
		return event.getX(Math.min(pointerIndex, event.getPointerCount() - 1));
	}

	@Override
	public void click(float x, float y) {
		// single click, forwards the screen coordinates to the renderer
		renderer.click(x, y);
	}

	@Override
	public void longClick(float x, float y) {
		// After the renderer handles the long press, the pressed point becomes the drag anchor and
		// the handler enters one-finger mode.
		renderer.longClick(x, y);

		// set anchor point for rotation and zoom
		this.singlePointer(x, y);
	}

	@Override
	public void doubleClick(float x, float y) {
		// Zooms in one step and animates the focus to the tapped world point over the same
		// duration. A tap with no world point does nothing.
		if (options.isDoubleClickZoomIn()) {
			Point3D clickScreenPoint = renderer.screenToWorld(x, y, false);

			if (clickScreenPoint != null) {
				renderer.zoom(1, ZOOM_DURATION);
				renderer.setFocusPoint(clickScreenPoint.x, clickScreenPoint.y, clickScreenPoint.z, ZOOM_DURATION,
						false);
			}
		}
	}

	@Override
	public void dualClick() {
		// Zooms out one step on a two-finger tap, if the options allow it.
		if (options.isDualClickZoomOut()) {
			renderer.zoom(-1, ZOOM_DURATION);
		}
	}

	@Override
	public void singlePointer(float x, float y) {
		// Enters one-finger drag with the anchor under the finger, and dragSingle pans from here.
		anchorPoint1 = screenToWorld(x, y, TOUCH_ALIGNMENT_Z);
		state = SINGLE_TOUCH_MODE;
	}

	@Override
	public void dualPointer(float pointer1X, float pointer1Y, float pointer2X, float pointer2Y) {
		// Starts a pending two-finger gesture from zero offsets. updateDualTouchMode then picks
		// its mode from the following moves.
		pan1Offset.setCoords(0, 0, 0);
		pan2Offset.setCoords(0, 0, 0);
		startScreen1.setCoords(pointer1X, pointer1Y, 0);
		startScreen2.setCoords(pointer2X, pointer2Y, 0);
		state = PENDING_TOUCH_MODE;
	}

	@Override
	public void reset() {
		// update projection and rendersurface

		this.renderSurface = renderer.getRenderSurface();
		this.projection = renderSurface.getRenderProjection();
		state = MAPPING_TOUCH_MODE;
		kineticPanningPending = false;
	}

	@Override
	public void onStartMapping() {
		// A new MappingThread is created only when the current one is not alive; a live one is
		// kept.
		if (mappingThread.isAlive() == false) {
			mappingThread = new MappingThread(this, options);
		}
	}

	@Override
	public void onStopMapping() {
		// Stops and then releases the mapping thread. The instance stays in the field, so
		// onStartMapping can check whether it is still alive.
		mappingThread.stopMapping();
		mappingThread.releaseMapping();
	}
}
