/*
 * Describes one parameter, or the return value, of a Procedure and renders it as text. toString
 * chooses the label (the name, or RETURN), has getRealTypeName build a declared type string from
 * dataType, precision and scale, and for non-return entries adds the mode from getTypeText and any
 * default value. Formatting happens on each call, so later setter calls change the next rendering.
 */
package com.norrolix.manager.model;

public class Parameter extends DatabaseObject implements Cloneable {
    private Procedure procedure;

    public Procedure getProcedure() {
        return procedure;
    }

    public void setProcedure(Procedure procedure) {
        this.procedure = procedure;
    }

    /**
     * type defaults to TYPE_IN; a TYPE_RETURN entry is shown as RETURN, with no mode and no
     * default.
     */
    public static final int TYPE_IN = 0;
    public static final int TYPE_OUT = 1;
    public static final int TYPE_INOUT = 2;
    public static final int TYPE_RETURN = 3;

    private int type = TYPE_IN;
    private String dataType;
    private int precision;
    private int scale;
    private String defaultValue;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getPrecision() {
        return precision;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getScale() {
        return scale;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * TYPE_RETURN and any unknown value fall through to the default branch and give an empty
     * string.
     */
    public String getTypeText() {
        switch (type) {
        case TYPE_IN:
            return "IN";
        case TYPE_OUT:
            return "OUT";
        case TYPE_INOUT:
            return "IN OUT";
        default:
            return "";
        }
    }

    /**
     * Example: name p1, VARCHAR2 with precision 20 and scale 0, type IN and default 'x' give p1
     * (VARCHAR2(20),IN,'x'); a return entry of NUMBER with precision 10 and scale 2 gives RETURN
     * (NUMBER(10, 2)).
     */
    @Override
    public String toString() {
        StringBuilder showString = new StringBuilder(32);
        if (type != TYPE_RETURN) {
            showString.append(getName());
        } else {
            showString.append("RETURN");
        }

        showString.append(" (");
        // precision and scale pass through String.valueOf, so the formatter always receives
        // integer strings such as 0, never null.
        showString.append(getRealTypeName(dataType, String.valueOf(precision), String.valueOf(scale)));
        if (type != TYPE_RETURN) {
            showString.append(',');
            showString.append(getTypeText());
            // The default is left out when isNotEmpty rejects it, or when it is the text null in
            // any case, such as NULL.
            if (DatabaseObject.isNotEmpty(defaultValue) && !"null".equalsIgnoreCase(defaultValue)) {
                showString.append(',');
                showString.append(defaultValue);
            }
        }
        showString.append(")");
        return showString.toString();
    }

    /**
     * Each type name is compared whole and case-insensitively, so INTERVAL DAY and INTERVAL DAY TO
     * SECOND never collide and branch order does not matter. Branches that build on typeName keep
     * the caller's spelling (varchar2 stays varchar2). typeName must not be null, or the first
     * equalsIgnoreCase throws NullPointerException.
     */
    private String getRealTypeName(String typeName, String size, String scale) {
        StringBuilder typeNameBuffer = new StringBuilder();
        if ((typeName.equalsIgnoreCase("CHAR")) || (typeName.equalsIgnoreCase("CHARACTER"))
                || (typeName.equalsIgnoreCase("VARCHAR")) || (typeName.equalsIgnoreCase("VARCHAR2"))
                || (typeName.equalsIgnoreCase("NVARCHAR")) || (typeName.equalsIgnoreCase("NVARCHAR2"))
                || (typeName.equalsIgnoreCase("NCHAR"))) {
            typeNameBuffer.append(typeName);
            typeNameBuffer.append('(');
            typeNameBuffer.append(size);
            // Scale 7 or 8 adds a CHAR suffix inside the brackets: VARCHAR2 with size 20 and scale
            // 8 gives VARCHAR2(20 CHAR), while scale 0 gives VARCHAR2(20).
            if (("8".equals(scale)) || ("7".equals(scale)))
                typeNameBuffer.append(" CHAR");
            typeNameBuffer.append(')');
        } else if ((typeName.equalsIgnoreCase("FLOAT")) || (typeName.equalsIgnoreCase("DOUBLE"))
                || (typeName.equalsIgnoreCase("DOUBLE PRECISION")) || (typeName.equalsIgnoreCase("BINARY"))
                || (typeName.equalsIgnoreCase("VARBINARY")) || (typeName.equalsIgnoreCase("RAW"))
                || (typeName.equalsIgnoreCase("INTERVAL YEAR")) || (typeName.equalsIgnoreCase("INTERVAL MONTH"))
                || (typeName.equalsIgnoreCase("INTERVAL DAY")) || (typeName.equalsIgnoreCase("INTERVAL HOUR"))
                || (typeName.equalsIgnoreCase("INTERVAL MINUTE"))) {
            // These types show only the size, so FLOAT with size 53 gives FLOAT(53) and the scale
            // is ignored.
            typeNameBuffer.append(typeName);
            typeNameBuffer.append('(');
            typeNameBuffer.append(size);
            typeNameBuffer.append(')');
        } else if ((typeName.equalsIgnoreCase("BLOB")) || (typeName.equalsIgnoreCase("CLOB"))) {
            typeNameBuffer.append(typeName);
        } else if ((typeName.equalsIgnoreCase("NUMERIC")) || (typeName.equalsIgnoreCase("DECIMAL"))
                || (typeName.equalsIgnoreCase("NUMBER")) || (typeName.equalsIgnoreCase("DEC"))
                || (typeName.equalsIgnoreCase("INTERVAL SECOND"))) {
            // Integer.valueOf throws NumberFormatException on text that is not an integer; the
            // values coming from toString are always integer strings.
            int isize = size == null ? 0 : Integer.valueOf(size);
            int iscale = scale == null ? 0 : Integer.valueOf(scale);

            // Both numbers are shown when size is nonzero or scale is positive: 10 and 0 give
            // NUMBER(10, 0), 0 and 2 give NUMBER(0, 2), and 0 and 0 give plain NUMBER.
            if ((isize != 0) || (iscale > 0)) {
                typeNameBuffer.append(typeName);
                typeNameBuffer.append('(');
                typeNameBuffer.append(size);
                typeNameBuffer.append(", ");
                typeNameBuffer.append(scale);
                typeNameBuffer.append(')');
            } else {
                typeNameBuffer.append(typeName);
            }
        } else if ((typeName.equalsIgnoreCase("TIME")) || (typeName.equalsIgnoreCase("TIMESTAMP"))
                || (typeName.equalsIgnoreCase("DATETIME"))) {
            // TIME, TIMESTAMP and DATETIME carry only the scale, so TIMESTAMP with scale 6 gives
            // TIMESTAMP(6).
            typeNameBuffer.append(typeName);
            typeNameBuffer.append('(');
            typeNameBuffer.append(scale);
            typeNameBuffer.append(')');
        } else if (typeName.equalsIgnoreCase("TIME WITH TIME ZONE")) {
            // The compound names below place the numbers inside the name and return at once,
            // bypassing the buffer, always in upper case whatever the input case: TIME WITH TIME
            // ZONE with scale 3 gives TIME(3) WITH TIME ZONE.
            typeName = "TIME(" + scale + ") WITH TIME ZONE";
            return typeName;
        } else if (typeName.equalsIgnoreCase("TIMESTAMP WITH TIME ZONE")) {
            typeName = "TIMESTAMP(" + scale + ") WITH TIME ZONE";
            return typeName;
        } else if (typeName.equalsIgnoreCase("TIMESTAMP WITH LOCAL TIME ZONE")) {
            typeName = "TIMESTAMP(" + scale + ") WITH LOCAL TIME ZONE";
            return typeName;
        } else if (typeName.equalsIgnoreCase("DATETIME WITH TIME ZONE")) {
            typeName = "DATETIME(" + scale + ") WITH TIME ZONE";
            return typeName;
        } else if (typeName.equalsIgnoreCase("INTERVAL YEAR TO MONTH")) {
            typeName = "INTERVAL YEAR(" + size + ") TO MONTH";
            return typeName;
        } else if (typeName.equalsIgnoreCase("INTERVAL DAY TO HOUR")) {
            typeName = "INTERVAL DAY(" + size + ") TO HOUR";
            return typeName;
        } else if (typeName.equalsIgnoreCase("INTERVAL DAY TO MINUTE")) {
            typeName = "INTERVAL DAY(" + size + ") TO MINUTE";
            return typeName;
        } else if (typeName.equalsIgnoreCase("INTERVAL HOUR TO MINUTE")) {
            typeName = "INTERVAL HOUR(" + size + ") TO MINUTE";
            return typeName;
        } else if (typeName.equalsIgnoreCase("INTERVAL DAY TO SECOND")) {
            // Interval forms ending in SECOND use both numbers, so size 2 and scale 6 give
            // INTERVAL DAY(2) TO SECOND(6).
            typeName = "INTERVAL DAY(" + size + ") TO SECOND(" + scale + ")";
            return typeName;
        } else if (typeName.equalsIgnoreCase("INTERVAL HOUR TO SECOND")) {
            typeName = "INTERVAL HOUR(" + size + ") TO SECOND(" + scale + ")";
            return typeName;
        } else if (typeName.equalsIgnoreCase("INTERVAL MINUTE TO SECOND")) {
            typeName = "INTERVAL MINUTE(" + size + ") TO SECOND(" + scale + ")";
            return typeName;
        } else {
            // Any other type name is shown unchanged
            return typeName;
        }
        return typeNameBuffer.toString();
    }
}
