package dm.npar;

import dm.OMG;
import dm.dm_lst_t;

/**
 * BACKUP {DATABASE [[CUMULATIVE] INCREMENT [WITH BACKUPDIR 'dir', ...]] [FULL] | ARCHIVELOG ...}
 * [TO name] BACKUPSET 'path' [options].
 */
public class npar_backup_stmt_t extends OMG {
	/** 1: DATABASE, 4: ARCHIVELOG */
	public int range;
	/** 0: full, 1: increment */
	public int type;
	public boolean cumulative;
	/** the base directories of an increment (String data) */
	public dm_lst_t bak_path_lst;
	/**
	 * The TO name and the BACKUPSET path.
	 */
	public String bak_name;
	public String bak_path;
	public int maxsize;
	public int compr_level;
	public int parallel_num;
	public long read_speed;
	public long write_speed;
	public boolean without_log;
	/**
	 * The archive part, for range 4.
	 */
	public npar_arch_spec_t spec;
}
