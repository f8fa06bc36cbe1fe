/*
 * Stands in for the maker's native import/export library, which can't be had here: the calls run the
 * import/export stand-in (com.norrolix.standin.ImpExpStandIn) in-process on the database server stand-in,
 * writing its progress to the LOG file in DIRECTORY as the library does.
 */
package com.norrolix.impExp;

import java.util.List;

import com.norrolix.standin.ImpExpStandIn;

public class ImpExpDLL {

	/** The stand-in needs no native library, so it is always available. */
	public ImpExpDLL() {
	}

	/** Exports with the given KEY/VALUE parameters; 0 when done, otherwise failed. */
	public static int dll_exp_dm(List<String[]> parameters) {
		return ImpExpStandIn.run(true, parameters);
	}

	/** Imports with the given KEY/VALUE parameters; 0 when done, otherwise failed. */
	public static int dll_imp_dm(List<String[]> parameters) {
		return ImpExpStandIn.run(false, parameters);
	}
}
