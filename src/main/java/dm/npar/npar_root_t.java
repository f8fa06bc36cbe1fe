package dm.npar;

import dm.OMG;

/**
 * The root of a parse: one statement (npar_stmt_t) or, for an anonymous block, the block.
 */
public class npar_root_t extends OMG {
	public static final int TYPE_STMT = 1;
	public static final int TYPE_BLOCK = 4;

	/** TYPE_STMT or TYPE_BLOCK */
	public int type;
	/** npar_stmt_t or npar_block_t */
	public Object single;
}
