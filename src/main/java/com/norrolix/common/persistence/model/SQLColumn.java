/*
 * Holds the description of one column as plain mutable properties, and no setter checks its input.
 * SQLResultSet.readColumns fills the name (the column label), type, type name, size, scale,
 * nullability and identity flag from result metadata. Every other property keeps its default until
 * a caller sets it. SQLResultSet.readRow chooses how to read each value by getType, and matches
 * getName against ROWID ignoring case.
 */
package com.norrolix.common.persistence.model;

/**
 * A column of a result or of a table being edited: name, type, size and scale, nullability, key,
 * identity, default, constraints, comment, visibility in grids and the column encryption settings.
 */
public class SQLColumn implements Cloneable {
	private String name;
	/**
	 * A java.sql.Types code; readRow reads CLOB and NCLOB columns as strings or Clob objects, BLOB
	 * columns as byte arrays or Blob objects, and every other type with getObject.
	 */
	private int type;
	private String typeName;
	/**
	 * readColumns fills this from the metadata precision and fills scale from the metadata scale.
	 */
	private int size;
	private int scale;
	/**
	 * Starts true, and readColumns sets it false only when metadata reports columnNoNulls, so a
	 * column whose nullability is unknown still counts as allowing nulls.
	 */
	private boolean allowNull = true;
	private boolean primaryKey;
	private boolean unique;
	/**
	 * readColumns sets this from the metadata auto-increment flag.
	 */
	private boolean identity;
	/**
	 * Starts at 1, as i_increment does, and setting identity changes neither value.
	 */
	private long i_seed = 1;
	private long i_increment = 1;
	private String defaultValue;
	private String checkConstraint;
	private String refConstraint;
	private String comment;
	/**
	 * Starts true, and readColumns never changes it, so every column read from a result starts out
	 * visible.
	 */
	private boolean visible = true;
	private boolean visualColumn;
	private boolean addDoubleQuote;
	private boolean autoEncrypt;
	private int enc_type;
	private String enc_cipher_name;
	private String enc_password;
	private int hash_type;
	private String hash_cipher_name;
	private String encUserLst;
	private String encColStoragePwd;
	private boolean wrappedEncColStoragePwd;

	public SQLColumn() {
	}

	/**
	 * Sets only the name and type, so all other fields keep their defaults; readColumns sets the
	 * other metadata properties right after calling this.
	 */
	public SQLColumn(String name, int type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * Null for a column made with the no-argument constructor until a name is set.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public boolean isAllowNull() {
		return allowNull;
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public boolean isIdentity() {
		return identity;
	}

	public void setIdentity(boolean identity) {
		this.identity = identity;
	}

	public long getI_seed() {
		return i_seed;
	}

	public void setI_seed(long i_seed) {
		this.i_seed = i_seed;
	}

	public long getI_increment() {
		return i_increment;
	}

	public void setI_increment(long i_increment) {
		this.i_increment = i_increment;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getCheckConstraint() {
		return checkConstraint;
	}

	public void setCheckConstraint(String checkConstraint) {
		this.checkConstraint = checkConstraint;
	}

	public String getRefConstraint() {
		return refConstraint;
	}

	public void setRefConstraint(String refConstraint) {
		this.refConstraint = refConstraint;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisualColumn() {
		return visualColumn;
	}

	public void setVisualColumn(boolean visualColumn) {
		this.visualColumn = visualColumn;
	}

	public boolean isAddDoubleQuote() {
		return addDoubleQuote;
	}

	public void setAddDoubleQuote(boolean addDoubleQuote) {
		this.addDoubleQuote = addDoubleQuote;
	}

	public boolean isAutoEncrypt() {
		return autoEncrypt;
	}

	public void setAutoEncrypt(boolean autoEncrypt) {
		this.autoEncrypt = autoEncrypt;
	}

	public int getEnc_type() {
		return enc_type;
	}

	public void setEnc_type(int enc_type) {
		this.enc_type = enc_type;
	}

	public String getEnc_cipher_name() {
		return enc_cipher_name;
	}

	public void setEnc_cipher_name(String enc_cipher_name) {
		this.enc_cipher_name = enc_cipher_name;
	}

	public String getEnc_password() {
		return enc_password;
	}

	public void setEnc_password(String enc_password) {
		this.enc_password = enc_password;
	}

	public int getHash_type() {
		return hash_type;
	}

	public void setHash_type(int hash_type) {
		this.hash_type = hash_type;
	}

	public String getHash_cipher_name() {
		return hash_cipher_name;
	}

	public void setHash_cipher_name(String hash_cipher_name) {
		this.hash_cipher_name = hash_cipher_name;
	}

	public String getEncUserLst() {
		return encUserLst;
	}

	public void setEncUserLst(String encUserLst) {
		this.encUserLst = encUserLst;
	}

	public String getEncColStoragePwd() {
		return encColStoragePwd;
	}

	public void setEncColStoragePwd(String encColStoragePwd) {
		this.encColStoragePwd = encColStoragePwd;
	}

	public boolean isWrappedEncColStoragePwd() {
		return wrappedEncColStoragePwd;
	}

	public void setWrappedEncColStoragePwd(boolean wrappedEncColStoragePwd) {
		this.wrappedEncColStoragePwd = wrappedEncColStoragePwd;
	}

	/**
	 * The copy takes every field by value, so it shares the same String references as the
	 * original; because strings can't change, a setter called on the copy leaves the original as
	 * it was.
	 */
	@Override
	public SQLColumn clone() {
		try {
			return (SQLColumn) super.clone();
		} catch (CloneNotSupportedException e) {
			// Not reached in practice, because the class implements Cloneable; the checked
			// exception is wrapped only so that clone needs no throws clause.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		// Returns the bare name, which is null when no name was set.
		return name;
	}
}
