package com.norrolix.manager.model;

/**
 * *<p>
 * This class defines View which store the attributes of the certain entity.
 * </p>
 * 
 */
public class View extends Table {
	// check option
	/** The Constant CHECK_OPT_NONE. */
	public static final int CHECK_OPT_NONE = 1;
	
	/** The Constant CHECK_OPT_LOCAL. */
	public static final int CHECK_OPT_LOCAL = 2;
	
	/** The Constant CHECK_OPT_CASCADE. */
	public static final int CHECK_OPT_CASCADE = 3;
	
	/** The check opt. */
	private int checkOpt = CHECK_OPT_NONE;
	
	/** The updatable. */
	private boolean updatable;
	
	/** The definition. */
	private String definition;// SQL

	/** The body. */
	private String body;// SQL

	/**
	 * Gets the check opt.
	 *
	 * @return the check opt
	 */
	public int getCheckOpt() {
		// Expected to be one of CHECK_OPT_NONE, CHECK_OPT_LOCAL or CHECK_OPT_CASCADE. The default
		// is NONE.
		return checkOpt;
	}

	/**
	 * Sets the check opt.
	 *
	 * @param checkOpt the new check opt
	 */
	public void setCheckOpt(int checkOpt) {
		this.checkOpt = checkOpt;
	}

	/**
	 * Checks if is updatable.
	 *
	 * @return true, if is updatable
	 */
	public boolean isUpdatable() {
		return updatable;
	}

	/**
	 * Sets the updatable.
	 *
	 * @param updatable the new updatable
	 */
	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	/**
	 * Gets the definition.
	 *
	 * @return the definition
	 */
	public String getDefinition() {
		return definition;
	}

	/**
	 * Sets the definition.
	 *
	 * @param definition the new definition
	 */
	public void setDefinition(String definition) {
		this.definition = definition;
	}

	/**
	 * Gets the body.
	 *
	 * @return the body
	 */
	public String getBody() {
		return body;
	}

	/**
	 * Sets the body.
	 *
	 * @param body the new body
	 */
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * The base reset runs first, so the view-specific values below overwrite anything it set.
	 */
	@Override
	public void reset(DatabaseObject dbobj) {
		super.reset(dbobj);

		// The argument must be a View. Any other type throws a ClassCastException after the base
		// reset has already run, which leaves this object partly reset.
		View view = (View) dbobj;
		setType(view.getType());

		setDefinition(view.getDefinition());
		setBody(view.getBody());

		setCheckOpt(view.getCheckOpt());
		setUpdatable(view.isUpdatable());

		// The comment is copied here as well, so it ends up with the view's value even if the base
		// reset also sets it.
		setComment(view.getComment());

	}
}
