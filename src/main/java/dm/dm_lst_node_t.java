package dm;

/**
 * A node of a parse tree list.
 */
public class dm_lst_node_t {
	public Object data;
	public dm_lst_node_t next;
	/**
	 * Set to the holding list when dm_lst_t adds the node; null until then.
	 */
	protected Object parentObj;

	public dm_lst_node_t() {
	}

	public dm_lst_node_t(Object data) {
		this.data = data;
	}

	/** The list holding the node. */
	public Object getParentObj() {
		return parentObj;
	}

	@Override
	public String toString() {
		// Null data prints as an empty part, so dm_lst_t.toString still joins the remaining parts.
		return data == null ? "" : data.toString();
	}
}
