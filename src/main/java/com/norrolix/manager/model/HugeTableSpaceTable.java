/*
 * A DatabaseObject whose only own state is a link to a HugeTableSpace.
 */
package com.norrolix.manager.model;

public class HugeTableSpaceTable extends DatabaseObject {
	private HugeTableSpace hugeTs;

	public HugeTableSpace getHugeTs() {
		return hugeTs;
	}

	public void setHugeTs(HugeTableSpace hugeTs) {
		this.hugeTs = hugeTs;
	}
}
