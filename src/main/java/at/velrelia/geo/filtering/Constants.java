package at.velrelia.geo.filtering;

/**
 * Status codes. The numbers do not follow declaration order; 1 to 12 are each used exactly once.
 */
public interface Constants {
	/**
	 * Value was checked and is valid.
	 */
	int ok = 1;
	/**
	 * The given value does not match its definition with respect to type or image.
	 */
	int wrong_value = 2;
	/**
	 * The given type of the mandatory key does not match its value. Due to this every value check
	 * is skipped and this error is returned. This error does not happen for optional keys with 
	 * wrong type since we can check the value with suggestions (enumerations).
	 */
	int wrong_type = 3;
	/**
	 * Tag value overwrite one of the implied values.
	 */
	int overrides_implied = 12;
	/**
	 * The mandatory tag is not set.
	 */
	int not_set = 5;
	/**
	 * The keys and in some cases its values were only type checked.
	 */
	int not_checked = 6;
	/**
	 * One of the optional keys is not set.
	 */
	int optional_not_set = 7;
	/**
	 * The value of the optional key is wrong.
	 */
	int optional_wrong_value = 8;
	/**
	 * The value of the optional key belongs not to its definition but it was allowed due to the 
	 * "own value" declaration.
	 */
	int optional_own_value = 9;
	/**
	 * The optional key was set, but the value does not match the given type.
	 */
	int optional_wrong_type = 10;
	/**
	 * A valid key could not be parsed.
	 */
	int invalid_key = 11;
	/**
	 * Fills code 4, which the earlier codes skip; keep codes unique when adding one.
	 */
	int own_value = 4;
}
