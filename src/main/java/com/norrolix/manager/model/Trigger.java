/*
 * Holds the metadata of one database trigger: its scope, firing time, row or statement level,
 * event flags, columns, row aliases, condition, body, DDL and a Timer reference. Most members are
 * plain accessors; getFullName and the name helpers build qualified names from the owning Schema
 * and the object the trigger is defined on. Static helpers turn an event bit mask into event
 * keywords, test keywords for DDL events, and unpack three packed date or time bytes into a
 * 12-byte array. reset copies every trigger field from another Trigger, sharing object references.
 */
package com.norrolix.manager.model;

import java.util.ArrayList;
import java.util.List;

public class Trigger extends DatabaseObject {
    
    /**
     * 数据库触发器
     */
    public static final int TRIG_TYPE_DATABASE = 1;
    
    /**
     * 模式触发器
     */
    public static final int TRIG_TYPE_SCHEMA = 2;
    
    /**
     * 表触发器
     */
    public static final int TRIG_TYPE_TABLE = 4;
    
    /**
     * 视图触发器
     */
    public static final int TRIG_TYPE_VIEW = 8;
    
    /**
     * 所有类型触发器
     */
    public static final int TRIG_TYPE_All = 15;

    /**
     * 行级触发器
     */
    public static final int RS_TYPE_ROW = 1;
    
    /**
     * 语句级触发器
     */
    public static final int RS_TYPE_STATMENT = 2;

    /**
     * 在操作语句执行之前执行
     */
    public static final int EXEC_BEFORE         = 0;
    /**
     * 在操作语句执行之后执行
     */
    public static final int EXEC_AFTER          = 1;
    /**
     * INSTEAD OF执行
     */
    public static final int EXEC_INSTEAD_OF     = 2;
    
    /** 触发器引用新行的默认名称*/
    public static final String DEFAULT_ALIAS_NEW = "NEW";
    /** 触发器引用老行的默认名称*/
    public static final String DEFAULT_ALIAS_OLD    = "OLD";
    
    /**
     * 触发器类型
     */
    private int trigType = TRIG_TYPE_TABLE;

    /**
     * 是否加密
     */
    private boolean encrypted;
    /**
     * 所属模式
     */
    private Schema ownerSchema;
    /**
     * 触发类型 
     */
    private int execType;
    /**
     * INSERT事件
     */
    private boolean isInsert;
    /**
     * UPDATE事件
     */
    private boolean isUpdate;
    /**
     * DELETE事件
     */
    private boolean isDelete;
    /**
     * 所有列
     */
    private List<String> columnNames = new ArrayList<String>();
    /**
     * 更新列
     */
    private int[] columnIndicies;
    
    /**
     * 触发事件
     */
    private String[] events;
    /**
     * 触发事件类型
     */
    private String eventsType;
    
    /**
     * 定义触发器表/视图对象 
     */
    private DatabaseObject triggerObject;
    /**
     * 老行别名
     */
    private String aliasOld;
    /**
     * 新行别名
     */
    private String aliasNew;
    /**
     * 记录类型 
     */
    private int rsType = -1;
    /**
     * 触发条件
     */
    private String condition;
    /**
     * 触发器体
     */
    private String body;

    /**
     * 触发器DDL
     */
    private String ddl;
    /**
     * 事件触发器对象
     */
    private Timer timer;
    
    /**
     * Plain int exposed through getInfo1/setInfo1 and carried over by reset; starts at 0.
     */
    private int info1;
    
    private String trigEvent; 
    /**
     * 是否是本地触发器
     */
    private boolean local;
    
    /**
     * Starts at -1 until a caller sets it; reset carries it over from the source.
     */
    private int dscEpSeqNo = -1;
    
    
    /**
     * Null until setRaftName is called; reset copies it from the source.
     */
    private String raftName;

    
    public Schema getOwnerSchema() {
        return ownerSchema;
    }

    public void setOwnerSchema(Schema owner) {
        this.ownerSchema = owner;
    }

    /**
     * Falls back to an empty string when no owner schema is set, so no NullPointerException is
     * raised for a missing schema.
     */
    public String getSchemaName() {
        return ownerSchema != null ? ownerSchema.getName() : "";
    }
    
    /**
     * Holds one of the TRIG_TYPE_ constants and starts as TRIG_TYPE_TABLE (4). Those constants are
     * distinct bits, which is why TRIG_TYPE_All equals 1 | 2 | 4 | 8 = 15.
     */
    public int getTrigType() {
        return trigType;
    }

    public void setTrigType(int type) {
        this.trigType = type;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Expected to hold EXEC_BEFORE (0), EXEC_AFTER (1) or EXEC_INSTEAD_OF (2); a new Trigger holds
     * 0, which equals EXEC_BEFORE.
     */
    public int getExecType() {
        return execType;
    }

    public void setExecType(int execType) {
        this.execType = execType;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to its elements are seen by
     * this Trigger; this is separate from the static getEvents(long).
     */
    public String[] getEvents() {
        return events;
    }

    public void setEvents(String[] events) {
        this.events = events;
    }

    /**
     * Get isInsert.
     *
     * @return the isInsert as boolean.
     */
    public boolean isInsert() {
        return isInsert;
    }

    /**
     * Set isInsert.
     *
     * @param isInsert the value to set.
     */
    public void setInsert(boolean isInsert) {
        this.isInsert = isInsert;
    }

    /**
     * Get isUpdate.
     *
     * @return the isUpdate as boolean.
     */
    public boolean isUpdate() {
        return isUpdate;
    }

    /**
     * Set isUpdate.
     *
     * @param isUpdate the value to set.
     */
    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    /**
     * Get eventsType.
     *
     * @return the eventsType as String.
     */
    public String getEventsType() {
        return eventsType;
    }

    /**
     * Set eventsType.
     *
     * @param eventsType the value to set.
     */
    public void setEventsType(String eventsType) {
        this.eventsType = eventsType;
    }
    
    /**
     * Get isDelete.
     *
     * @return the isDelete as boolean.
     */
    public boolean isDelete() {
        return isDelete;
    }

    /**
     * Set isDelete.
     *
     * @param isDelete the value to set.
     */
    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * Get columnNames.
     *
     * @return the columnNames as List<String>.
     */
    public List<String> getColumnNames() {
        // Starts as an empty ArrayList and is returned directly, so callers may add names to it in
        // place; setColumnNames swaps in a different list reference.
        return columnNames;
    }

    /**
     * Set columnNames.
     *
     * @param columnNames the value to set.
     */
    public void setColumnNames(List<String> columnNames) {
        this.columnNames = columnNames;
    }

    /**
     * Get columnIndicies.
     *
     * @return the columnIndicies as int[].
     */
    public int[] getColumnIndicies() {
        // Null until setColumnIndicies is called; the array is returned without copying.
        return columnIndicies;
    }

    /**
     * Set columnIndicies.
     *
     * @param columnIndicies the value to set.
     */
    public void setColumnIndicies(int[] columnIndicies) {
        this.columnIndicies = columnIndicies;
    }
    
    public DatabaseObject getTriggerObject() {
        return triggerObject;
    }

    /**
     * Returns an empty string instead of null when no trigger object is set.
     */
    public String getTriggerObjectName(){
        if(triggerObject != null)
            return triggerObject.getName();
        else
            return "";
    }
    /**
     * Chooses the source of the schema name by the object's runtime type: View and Table report
     * their own getSchemaName, while a Schema reports its own name. Any other DatabaseObject
     * subclass, or a null object, yields an empty string.
     */
    public String getTriggerObjectSchemaName() {
        if (triggerObject != null) {
            if(triggerObject instanceof View)
                return ((View)triggerObject).getSchemaName();
            else if(triggerObject instanceof Table)
                return ((Table)triggerObject).getSchemaName();
            else if(triggerObject instanceof Schema)
                return ((Schema)triggerObject).getName();
        }
        return "";
    }
    public void setTriggerObject(DatabaseObject triggerObject) {
        this.triggerObject = triggerObject;
    }

    /**
     * Get rsType.
     *
     * @return the rsType as int.
     */
    public int getRsType() {
        // Starts at -1, which matches neither RS_TYPE_ROW (1) nor RS_TYPE_STATMENT (2), until a
        // caller picks a level.
        return rsType;
    }

    /**
     * Set rsType.
     *
     * @param rsType the value to set.
     */
    public void setRsType(int rsType) {
        this.rsType = rsType;
    }

    /**
     * Get aliasOld.
     *
     * @return the aliasOld as String.
     */
    public String getAliasOld() {
        // Null until set; this getter does not fall back to DEFAULT_ALIAS_OLD.
        return aliasOld;
    }

    /**
     * Set aliasOld.
     *
     * @param aliasOld the value to set.
     */
    public void setAliasOld(String aliasOld) {
        this.aliasOld = aliasOld;
    }

    /**
     * Get aliasNew.
     *
     * @return the aliasNew as String.
     */
    public String getAliasNew() {
        // Null until set; this getter does not fall back to DEFAULT_ALIAS_NEW.
        return aliasNew;
    }

    /**
     * Set aliasNew.
     *
     * @param aliasNew the value to set.
     */
    public void setAliasNew(String aliasNew) {
        this.aliasNew = aliasNew;
    }

    /**
     * Get timer.
     *
     * @return the timer as Timer.
     */
    public Timer getTimer() {
        return timer;
    }

    /**
     * Set timer.
     *
     * @param timer the value to set.
     */
    public void setTimer(Timer timer) {
        this.timer = timer;
    }
    
    public boolean isLocal() {
        return local;
    }
    
    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * Get ddl.
     *
     * @return the ddl as String.
     */
    public String getDDL() {
        return ddl;
    }

    /**
     * Set ddl.
     *
     * @param ddl the value to set.
     */
    public void setDDL(String ddl) {
        this.ddl = ddl;
    }
    
    /**
     * Prefixes the owner schema's full name and a dot only when a schema is set and its name
     * passes isNotEmpty; for example, an owner full name S1 and an inherited full name TRG give
     * S1.TRG. Otherwise it returns the inherited full name unchanged.
     */
    @Override
    public String getFullName() {
        if (ownerSchema != null && isNotEmpty(ownerSchema.getName())) {
            return ownerSchema.getFullName() + "." + super.getFullName();
        } else {
            return super.getFullName();
        }
    }

    
    /**
     * Tests each known bit of info in a fixed order and appends the matching keyword, so the
     * output order follows bit order and not the caller's. For example, info 0x2005 has bits 0x1,
     * 0x4 and 0x2000 set and gives {CREATE, DROP, TIMER}. Zero, or a value whose set bits match no
     * test, returns an empty array, never null.
     */
    public static String[] getEvents(long info) {
        // The capacity of 5 is only a sizing hint; the list grows when more bits are set.
        List<String> events = new ArrayList<String>(5);
        // 0x1l is a long literal, while the later masks are int literals widened to long, so every
        // test checks the same low bits of info.
        if ((info & 0x1l) == 0x1l) {
            events.add("CREATE");
        }
        if ((info & 0x2) == 0x2) {
            events.add("ALTER");
        }
        if ((info&0x4) == 0x4) {
            events.add("DROP");
        }
        if ((info&0x8) == 0x8) {
            events.add("TRUNCATE");
        }
        if ((info&0x10) == 0x10) {
            events.add("AUDIT");
        }
        if ((info&0x20) == 0x20) {
            events.add("NOAUDIT");
        }
        if ((info&0x40) == 0x40) {
            events.add("GRANT");
        }
        if ((info&0x80) == 0x80) {
            events.add("REVOKE");
        }
        if ((info&0x200) == 0x200) {
            events.add("ANALYZE");
        }
        if ((info&0x400) == 0x400) {
            events.add("LOGIN");
        }
        if ((info&0x800) == 0x800) {
            events.add("LOGOUT");
        }
        if ((info&0x1000) == 0x1000) {
            events.add("SERERR");
        }
        if ((info&0x2000) == 0x2000) {
            events.add("TIMER");
        }
        if ((info&0x4000) == 0x4000) {
            events.add("BACKUP DATABASE");
        }
        if ((info&0x8000) == 0x8000) {
            events.add("RESTORE DATABASE");
        }
        if ((info&0x10000) == 0x10000) {
            events.add("STARTUP");
        }
        if ((info&0x20000) == 0x20000) {
            events.add("SHUTDOWN");
        }
        
        // Passing a presized array lets toArray fill and return that array typed as String[].
        return events.toArray( new String[events.size()]);
    }
    
    /**
     * Returns true at the first element equal to CREATE, ALTER, DROP, TRUNCATE, GRANT or REVOKE.
     * AUDIT, NOAUDIT, ANALYZE, LOGIN and the other keywords from getEvents(long) do not count. An
     * empty array gives false. Null elements are skipped because the constant is the receiver of
     * equals, but a null array throws NullPointerException in the loop.
     */
    public static boolean isDDLEvent( String[] events) {
        for (String event : events) {
            if ("CREATE".equals(event)) {
                return true;
            } else if ("ALTER".equals(event)) {
                return true;
            } else if ("DROP".equals(event)) {
                return true;
            } else if ("TRUNCATE".equals(event)) {
                return true;
            } else if ("GRANT".equals(event)) {
                return true;
            } else if ("REVOKE".equals(event)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Fills only indices 0 to 3 of a new 12-byte array and leaves the rest zero. src must hold at
     * least three bytes or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static byte[] dm_date_decode(byte[] src) {
        // 小端模式下
        byte[] dt = new byte[12];
        dt[0] = src[0]; // year %100
        dt[1] = (byte) (src[1] & 0x7F); // month
        // The day spans two bytes: the top bit of src[1] becomes its low bit and the low three
        // bits of src[2] become its upper bits. The & 0x01 reduces the sign-extended shift of a
        // negative byte to one bit. Example: src[1] = 0x85 and src[2] = 0x0A give month 5 and day
        // 1 + (2 << 1) = 5.
        dt[2] = (byte) ((src[1] >> 7 & 0x01) + ((src[2] & 0x07) << 1)); // day

        // Masking with 0xF8 before shifting keeps the result non-negative, so it ranges from 0 to
        // 31; for src[2] = 0x0A it is 0x08 >> 3 = 1.
        dt[3] = (byte) ((src[2] & 0xF8) >> 3 & 0x1F); // is_ulong_opt

        return dt;
    }

    /**
     * Unpacks hour, minute and second from three packed bytes into indices 4 to 6 of a new 12-byte
     * array. It zeroes indices 7 to 9 and sets the month and day slots to 1, while indices 10 and
     * 11 stay zero. src must hold at least three bytes.
     */
    public static byte[] dm_time_decode(byte[] src) {
        // 小端模式下
        byte[] dt = new byte[12];

        dt[4] = (byte) (src[0] & 0x1F); // hour
        // The minute takes the top three bits of src[0] as its low bits and the low three bits of
        // src[1] as its high bits. Example: src = {0x6A, 0x2B, 0x01} gives hour 0x6A & 0x1F = 10
        // and minute 3 | (3 << 3) = 27.
        dt[5] = (byte) (((src[0] >> 5 & 0x07) | ((src[1] & 0x07) << 3))); // minute
        // The second is bits 3 to 7 of src[1] with bit 0 of src[2] as bit 5; for the same example
        // this is 5 | (1 << 5) = 37.
        dt[6] = (byte) ((src[1] >> 3 & 0x1F) | ((src[2] & 0x01) << 5)); // sec

        dt[7] = 0; // is_ulong_opt

        dt[8] = 0;
        dt[9] = 0;

        short year = 1900;
        dt[0] = (byte) (year & 0xFF); // 年的低字节
        dt[0] = (byte) ((year >> 8) & 0xFF); // 年的高字节

        dt[1] = 1; // 月
        dt[2] = 1; // 日

        return dt;
    }

    /**
     * Get info1.
     *
     * @return the info1 as int.
     */
    public int getInfo1() {
        return info1;
    }

    /**
     * Set info1.
     *
     * @param info1 the value to set.
     */
    public void setInfo1(int info1) {
        this.info1 = info1;
    }

    public String getTrigEvent() {
        return trigEvent;
    }

    public void setTrigEvent(String trigEvent) {
        this.trigEvent = trigEvent;
    }

    /**
     * Get dscEpSeqNo.
     *
     * @return the dscEpSeqNo as int.
     */
    public int getDscEpSeqNo() {
        return dscEpSeqNo;
    }

    /**
     * Set dscEpSeqNo.
     *
     * @param dscEpSeqNo the value to set.
     */
    public void setDscEpSeqNo(int dscEpSeqNo) {
        this.dscEpSeqNo = dscEpSeqNo;
    }
    
    public String getRaftName() {
        return raftName;
    }
    
    public void setRaftName(String raftName) {
        this.raftName = raftName;
    }

    /**
     * This overloads rather than overrides the inherited reset, because its parameter type is
     * Trigger. A call whose argument is statically a DatabaseObject selects the inherited method
     * and skips these fields. Lists, arrays, the schema, the trigger object and the timer are
     * shared by reference, so later changes to other's column list or events array show through
     * here.
     */
    public void reset(Trigger other) {
        super.reset(other);
        
        setAliasNew(other.getAliasNew());
        setAliasOld(other.getAliasOld());
        setBody(other.getBody());
        setColumnIndicies(other.getColumnIndicies());
        setColumnNames(other.getColumnNames());
        setCondition(other.getCondition());
        setDDL(other.getDDL());
        setDelete(other.isDelete());
        // The enable flag belongs to the superclass and is copied here explicitly along with the
        // trigger fields.
        setEnable(other.isEnable());
        setEncrypted(other.isEncrypted());
        setEvents(other.getEvents());
        setEventsType(other.getEventsType());
        setExecType(other.getExecType());
        setInsert(other.isInsert());
        setOwnerSchema(other.getOwnerSchema());
        setRsType(other.getRsType());
        setTimer(other.getTimer());
        setTriggerObject(other.getTriggerObject());
        setTrigType(other.getTrigType());
        setUpdate(other.isUpdate());
        setInfo1(other.getInfo1());
        setTrigEvent(other.getTrigEvent());
        setLocal(other.isLocal());
        setDscEpSeqNo(other.getDscEpSeqNo());
        setRaftName(other.getRaftName());
    }
}
