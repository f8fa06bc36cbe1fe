/*
 * Records a table's space figures: the space used in data files, the space occupied in an export
 * file, and whether the table is huge. It also keeps the schema name so that getFullName can
 * qualify the inherited full name.
 */
package com.norrolix.manager.model;

public class TableUseSpace extends DatabaseObject {
    /**
     *  HugeTableObject 为true;NormalTableObject为 false;
     */   
    private boolean hugeTable = false;
    /**
     * 表在数据文件中占用的空间大小
     */   
    private long useSpace = 0L;
    /**
     *  表在导出的exp文件中所占的空间大小
     */   
    private long occupySpace = 0L;
    /**
     * Prefixes getFullName, and no default is set here.
     */
    private String schemaName;

	public boolean isHugeTable() {
		return hugeTable;
	}

	public void setHugeTable(boolean hugeTable) {
		this.hugeTable = hugeTable;
	}

	public long getUseSpace() {
		return useSpace;
	}

	public void setUseSpace(long useSpace) {
		this.useSpace = useSpace;
	}
	
	public long getOccupySpace() {
		return occupySpace;
	}

	public void setOccupySpace(long occupySpace) {
		this.occupySpace = occupySpace;
	}
	public String getSchemaName() {
		return this.schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

    /**
     * The schema name is passed through processDoubleQuoteOfName, wrapped in double quotes,
     * followed by a dot and then the superclass full name. For schema S, this gives "\"S\"." plus
     * super.getFullName(), with S as returned by processDoubleQuoteOfName.
     */
    @Override
    public String getFullName() {
        StringBuilder fullName = new StringBuilder();
        fullName.append("\"");
        fullName.append(processDoubleQuoteOfName(schemaName));
        fullName.append("\"");
        fullName.append(".");

        fullName.append(super.getFullName());
        return fullName.toString();
    }

}
