/*
 * Extends Program with an owning Schema, definition and body text, two encrypt flags and an AUTHID
 * choice. getFullName and getSchemaName read the schema and work without one, and reset copies
 * every field declared here from another Package.
 */
package com.norrolix.manager.model;

public class Package extends Program {
    private Schema schema;
    private String packDef;
    private String packBody;
    private boolean encrypt;
    private boolean encryptBody;
    /**
     * The AUTHID constants start at 1 and authIDOption starts at AUTHID_OPTION_DEFAULT, so 0 is
     * not one of the named choices.
     */
    public static final int AUTHID_OPTION_DEFAULT = 1;
    public static final int AUTHID_OPTION_CURRENT_USER = 2;
    public static final int AUTHID_OPTION_DEFINER = 3;
    private int authIDOption = AUTHID_OPTION_DEFAULT;

    public Schema getSchema() {
        return schema;
    }

    public void setSchema(Schema schema) {
        this.schema = schema;
    }

    /**
     * With no schema this yields an empty string rather than null.
     */
    public String getSchemaName() {
        return null != schema ? schema.getName() : "";
    }

    public String getPackDef() {
        return packDef;
    }

    public void setPackDef(String packDef) {
        this.packDef = packDef;
    }

    public String getPackBody() {
        return packBody;
    }

    public void setPackBody(String packBody) {
        this.packBody = packBody;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public boolean isEncryptBody() {
        return encryptBody;
    }

    public void setEncryptBody(boolean encryptBody) {
        this.encryptBody = encryptBody;
    }

    public int getAuthIDOption() {
        return authIDOption;
    }

    public void setAuthIDOption(int authIDOption) {
        this.authIDOption = authIDOption;
    }

    @Override
    public boolean isMultiStatement() {
        return true;
    }

    /**
     * Prefixes the schema's full name and a dot when a schema is set: a schema whose full name is
     * S1 and a super.getFullName() of P give S1.P, and without a schema the result is just P.
     */
    @Override
    public String getFullName() {
        StringBuilder fullName = new StringBuilder();
        if (null != schema) {
            fullName.append(schema.getFullName());
            fullName.append(".");
        }
        fullName.append(super.getFullName());
        return fullName.toString();
    }

    /**
     * dbobj must be a Package, or the cast throws ClassCastException. The schema reference is
     * assigned, not copied, so afterwards both objects point at the same Schema instance.
     */
    @Override
    public void reset(DatabaseObject dbobj) {
        super.reset(dbobj);

        Package pkg = (Package) dbobj;
        schema = pkg.schema;
        packDef = pkg.packDef;
        packBody = pkg.packBody;
        encrypt = pkg.encrypt;
        encryptBody = pkg.encryptBody;
        authIDOption = pkg.authIDOption;
    }
}
