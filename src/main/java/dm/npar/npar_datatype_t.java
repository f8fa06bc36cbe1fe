package dm.npar;

import dm.OMG;

/** A data type as written, e.g. VARCHAR(20), T.C%TYPE. */
public class npar_datatype_t extends OMG {
}
