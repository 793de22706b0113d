/*
 * Checks that a value parses as a Java int and then either belongs to a list of allowed numbers or
 * lies inside an inclusive min to max range. The list, when it holds anything, takes precedence
 * and the bounds are ignored. Static factories build evaluators preset with a list or with bounds,
 * and the list also feeds the suggested values.
 */
package at.velrelia.geo.filtering.impl;

import at.velrelia.geo.filtering.EditorInfo;
import at.velrelia.geo.filtering.ValueEvaluator;

import java.util.ArrayList;
import java.util.List;

public class IntegerValueEvaluator extends ValueEvaluator {

	private ArrayList<Integer> values = new ArrayList<Integer>();
	/**
	 * The bounds start at the int extremes, so an untouched evaluator accepts every int;
	 * isRangeValidator relies on these starting values.
	 */
	private int min = Integer.MIN_VALUE;
	private int max = Integer.MAX_VALUE;

	public IntegerValueEvaluator() {
	}

	public IntegerValueEvaluator(String name, String description) {
		super(name, description);
	}

	public IntegerValueEvaluator(boolean strict) {
		setOptionalStrict(strict);
	}

	public void setMin(int min) {
		this.min = min;
	}

	public void setMax(int max) {
		this.max = max;
	}

	/**
	 * Appends to the list rather than replacing it, keeping duplicates; a null array is ignored.
	 */
	public void setRange(int... values) {
		if (values != null) {
			for (int i : values)
				this.values.add(i);
		}
	}

	public void setRange(List<Integer> values) {
		if (values != null) {
			for (int i : values)
				this.values.add(i);
		}
	}

	@Override
	public EvaluationResult isValid(String value) {
		EvaluationResult base = super.isValid(value);
		if (base == EvaluationResult.OK) {
			try {
				int intValue = Integer.parseInt(value);
				// With values {5, 10}, "10" gives OK and "7" gives WRONG_VALUE whatever min and
				// max are; with an empty list and bounds 1 to 5, "6" gives WRONG_VALUE.
				base = (values.size() > 0) ? (values.contains(intValue) ? EvaluationResult.OK : EvaluationResult.WRONG_VALUE) : ((intValue >= min && intValue <= max) ? EvaluationResult.OK : EvaluationResult.WRONG_VALUE);
			} catch (NumberFormatException e) {
				// Reached for text such as "abc", "3.5" or a number outside the int range; empty
				// input never gets here because the base check already returned NOT_SET.
				base = EvaluationResult.WRONG_TYPE;
			}
		}
		return base;
	}

	public static IntegerValueEvaluator getIntegerValueEvaluator(String name, String desc, int... values) {
		IntegerValueEvaluator eval = new IntegerValueEvaluator(name, desc);
		eval.setRange(values);
		return eval;
	}

	public static IntegerValueEvaluator getIntegerValueEvaluator(String name, String desc, boolean strict,
			int... values) {
		IntegerValueEvaluator eval = new IntegerValueEvaluator(name, desc);
		eval.setRange(values);
		eval.setOptionalStrict(strict);
		return eval;
	}

	public static IntegerValueEvaluator getIntegerValueEvaluatorForMinValue(String name, String desc, int min) {
		IntegerValueEvaluator eval = new IntegerValueEvaluator(name, desc);
		eval.setMin(min);
		return eval;
	}

	public static IntegerValueEvaluator getIntegerValueEvaluatorForMaxValue(String name, String desc, int max) {
		IntegerValueEvaluator eval = new IntegerValueEvaluator(name, desc);
		eval.setMax(max);
		return eval;
	}

	/**
	 * Nothing checks that min is at most max; with min above max every integer gives WRONG_VALUE.
	 */
	public static IntegerValueEvaluator getIntegerValueEvaluatorForRange(String name, String desc, int min, int max) {
		IntegerValueEvaluator eval = new IntegerValueEvaluator(name, desc);
		eval.setMax(max);
		eval.setMin(min);
		return eval;
	}

	@Override
	public void addValue(String value) {
		try {
			int intValue = Integer.parseInt(value);
			values.add(intValue);
		} catch (NumberFormatException e) {
			// values that are no integers are ignored
		}

	}

	@Override
	public List<String> getSuggestedValues() {
		if (values != null && values.size() > 0) {
			ArrayList<String> suggestions = new ArrayList<String>();
			for (Integer value : values)
				suggestions.add(value.toString());
			return suggestions;
		}
		return super.getSuggestedValues();
	}

	@Override
	public String getXMLType() {
		return "xs:int";
	}

	@Override
	public EditorInfo getInputType() {
		return EditorInfo.NUMBER;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	/**
	 * A bound set exactly to Integer.MIN_VALUE or Integer.MAX_VALUE looks the same as no bound and
	 * reports false.
	 */
	public boolean isRangeValidator() {
		return min != Integer.MIN_VALUE || max != Integer.MAX_VALUE;
	}

}
