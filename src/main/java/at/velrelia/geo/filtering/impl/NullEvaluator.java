/*
 * Accepts only a null value; even an empty string gives WRONG_VALUE, and addValue keeps nothing.
 */
package at.velrelia.geo.filtering.impl;

import at.velrelia.geo.filtering.ValueEvaluator;

public class NullEvaluator extends ValueEvaluator {

	@Override
	public void addValue(String value) {
	}

	@Override
	public EvaluationResult isValid(String value) {
		return (value == null) ? EvaluationResult.OK : EvaluationResult.WRONG_VALUE;
	}

}
