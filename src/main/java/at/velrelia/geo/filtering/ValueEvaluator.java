/*
 * Holds the check that one tag value must pass, along with its name, description, default and
 * suggestions, and the EvaluationResult enum that every check reports. Subclasses override isValid
 * and addValue; the base check only tells an empty value from a present one. Each result carries
 * two flags, success and strict-check success, so one outcome can be read leniently or strictly.
 * getOptionalFor turns a result for a required key into its optional counterpart.
 */
package at.velrelia.geo.filtering;

import java.util.ArrayList;
import java.util.List;

public abstract class ValueEvaluator {

	private String def = null;
	/**
	 * Read by subclasses; StringValueEvaluator uses it to turn an unlisted value into OWN_VALUE
	 * instead of WRONG_VALUE.
	 */
	protected boolean allowsOwnDefinition = false;
	protected boolean optionalStrict = true;

	public enum EvaluationResult {
		/**
		 * Arguments are success, strict-check success, label resource and, when given, the
		 * optional flag. OPTIONAL_NOT_SET fails a strict check while OPTIONAL_NOT_SET_NOT_STRICT
		 * passes it; they share the same label.
		 */
		OK(true, true, Constants.ok), WRONG_VALUE(false, false, Constants.wrong_value), WRONG_TYPE(
				false, false, Constants.wrong_type), OWN_VALUE(true, true, Constants.own_value, true), NOT_SET(
				false, false, Constants.not_set), NOT_CHECKED(false, false, Constants.not_checked), OPTIONAL_NOT_SET(
				true, false, Constants.optional_not_set, true), OPTIONAL_NOT_SET_NOT_STRICT(true, true,
				Constants.optional_not_set, true), OPTIONAL_WRONG_VALUE(false, false, Constants.optional_wrong_value,
				true), OPTIONAL_WRONG_VALUE_NOT_STRICT(false, true, Constants.optional_wrong_value, true), OPTIONAL_OWN_VALUE(
				true, true, Constants.optional_own_value, true), OPTIONAL_WRONG_TYPE(false, false,
				Constants.optional_wrong_type, true), OPTIONAL_OK(true, true, Constants.ok, true), ADDITIONAL_OK(
				true, true, Constants.ok, true), INVALID_KEY(false, false, Constants.invalid_key), OVERRIDES_IMPLIED(
				false, false, Constants.overrides_implied);

		private EvaluationResult(boolean success, boolean strict_check_success, int resourceID) {
			this(success, strict_check_success, resourceID, false);
		}

		private EvaluationResult(boolean success, boolean strict_check_success, int resourceID, boolean optional) {
			this.success = success;
			this.resource_id = resourceID;
			this.strict_check_sucess = strict_check_success;
			this.optional = optional;
		}

		private boolean optional = false;
		private boolean success;
		private int resource_id;
		private boolean strict_check_sucess;

		public boolean isSuccess() {
			return success;
		}

		public boolean isStrictCheckSuccess() {
			return strict_check_sucess;
		}

		public int getLabel() {
			return resource_id;
		}

		/**
		 * Maps the five required outcomes to their optional forms; any other value, including one
		 * that is already optional, comes back unchanged. NOT_SET always becomes the strict
		 * OPTIONAL_NOT_SET here.
		 */
		public static EvaluationResult getOptionalFor(EvaluationResult result) {
			switch (result) {
			case OK:
				result = OPTIONAL_OK;
				break;
			case WRONG_VALUE:
				result = OPTIONAL_WRONG_VALUE;
				break;
			case WRONG_TYPE:
				result = OPTIONAL_WRONG_TYPE;
				break;
			case OWN_VALUE:
				result = OPTIONAL_OWN_VALUE;
				break;
			case NOT_SET:
				result = OPTIONAL_NOT_SET;
				break;
			default:
				break;
			}
			return result;
		}

		public boolean isOptional() {
			return optional;
		}

		/**
		 * Same mapping, except that NOT_SET becomes OPTIONAL_NOT_SET_NOT_STRICT when
		 * optionalStrict is false, so a missing optional value then also passes strict checks.
		 */
		public static EvaluationResult getOptionalFor(EvaluationResult result, boolean optionalStrict) {
			EvaluationResult optionalResult = result;
			switch (result) {
			case OK:
				optionalResult = OPTIONAL_OK;
				break;
			case WRONG_VALUE:
				optionalResult = OPTIONAL_WRONG_VALUE;
				break;
			case WRONG_TYPE:
				optionalResult = OPTIONAL_WRONG_TYPE;
				break;
			case OWN_VALUE:
				optionalResult = OPTIONAL_OWN_VALUE;
				break;
			case NOT_SET:
				optionalResult = optionalStrict ? OPTIONAL_NOT_SET : OPTIONAL_NOT_SET_NOT_STRICT;
				break;
			default:
				break;
			}
			return optionalResult;
		}

		/**
		 * Compares labels rather than constants, so OK, OPTIONAL_OK and ADDITIONAL_OK, which share
		 * the same label, all report true.
		 */
		public boolean isOK() {
			return resource_id == Constants.ok;
		}
	}

	public ValueEvaluator() {
	}

	public ValueEvaluator(String name, String description) {
		this.name = name;
		this.description = description;
	}

	/**
	 * Null and the empty string both give NOT_SET; any other text gives OK, so even a single space
	 * counts as set.
	 */
	public EvaluationResult isValid(String value) {
		return (value == null || value.length() == 0) ? EvaluationResult.NOT_SET : EvaluationResult.OK;
	}

	public List<String> getSuggestedValues() {
		return new ArrayList<String>();
	}

	public String name;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String description;

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public String getXMLType() {
		return "xs:string";
	}

	public EditorInfo getInputType() {
		return EditorInfo.TEXT;
	}

	public abstract void addValue(String value);

	public void setDefault(String def) {
		this.def = def;
	}

	public String getDefault() {
		return def;
	}

	public boolean isAllowsOwnDefinition() {
		return allowsOwnDefinition;
	}

	public void setAllowsOwnDefinition(boolean allowsOwnDefinition) {
		this.allowsOwnDefinition = allowsOwnDefinition;
	}

	public void setOptionalStrict(boolean optionalStrict) {
		this.optionalStrict = optionalStrict;
	}

	public boolean isOptionalStrict() {
		return optionalStrict;
	}
}
