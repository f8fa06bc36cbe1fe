package plsql.model;

/**
 * A package (or class, type body) specification or body.
 */
public class OMGPackage extends OMGBlock {
	/**
	 * True for a package body, false for its specification.
	 */
	private boolean body;

	public boolean isBody() {
		return body;
	}

	public void setBody(boolean body) {
		this.body = body;
	}
}
