package at.velrelia.fcd.parser;

/**
 * Immutable pair of a timestamp and a completeness flag, both set only in the constructor.
 */
public class LOSContainer {

	private long timeStamp;
	private boolean complete;

	public LOSContainer(long timeStamp, boolean complete) {
		this.timeStamp =timeStamp;
		this.complete =complete;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public boolean isComplete() {
		return complete;
	}


}
