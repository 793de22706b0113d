package at.velrelia.lis.graph.processor.impl;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.IWaySegmentConnection;

import java.util.List;

/**
 * this processor just sets a fixed speed for all segments and marks the
 * segments and their connections as valid for cars.
 *
 * @param <T>
 */
public class FixedSpeedSegmentProcessor<T extends IWaySegment> extends AbstractSegmentProcessor<T> {

	/**
	 * Stays 0 until setFixedSpeed is called.
	 */
	private short fixedSpeed;

	@Override
	public T process(T segment) {
		// Both max speed and current speed are overwritten, discarding any earlier speed
		// computation.
		segment.setMaxSpeed(fixedSpeed);
		segment.setSpeed(fixedSpeed);

		// activate car access
		segment.setCar(true);

		// now set the connection valid flags
		overwriteConValidFlags(segment.getStartNodeCons());
		// Null or empty connection lists are skipped.
		overwriteConValidFlags(segment.getEndNodeCons());

		return segment;
	}

	private void overwriteConValidFlags(List<IWaySegmentConnection> cons) {
		if (cons != null && !cons.isEmpty()) {
			for (IWaySegmentConnection connection : cons) {
				connection.setValidForCar(true);
			}
		}
	}

	public void setFixedSpeed(short fixedSpeed) {
		this.fixedSpeed = fixedSpeed;
	}

	public short getFixedSpeed() {
		return fixedSpeed;
	}

}
