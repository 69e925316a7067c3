/*
 * Holds a shared string constant; the private constructor prevents instances.
 */
package info.norbelor.rhecord;

public final class StringTable {

	public static final String SEPARATOR_ERROR_CODE = ".";

	private StringTable() {
	}

}
