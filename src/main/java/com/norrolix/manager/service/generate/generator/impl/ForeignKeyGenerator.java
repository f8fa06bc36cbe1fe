/*
 * Produces foreign-key test values by reading an existing column of another table, chosen through
 * the schema, table and column settings. The combo options come from the database info service,
 * using the connection dialog id stored in the config. In sampling mode a sample of the column is
 * loaded and values are picked at random from it. A fresh sample is fetched once the picks reach
 * duplicateFactor times the sample size. In unique mode one result set is opened and walked a row
 * per call, giving null once it runs out; setProperty drops the cached row count, sample and open
 * result set whenever the source changes, and close releases the result set.
 */
package com.norrolix.manager.service.generate.generator.impl;

import com.apifan.common.random.util.ResourceUtils;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.IJdbcDao;
import com.norrolix.common.persistence.jdbc.LazyResultSetProcessor;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.service.generate.DbInfoService;
import com.norrolix.manager.service.generate.generator.AbstractGenerator;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public class ForeignKeyGenerator extends AbstractGenerator implements Closeable {
    protected static final Log log = LogFactory.getLog(ForeignKeyGenerator.class);

    public static final String GEN_CONF_FK_SCHEMA = "fkSchema";
    public static final String GEN_CONF_FK_TABLE = "fkTable";
    public static final String GEN_CONF_FK_COLUMN = "fkColumn";
    public static final String GEN_CONF_FK_SAMPLE_SIZE = "fkSampleSize";
    public static final String GEN_CONF_FK_DUP_FACTOR = "fkDuplicateFactor";

    /**
     * Schema names, and schemas keyed by name, reloaded from the info service whenever genDialogID
     * is set or combo options are requested.
     */
    private List<String> schemaNameList = new ArrayList<>();
    private Map<String, Schema> schemaMap = new HashMap<>();
    /**
     * Current pool of sampled column values; volatile so that a list swapped in by
     * updateSampleList, which may run on an async thread, is visible to the threads that call
     * doGenerate.
     */
    private volatile List<Object> sample = new ArrayList<>();
    private volatile boolean reSampling = false;
    /**
     * Draws taken from the current sample; set back to 0 whenever the sample is replaced or the
     * source column changes.
     */
    protected volatile int sampleUseCount = 0;
    /**
     * With 100 sampled values and factor 10, 10 × 100 = 1000 draws are taken before sampleGenerate
     * fetches a new sample.
     */
    protected int duplicateFactor = 10;
    protected int sampleSize = 100000;
    /**
     * -1 means the row count has not been read yet; getSql fetches it once and setProperty resets
     * it when the source changes.
     */
    protected long totalRowCount = -1;
    private DbInfoService dbInfoService = GenerateComponentContext.getDbInfoService();

    protected boolean unique;
    /**
     * Unique-mode result set, kept open across doGenerate calls until the source changes or close
     * is called.
     */
    protected SQLResultSet fullResultSet;

    @Override
    public String getGeneratorName() {
        return "GEN_FKY";
    }

    @Override
    protected void subInitKeys() {
        this.defaultGeneratorConfig.addKey(GEN_CONF_FK_SCHEMA, "",
                Messages.getMessage("manager.service.generate.generator.text.fk_schema"), PropertyWidgetType.COMBO);
        this.defaultGeneratorConfig.addKey(GEN_CONF_FK_TABLE, "",
                Messages.getMessage("manager.service.generate.generator.text.fk_table"), PropertyWidgetType.COMBO);
        this.defaultGeneratorConfig.addKey(GEN_CONF_FK_COLUMN, "",
                Messages.getMessage("manager.service.generate.generator.text.fk_col"), PropertyWidgetType.COMBO);
        this.defaultGeneratorConfig.addKey(GEN_CONF_FK_SAMPLE_SIZE, "100000",
                Messages.getMessage("manager.service.generate.generator.text.samp_size"), PropertyWidgetType.INTEGER);
        this.defaultGeneratorConfig.addKey(GEN_CONF_FK_DUP_FACTOR, "10",
                Messages.getMessage("manager.service.generate.generator.text.dup_fact"), PropertyWidgetType.INTEGER);
    }

    @Override
    protected void subReset() {
        this.defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_FK_SCHEMA);
        this.defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_FK_TABLE);
        this.defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_FK_COLUMN);
        this.defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_FK_SAMPLE_SIZE);
        this.defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_FK_DUP_FACTOR);
        this.doInitLocalField();
    }

    @Override
    protected void subModKeys() {
        // The null-injection keys get the INNER widget type, and unique becomes a checkbox that
        // switches doGenerate between sampling and sequential reading.
        this.defaultGeneratorConfig.setPropertyWidgetType("hasNull", PropertyWidgetType.INNER);
        this.defaultGeneratorConfig.setPropertyWidgetType("nullPercentage", PropertyWidgetType.INNER);
        this.defaultGeneratorConfig.setPropertyWidgetType("unique", PropertyWidgetType.CHECKBOX);
    }

    @Override
    public void setProperty(String key, Object value) {
        super.setProperty(key, value);
        // Changing the source table or column invalidates the cached row count, the sample and the
        // open unique result set. Changing the schema also blanks the table, because the old table
        // name may not exist in the new schema.
        if (key.equals(GEN_CONF_FK_SCHEMA) || key.equals(GEN_CONF_FK_TABLE) || key.equals(GEN_CONF_FK_COLUMN)) {
            this.totalRowCount = -1;
            this.sample.clear();
            this.sampleUseCount = 0;
            if (this.fullResultSet != null) {
                this.fullResultSet.close();
                this.fullResultSet = null;
            }
        }
        if (key.equals(GEN_CONF_FK_SCHEMA)) {
            this.defaultGeneratorConfig.setPropertyValue(GEN_CONF_FK_TABLE, "");
        }
        if (key.equals(GEN_CONF_FK_DUP_FACTOR)) {
            // The field is parsed from the stored config value, and parseInt throws
            // NumberFormatException if that text is not an integer.
            this.duplicateFactor = Integer.parseInt(this.defaultGeneratorConfig.getPropertyValue(GEN_CONF_FK_DUP_FACTOR).toString());
        }

        if (key.equals(GEN_CONF_FK_SAMPLE_SIZE)) {
            this.sampleSize = Integer.parseInt(this.defaultGeneratorConfig.getPropertyValue(GEN_CONF_FK_SAMPLE_SIZE).toString());
        }

        if ("genDialogID".equals(key)) {

            // Choosing a connection reloads the schema caches; Collectors.toMap throws
            // IllegalStateException if two schemas share a name.
            schemaMap = dbInfoService.getSchemas(value.toString()).stream().collect(Collectors.toMap(DatabaseObject::getName, schema -> schema));
            schemaNameList = dbInfoService.getSchemaNames(value.toString());
        }
    }

    /**
     * Also called from subReset, so restoring defaults refreshes these fields; the unique value
     * must be a Boolean or the cast throws.
     */
    @Override
    protected void doInitLocalField() {
        this.sampleSize = Integer.parseInt(this.defaultGeneratorConfig.getPropertyValue(GEN_CONF_FK_SAMPLE_SIZE).toString());
        this.duplicateFactor = Integer.parseInt(this.defaultGeneratorConfig.getPropertyValue(GEN_CONF_FK_DUP_FACTOR).toString());
        this.unique = (Boolean) this.defaultGeneratorConfig.getPropertyValue("unique");
    }

    @Override
    protected String[] getOptions(String key) {
        String genDialogID = this.defaultGeneratorConfig.getPropertyValue(
                "genDialogID").toString();
        // Reloaded on every call, so each combo reflects the database as it is now.
        schemaMap = dbInfoService.getSchemas(genDialogID.toString()).stream().collect(Collectors.toMap(DatabaseObject::getName, schema -> schema));
        schemaNameList = dbInfoService.getSchemaNames(genDialogID.toString());
        String keyName = key;
        // Dispatches on the hash and then confirms with equals, so a different key with the same
        // hash breaks out and reaches super.getOptions.
        switch (key.hashCode()) {
            case -124361605:
                if (keyName.equals(GEN_CONF_FK_COLUMN)) {
                    String tableFullName = getTableFullName();
                    // Columns can only be listed once both schema and table are set.
                    if (StringUtil.isEmpty(tableFullName)) {
                        return new String[0];
                    }
                    return dbInfoService.getColumnsByName(genDialogID, getTableFullName()).stream().map(DatabaseObject::getName)
                            .toArray(String[]::new);
                }

                break;

            case 322488006:
                if (keyName.equals(GEN_CONF_FK_SCHEMA)) {
                    String[] schemaList = schemaNameList.toArray(new String[schemaNameList.size()]);
                    return schemaList;
                }
                break;
            case -820022775:
                if (keyName.equals(GEN_CONF_FK_TABLE)) {
                    String schemaName = this.defaultGeneratorConfig.getPropertyValue(GEN_CONF_FK_SCHEMA).toString();
                    Schema schema = schemaMap.get(schemaName);
                    // A blank or unknown schema name yields no tables.
                    if (schema == null) {
                        return new String[0];
                    }
                    return dbInfoService.getTables(genDialogID, schema)
                            .stream().map(DatabaseObject::getName).toArray(String[]::new);
                }
                break;
            default:
                break;
        }
        return super.getOptions(key);
    }

    @Override
    public boolean validValue(String key, Object value) {
        try {
            String keyName = key;
            // Only the sample size and the duplicate factor are checked here, and each must parse
            // as an integer above zero: "0" gives false, and "abc" throws and the catch turns it
            // into false. Other keys go to super, and an exception from super also becomes false.
            switch (key.hashCode()) {
                case -877110416:
                    if (!keyName.equals(GEN_CONF_FK_SAMPLE_SIZE)) {
                        return super.validValue(key, value);
                    }
                    break;
                case 1116268213:
                    if (!keyName.equals(GEN_CONF_FK_DUP_FACTOR)) {
                        return super.validValue(key, value);
                    }
                    break;
                default:
                    return super.validValue(key, value);
            }
            if (Integer.parseInt(value.toString()) > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected boolean subWidgetEnable(String key) {
        String keyName = key;
        // The sample size and duplicate factor widgets are disabled while unique is checked,
        // because unique mode reads the column in order and never samples; every other key stays
        // enabled.
        switch (key.hashCode()) {
            case -877110416:
                if (!keyName.equals(GEN_CONF_FK_SAMPLE_SIZE)) {
                    return true;
                }
                break;
            case 1116268213:
                if (!keyName.equals(GEN_CONF_FK_DUP_FACTOR)) {
                    return true;
                }
                break;
            default:
                return true;
        }
        return !((Boolean) this.defaultGeneratorConfig.getPropertyValue("unique"));
    }

    @Override
    public Object doGenerate() {
        // Null is returned until schema, table and column are all set.
        if (!isReady()) {
            return null;
        }
        if (this.unique)
            return uniqueGenerate();
        else
            return sampleGenerate();
    }

    /**
     * Draws a random value from the sample, loading the sample first when it is empty; if the
     * query returns no rows the sample stays empty and the load is tried again on the next call.
     */
    protected Object sampleGenerate() {
        if (sample == null || sample.size() == 0) {
            initSample();
        }
        // With the default factor 10 and a 100000-value sample, the new fetch happens when the
        // count reaches 1000000.
        if (!reSampling && sampleUseCount >= duplicateFactor * sample.size()) {
            synchronized (this) {
                // The flag is set under the monitor; updateSampleList clears it again under the
                // same monitor after the new list is swapped in.
                if (!reSampling) {
                    reSampling = true;
                }
            }
            // Blocks the calling thread for the whole query.
            getNewSampleSync();
        }
        sampleUseCount++;
        Object fk = ResourceUtils.getRandomElement(sample);
        return fk;
    }

    /**
     * Returns the first column of one row per call, so each source value is emitted once in read
     * order; null comes back after the last row, and if no result set was obtained the query is
     * tried again on the next call.
     */
    protected Object uniqueGenerate() {
        if (fullResultSet == null) {
            executeFullQuery();
        }
        if (fullResultSet != null && fullResultSet.hasNext()) {
            SQLRow row = fullResultSet.next();
            if (row.getColumnCount() > 0) {
                return row.getValue(0);
            }
        }
        return null;
    }


    protected boolean isReady() {
        String tableFullName = getTableFullName();
        String columnName = this.defaultGeneratorConfig.getPropertyValue(GEN_CONF_FK_COLUMN).toString();
        if (StringUtil.isNotEmpty(tableFullName) && StringUtil.isNotEmpty(columnName)) {
            return true;
        }
        return false;
    }

    /**
     * Builds the quoted schema.table identifier: schema s and table a"b give "s"."a""b". It
     * returns an empty string unless both parts are set.
     */
    protected String getTableFullName() {
        String schema = this.defaultGeneratorConfig.getPropertyValue(GEN_CONF_FK_SCHEMA).toString();
        String table = this.defaultGeneratorConfig.getPropertyValue(GEN_CONF_FK_TABLE).toString();
        // embedded double quotes are doubled so the identifiers stay quoted
        if (StringUtil.isNotEmpty(schema) && StringUtil.isNotEmpty(table))
            return new StringBuilder("\"").append(schema.replace("\"", "\"\"")).append("\".\"")
                    .append(table.replace("\"", "\"\"")).append("\"").toString();
        return "";
    }

    public void initSample() {
        // The SQL is built before the readiness check; when no table is set getSql returns an
        // empty string without querying, and the sample is only replaced when ready.
        String sampleSql = getSampleSql();
        if (isReady()) {
            sample = executeSampleQuery(sampleSql);
        }
    }

    /**
     * 异步请求一组新的数据
     */
    public void getNewSampleAsync() {
        // Building the SQL, running the query and swapping the list run one after another on the
        // default async executor, and the call itself returns at once.
        CompletableFuture.supplyAsync(this::getSampleSql)
                .thenApply(this::executeSampleQuery)
                .thenAccept(this::updateSampleList);
    }

    public void getNewSampleSync() {
        updateSampleList(executeSampleQuery(getSampleSql()));
    }

    private void updateSampleList(List<Object> newSampleList) {
        // Swapping the list, resetting the count and clearing the flag happen under the same
        // monitor that sampleGenerate uses to set the flag.
        synchronized (this) {
            sample = newSampleList;
            sampleUseCount = 0;
            reSampling = false;
        }
    }

    /**
     * fullRs true reads the whole column, while false adds a SAMPLE clause whose percentage is
     * derived from the cached row count.
     */
    public String getSql(boolean fullRs) {
        if (StringUtil.isEmpty(getTableFullName())) {
            return "";
        }

        if (totalRowCount == -1) {
            String genDialogID = this.defaultGeneratorConfig.getPropertyValue(
                    "genDialogID").toString();
            // The row count is read only once per source; setProperty resets it to -1 when the
            // source changes.
            totalRowCount = dbInfoService.getTableRowCount(genDialogID, getTableFullName());
        }
        String columnName = this.defaultGeneratorConfig.getPropertyValue(GEN_CONF_FK_COLUMN).toString();
        float sampleFactor = 100;
        // Below sampleSize rows the whole column is read, so SAMPLE is only emitted when the table
        // is larger. With sampleSize 100000 and 400000 rows the factor is 100000/400000 * 100 = 25 percent.
        if (totalRowCount > sampleSize) {
            sampleFactor = (float) ((sampleSize * 100.0) / totalRowCount);
        } else {
            fullRs = true;
        }
        // The column name is quoted with embedded double quotes doubled, the same way as in
        // getTableFullName.
        String sql = new StringBuilder("SELECT \"").append(columnName.replace("\"", "\"\"")).append(
                "\" FROM ").append(getTableFullName()).toString();
        if (fullRs) {
            return new StringBuilder(sql).append(";").toString();
        } else
            return new StringBuilder(sql).append(" SAMPLE(").append(sampleFactor).append(");").toString();
    }

    public String getSampleSql() {
        return getSql(false);
    }

    /**
     * Runs the query under a new session for the dialog's connection, and the finally block calls
     * restoreSession even when execute2 throws. Null is returned unless execute2 yields an
     * SQLResultSet, and the caller must close the result.
     */
    private SQLResultSet initResultSet(String sql) {
        String genDialogID =
                this.defaultGeneratorConfig.getPropertyValue("genDialogID").toString();
        dbInfoService.setNewSession(genDialogID);
        try {
            SQLResultSet resultSet = null;
            IJdbcDao jdbcDao = DaoFactory.getDao(IJdbcDao.class);
            Object result = jdbcDao.execute2(sql, null, (ResultSetProcessor) new LazyResultSetProcessor());
            if (result instanceof SQLResultSet) {
                resultSet = (SQLResultSet) result;
            }
            return resultSet;
        } finally {
            dbInfoService.restoreSession(genDialogID);
        }
    }

    /**
     * Collects the first column of every row and skips rows with no columns. On any exception the
     * error is logged and an empty list is returned; an empty list is also returned when no result
     * set came back, and the result set is closed on every path.
     */
    private List<Object> executeSampleQuery(String sql) {
        SQLResultSet resultSet = null;
        try {
            resultSet = initResultSet(sql);
            if (resultSet != null) {
                List<Object> newSampleList = new ArrayList<>();
                while (resultSet.hasNext()) {
                    SQLRow row = resultSet.next();
                    if (row.getColumnCount() > 0) {
                        newSampleList.add(row.getValue(0));
                    }
                }
                return newSampleList;
            }
        } catch (Exception e) {
            log.error(e);
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }
        return new ArrayList<>(0);
    }

    private void executeFullQuery() {
        // Reached only from uniqueGenerate with unique set, so getSql gets fullRs true and the SQL
        // has no SAMPLE clause.
        String sql = getSql(unique);
        fullResultSet = initResultSet(sql);
    }

    @Override
    public void close() throws IOException {
        // The set is closed, but the field keeps the closed reference.
        if (fullResultSet != null) {
            fullResultSet.close();
        }
    }
}
