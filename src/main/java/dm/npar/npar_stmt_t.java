package dm.npar;

import dm.OMG;
import dm.lexer.Position;

/**
 * One statement. stmt_type says which of the info fields is set.
 */
public class npar_stmt_t extends OMG {
	/**
	 * Values of stmt_type. The numbering has gaps, so compare against these constants.
	 */
	public static final int OTHER = 0;
	public static final int SELECT = 2;
	public static final int INSERT = 3;
	public static final int UPDATE = 4;
	public static final int DELETE = 5;
	public static final int MERGE = 6;
	public static final int CREATE_TABLE = 10;
	public static final int CREATE_VIEW = 11;
	public static final int CREATE_PROCEDURE = 12;
	public static final int CREATE_FUNCTION = 13;
	public static final int CREATE_TRIGGER = 14;
	public static final int CREATE_SYNONYM = 15;
	public static final int BLOCK = 50;
	public static final int ASSIGN = 52;
	public static final int IF = 53;
	public static final int LOOP = 54;
	public static final int WHILE = 55;
	public static final int FOR = 56;
	public static final int RETURN = 57;
	public static final int NULL = 58;
	public static final int CALL = 59;
	public static final int RAISE = 60;
	public static final int DECLARE = 61;
	public static final int EXIT = 62;
	public static final int OPEN = 63;
	public static final int FETCH = 64;
	public static final int CLOSE = 65;
	public static final int COMMIT = 66;
	public static final int ROLLBACK = 67;
	public static final int GOTO = 68;
	public static final int EXECUTE = 72;
	public static final int BACKUP = 80;
	public static final int CREATE_PACKAGE = 135;
	public static final int CREATE_PACKAGE_BODY = 136;
	/** CREATE CLASS, or CREATE TYPE (a type specification) */
	public static final int CREATE_CLASS = 137;
	/** CREATE CLASS BODY or CREATE TYPE BODY */
	public static final int CREATE_CLASS_BODY = 138;

	/**
	 * Where the statement begins and ends in the text.
	 */
	public Position startPosition;
	public Position endPosition;
	public int stmt_type;
	/**
	 * Created with every statement, so info itself is not null unless replaced; of its fields,
	 * only those for stmt_type are set.
	 */
	public npar_stmt_struct$info info = new npar_stmt_struct$info();

	/**
	 * The parts of a statement; only those of its kind are set.
	 */
	public static class npar_stmt_struct$info {
		public npar_select_stmt_t select_stmt;
		public npar_insert_stmt_t insert_stmt;
		public npar_update_stmt_t update_stmt;
		public npar_delete_stmt_t delete_stmt;
		public npar_create_table_t create_table_stmt;
		public npar_create_view_t create_view_stmt;
		public npar_create_synonym_t create_synonym_stmt;
		public npar_create_package_t create_package_stmt;
		/**
		 * Holds a body; create_package_stmt holds a specification of the same class.
		 */
		public npar_create_package_t create_package_body_stmt;
		/** a procedure or function: created, declared in a package or in a declare section */
		public npar_cpkg_def_proc_t cpkg_def_pro_stmt;
		public npar_decl_stmt_t decl_stmt;
		public npar_assign_t assign;
		public npar_exp_t exec_stmt;
		public npar_block_t block;
		public npar_ctl_stmt_t ctl_stmt;
		public npar_backup_stmt_t backup_stmt;
		/** the name a CREATE TRIGGER/TYPE statement creates */
		public dm.dm_lst_t object_name;
	}
}
