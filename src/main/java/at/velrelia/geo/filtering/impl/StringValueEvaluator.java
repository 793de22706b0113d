/*
 * Checks a text value against a list of allowed strings or, if that list is empty, a regular
 * expression, or else accepts any non-empty text. When the list is used, allowsOwnDefinition
 * decides whether an unlisted value is rejected or accepted as the user's own value. The factories
 * preset the list, the regex and the inherited flags.
 */
package at.velrelia.geo.filtering.impl;

import at.velrelia.geo.filtering.ValueEvaluator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringValueEvaluator extends ValueEvaluator {

	private ArrayList<String> values = new ArrayList<String>();
	private String regex = null;

	public StringValueEvaluator() {
	}

	public StringValueEvaluator(String name, String description) {
		super(name, description);
	}

	public StringValueEvaluator(boolean strict) {
		setOptionalStrict(strict);
	}

	@Override
	public List<String> getSuggestedValues() {
		// Returns a copy, so changes made by a caller do not change which values are accepted.
		return new ArrayList<String>(values);
	}

	/**
	 * Appends to the list; once anything is in it, the regex is no longer consulted.
	 */
	public void setRange(String... range) {
		if (range != null) {
			for (String i : range)
				values.add(i);
		}
	}

	public void setRange(List<String> range) {
		if (range != null) {
			for (String i : range)
				values.add(i);
		}
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	@Override
	public EvaluationResult isValid(String value) {
		EvaluationResult base = super.isValid(value);
		// Of the base results only OK passes a strict check, so null and empty input return
		// NOT_SET untouched.
		if (base.isStrictCheckSuccess()) {
			if (values.size() > 0) {
				// Matching is exact and case-sensitive through List.contains: with list {"yes",
				// "no"}, "Yes" gives WRONG_VALUE, or OWN_VALUE when own definitions are allowed.
				base = !allowsOwnDefinition ? (values.contains(value) ? EvaluationResult.OK
						: EvaluationResult.WRONG_VALUE) : (values.contains(value) ? EvaluationResult.OK : EvaluationResult.OWN_VALUE);
			} else if (regex != null) {
				// The pattern is compiled again on every call, and matches() needs the whole value
				// to fit: regex "[0-9]+" gives WRONG_VALUE for "12a".
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(value);
				base = matcher.matches() ? EvaluationResult.OK : EvaluationResult.WRONG_VALUE;
			} else
				base = EvaluationResult.OK;
		}
		return base;
	}

	public static StringValueEvaluator getStringValueEvaluator(String name, String desc, String... values) {
		StringValueEvaluator eval = new StringValueEvaluator(name, desc);
		eval.setRange(values);
		return eval;
	}

	public static StringValueEvaluator getStringValueEvaluator(String name, String desc, boolean allowsOwn,
			String... values) {
		StringValueEvaluator eval = new StringValueEvaluator(name, desc);
		eval.setRange(values);
		eval.setAllowsOwnDefinition(allowsOwn);
		return eval;
	}
	
	public static StringValueEvaluator getStringValueEvaluator(String name, String desc, boolean allowsOwn, boolean optionalStrict,
			String... values) {
		StringValueEvaluator eval = new StringValueEvaluator(name, desc);
		eval.setRange(values);
		eval.setAllowsOwnDefinition(allowsOwn);
		eval.setOptionalStrict(optionalStrict);
		return eval;
	}

	public static StringValueEvaluator getStringValueEvaluatorRegex(String name, String desc, String regex) {
		StringValueEvaluator eval = new StringValueEvaluator(name, desc);
		eval.setRegex(regex);
		return eval;
	}
	
	public static StringValueEvaluator getStringValueEvaluatorRegex(String name, String desc,boolean optionalStrict, String regex) {
		StringValueEvaluator eval = new StringValueEvaluator(name, desc);
		eval.setRegex(regex);
		eval.setOptionalStrict(optionalStrict);
		return eval;
	}

	@Override
	public void addValue(String value) {
		// A value added here also switches off a regex set earlier, since the list takes
		// precedence in isValid.
		values.add(value);
	}

	public String getRegex() {
		return regex;
	}

}
