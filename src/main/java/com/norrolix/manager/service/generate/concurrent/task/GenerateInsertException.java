/*
 * Wraps the cause of a failed insert together with optional context: the table, the column and its
 * value, or the whole row. The constructors fill only the fields they take and leave the rest
 * null. The no-argument printStackTrace writes that context as one line to standard output before
 * the normal stack trace.
 */
package com.norrolix.manager.service.generate.concurrent.task;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.persistence.model.SQLColumn;

public class GenerateInsertException extends RuntimeException{
	private static final long serialVersionUID = 1L;

		private Object[] row;
		
		private String table;
		
		private SQLColumn column;
		
		private Object value;
		
		public GenerateInsertException() {
			super();
		}

		public GenerateInsertException(String message) {
			super(message);
		}

		public GenerateInsertException(Throwable cause) {
			super(cause);
		}

		public GenerateInsertException(Throwable cause, String table, SQLColumn column, Object value) {
			this(cause, table, column, value, null);
		}

		public GenerateInsertException(Throwable cause, String table, Object[] row) {
			this(cause, table, null, null, row);
		}

		public GenerateInsertException(Throwable cause, String table, SQLColumn column, Object value, Object[] row) {
			super(cause);
			this.row = row;
			this.table = table;
			this.column = column;
			this.value = value;
		}
		
		@Override
		public void printStackTrace() {
			// Example: table "T", column C of type INT and value 5 give "T:C(INT):5:". The value
			// is printed only when a column is set, and the row is joined with spaces inside
			// brackets.
			StringBuffer error = new StringBuffer();
			if(table != null) {
				error.append(table).append(":");
			}
			if(column != null) {
				error.append(column.getName()).append("(").append(column.getTypeName()).append(")").append(":");
				if(value!= null) {
					error.append(value).append(":");
				}
			}
			if(row != null) {
				error.append("[").append( CStringUtil.join(row, " ")).append("]").append(":");
			}
			// Only this no-argument overload adds the context; the overloads that take a stream
			// print the plain trace.
			System.out.println(error.toString());
			super.printStackTrace();
		}

}
