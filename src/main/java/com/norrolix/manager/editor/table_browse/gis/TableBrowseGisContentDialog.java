/*
 * Shows the geometry values in the data table's selected cells on a map inside an embedded
 * browser. renderGisViewer registers page callbacks, then parseGeometryData turns each selected
 * GIS cell into a ManagerGeometry carrying colour, row info and a "col:row" location.
 * reloadGeometryData caps the count and has generateViewScript fill an HTML template into a
 * per-dialog temporary file, which the browser then loads. The fields sourceSrid,
 * actualSourceSRID, targetSrid, lastValue, flipCoordinate and toolVisible carry state between
 * renders, and toolbar actions change them and re-render. The temporary directory is deleted when
 * the browser is disposed or the dialog closes.
 */
package com.norrolix.manager.editor.table_browse.gis;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.WebBrowser;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.JsonUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.geotools.util.DmGeo2Util;
import com.norrolix.isql.editor.DataTableViewer;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.manager.editor.table_browse.gis.crs.CrsSelectAction;
import com.norrolix.manager.editor.table_browse.gis.model.LeafletTile;
import com.norrolix.manager.editor.table_browse.gis.model.ManagerGeometry;
import com.norrolix.manager.editor.table_browse.gis.tile.TileSelectAction;
import com.norrolix.manager.editor.table_browse.gis.util.GeneralUtil;
import com.norrolix.manager.editor.table_browse.gis.util.GisColorUtil;
import com.norrolix.manager.editor.table_browse.gis.util.GisImageUtil;
import com.norrolix.manager.editor.table_browse.gis.util.GisRecentSridUtil;
import com.norrolix.manager.editor.table_browse.gis.util.GisTransformRequest;
import com.norrolix.manager.editor.table_browse.gis.util.GisTransformUtil;
import com.norrolix.manager.editor.table_browse.gis.util.TileManagerRegistry;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.TableViewContentDialog;
import com.norrolix.tool.dialog.TableViewContentOperator;
import com.norrolix.tool.preference.ToolPreference;
import com.norrolix.tool.resource.image.Images;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Blob;
import java.sql.Struct;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.geotools.geometry.jts.CircularString;
import org.geotools.geometry.jts.CompoundCurve;
import org.geotools.geometry.jts.CurvePolygon;
import org.geotools.geometry.jts.MultiCurve;
import org.geotools.geometry.jts.MultiSurface;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;

public class TableBrowseGisContentDialog extends TableViewContentDialog {
    
    
    /**
     * Source folder holding view_template.html and the "inc" directory that generateViewScript
     * copies next to each generated page.
     */
    private final String TEMPLATE_DIR = Globals.GIS_RESOURCE_DIR_PATH + SystemUtil.FILE_SEPARATOR + "template";
    /**
     * Parent folder for the per-dialog temporary directories; it is created on demand before the
     * first one is made.
     */
    private final String TEMP_DIR = Globals.GIS_TEMP_DIR_PATH + SystemUtil.FILE_SEPARATOR + "template";
    
    /**
     * Supplies the column definitions, the row data and the selected cells, and receives
     * selections made on the map.
     */
    private DataTableViewer dataTv;
    private Session session;
    
    public TableBrowseGisContentDialog(Shell parentShell, String title,
            TableViewContentOperator operator, boolean editable, DataTableViewer dataTv, Session session) {
        super(parentShell, title, operator, editable);
        this.dataTv = dataTv;
        this.session = session;
    }
    
    
    /**
     * Text shown for SQL NULL, as configured for this session.
     */
    protected String getNullStr() {
        return ToolPreference.getNullDisplay(session);
    }
    
    /**
     * The array last passed to reloadGeometryData, after any truncation to the object limit.
     */
    public ManagerGeometry[] getCurrentValue() {
        return lastValue;
    }
    
    /**
     * Returns the SRID resolved during the last page generation, not the value the user chose; the
     * two differ when sourceSrid is 0 and the geometry's own SRID or a default was used.
     */
    public int getValueSRID() {
        return actualSourceSRID;
    }
    
    /**
     * Changing the SRID re-renders with recentering, because the shapes may land in a different
     * place.
     */
    public void setValueSRID(int srid) {
    	if (srid == sourceSrid)
    		return;
    	// Kept so a failed reload can restore the previous choice.
    	int oldSRID = sourceSrid;
    	sourceSrid = srid;
    	try { reloadGeometryData(true); }
    	catch (Exception e) {
    		SimpleMessageDialog.openError(
    				getShell(), 
    				Messages.getMessage("manager.editor.table_browse.table_browse_editor.etvc_dialog.error.change_srid"), 
    				e);
    		sourceSrid = oldSRID;
    	}
    	// The chosen SRID is recorded as recent after the reload attempt, whether or not that
    	// attempt succeeded.
    	GisRecentSridUtil.addRecentSrid(srid);
    	GisRecentSridUtil.curRecentSridList();
    	// 将用户使用过的投影信息缓存至首选项
    	StringBuilder recentSridList = new StringBuilder();;
    	// Joins the recent SRIDs with commas; for example [4326, 3857] becomes "4326,3857", the
    	// format updateToolbar splits again.
    	for (Integer rsrid : GisRecentSridUtil.getRecentSridList()) {
			if (recentSridList.length() > 0)
				recentSridList.append(",");
			recentSridList.append(rsrid);
		}
    	IsqlPreference.getPreferenceStore().setValue("gis.view.recentSridList", recentSridList.toString());
    }
    
    /**
     * With no selected cells the parent's viewer is used. Otherwise the page callbacks are
     * registered, the selection is parsed and rendered, and the toolbar is rebuilt. Any failure is
     * shown in an error dialog.
     */
    @Override
    protected void renderGisViewer() {
        if (dataTv.getSelectedCells() == null 
                || dataTv.getSelectedCells().length == 0) {
            super.renderGisViewer();
            return;
        }
        try {
            initGisBrowser();
            List<ManagerGeometry> gisList = parseGeometryData();
            // recenter is false, but on the first load the page has no map yet, so no bounds are
            // found and the page fits the shapes itself.
            reloadGeometryData(gisList.toArray(new ManagerGeometry[0]), false);
            // Built after the reload so that scriptFile exists and the open action can be enabled.
            updateToolbar();
        } catch (Exception e) {
            SimpleMessageDialog.openError(getShell(), e.toString(), e);
        }
    }
    
    /**
     * Does nothing without a browser widget; otherwise exposes two functions the page script can
     * call by name.
     */
    private void initGisBrowser() {
        if (gisBrowser != null) {
            // The page passes the text as its first argument; it goes on the system clipboard as
            // plain text and the clipboard handle is released at once.
            new BrowserFunction(gisBrowser, "setClipboardContents") {
                
                @Override
                public Object function(Object[] arguments) {
                    Clipboard cb = new Clipboard(Display.getCurrent());
                    TextTransfer textTransfer = TextTransfer.getInstance();
                    cb.setContents(new Object[]{arguments[0]}, new Transfer[]{textTransfer});
                    cb.dispose();
                    return null;
                }
            };
            
            // The page passes an array of "col:row" strings, the same form as the location
            // property; for example "2:5" selects column 2, row 5 in the table.
            new BrowserFunction(gisBrowser, "setPresentationSelection") {
                
                @Override
                public Object function(Object[] arguments) {
                    List<Point> cellList = new ArrayList<Point>();
                    for (Object pos : (Object[]) arguments[0]) {
                        String[] split = ((String) pos).split(":");
                        cellList.add(new Point(Integer.valueOf(split[0]), Integer.valueOf(split[1])));
                    }
                    dataTv.setSelection(cellList.toArray(new Point[0]));
                    return null;
                }
            };
            
            // Deletes this dialog's temporary page directory; close() does the same, so cleanup
            // happens on either path.
            gisBrowser.addDisposeListener(new DisposeListener() {
                
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    if (scriptDir != null)
                        FileUtil.delete(scriptDir.toFile());
                }
            });
        }
    }
    
    /**
     * Each point holds a column index in x and a row index in y.
     */
    protected Point[] getSelectedCells() {
        return dataTv.getSelectedCells();
    }
    
    
    
    // 用户指定的SRID, 为0时使用图形自身的SRID
    private int sourceSrid;
    // 当前图形使用的原始SRID, 类似于EPSG:3877
    private int actualSourceSRID;
    // 渲染时使用的SRID
    private int targetSrid;
    
    // 最新的geometry列表
    private ManagerGeometry[] lastValue;
    
    // 当前视图文件的目录路径
    private Path scriptDir;
    // 当前视图展示文件路径
    private Path scriptFile;
    
    
    
    /**
     * 解析表格中选中区域的GIS数据
     * @return 当前选中的列和行的所有GIS数据
     * @throws Exception 
     */
    private List<ManagerGeometry> parseGeometryData() throws Exception {
        // Colours are fixed per GIS column before the selection is read, so every selected cell of
        // one column gets the same colour.
        List<ManagerGeometry> geometryList = new ArrayList<ManagerGeometry>();
        SQLColumn[] sqlColumns = dataTv.getColumns();
        // 生成rgb值
        int index = 0;
        // Only GIS columns advance the counter; for columns [id, geom1, name, geom2], geom1 gets
        // colour 0 and geom2 colour 1.
        Map<SQLColumn, RGB> columnRgbMap = new HashMap<SQLColumn, RGB>();
        for (int i = 0; i < sqlColumns.length; i++) {
            SQLColumn sqlColumn = sqlColumns[i];
            if(isGis(sqlColumn)) {
                columnRgbMap.put(sqlColumn, GisColorUtil.getColor(index++).getRGB());
            }
        }
        // 解析选中数据的GIS信息
        for(Point point : getSelectedCells()) {
            int colNum = point.x;
            int rowNum = point.y;
            // The point's y value is used directly as the viewer item index to fetch that row's
            // data.
            SQLRow sqlRow = (SQLRow) dataTv.getItem(rowNum).getData();
            SQLColumn sqlColumn = dataTv.getColumns()[colNum];
            // Null for non-GIS columns, empty cells and values that fail to parse; those cells are
            // left out of the list.
            Geometry geometry = transformStructToGeometry(sqlRow, sqlColumn, colNum);
            if (geometry != null) {
                ManagerGeometry geo = new ManagerGeometry(geometry);
                geometryList.add(geo);
                String id = sqlColumn.getName();
                // Never null here, because a non-null geometry only comes from a GIS column and
                // every GIS column received a colour above.
                RGB rgbColor = columnRgbMap.get(sqlColumn);
                // Builds a lowercase hex colour; for example RGB(255, 128, 0) gives "#ff8000".
                String color = String.format("#%02x%02x%02x", rgbColor.red, rgbColor.green, rgbColor.blue);
                // Tooltip data from the same row in column order; GIS, BLOB and LONGVARBINARY
                // columns are left out, other values are stringified, and nulls are kept as null
                // entries.
                Map<String, Object> info = new LinkedHashMap<String, Object>();
                for(int j = 0; j < sqlColumns.length; j++) {
                    SQLColumn col = sqlColumns[j];
                    if(isGis(col))
                        continue;
                    if (col.getType() != Types.BLOB && col.getType() != Types.LONGVARBINARY) {
                        if (sqlRow.getValue(j) != null) {
                            info.put(col.getName(), sqlRow.getValue(j).toString());
                        } else {
                            info.put(col.getName(), sqlRow.getValue(j));
                        }
                    }
                }
                // Sent back unchanged through setPresentationSelection when the user selects
                // shapes on the map.
                String location = colNum + ":" + rowNum;
                // Serialized to JSON in generateViewScript and handed to the page alongside each
                // geometry.
                Map<String, Object> properties = new LinkedHashMap<String, Object>();
                properties.put("id", id);
                properties.put("color", color);
                properties.put("info", info);
                properties.put("location", location);
                geo.setProperties(properties);
            }
        }
        return geometryList;
    }
    
    /**
     * 将数据库geometry/geography数据转换为geotools的geometry对象类型
     * @param sqlRow 数据所在的行
     * @param sqlColumn 数据所在的列
     * @param colNum 列序号
     * @return 解析后的geometry对象
     * @throws Exception 
     */
    private Geometry transformStructToGeometry(SQLRow sqlRow, SQLColumn sqlColumn, int colNum) throws Exception {
        // The column's type name decides the decoding; GIS types with neither prefix fall through
        // and return null.
        if(!isGis(sqlColumn)) {
            return null;
        }
        // The cell value is cast to a JDBC Struct; a SQL NULL cell yields no geometry.
        Struct dmStruct = (Struct) sqlRow.getValue(colNum);
        if(dmStruct == null) {
            return null;
        }
        Object o = null;
		try {
			// SYSGEO structs hold the SRID first and a WKB blob second; JDBC blob positions start
			// at 1, so this reads the whole blob.
			if (sqlColumn.getTypeName().startsWith("SYSGEO.")) { // SYSGEO
				Object[] attrs = dmStruct.getAttributes();
				int srid = (int) attrs[0];
				Blob blob = (Blob) attrs[1];
				WKBReader reader = new WKBReader();
				o = reader.read(blob.getBytes(1l, (int) blob.length()));
				((Geometry) o).setSRID(srid);
			} else if (sqlColumn.getTypeName().startsWith("SYSGEO2.")) {// SYSGEO2
				// SYSGEO2 structs hold a serialized blob, converted to EWKB by DmGeo2Util with the
				// "XDR" option and read by the GeoTools reader, which also yields curve types.
				Object[] attrs = dmStruct.getAttributes();
				Blob gSerizedObj = (Blob) attrs[0];
				int len = (int) gSerizedObj.length();
				byte[] gserialized = gSerizedObj.getBytes(1l, len);
				byte[] ewkb = DmGeo2Util.eWkbFromGser(gserialized, "XDR");
				org.geotools.geometry.jts.WKBReader reader = new org.geotools.geometry.jts.WKBReader();
				o = reader.read(ewkb);
				// 曲线类型转换为线性图形
				if (o instanceof CircularString) {
					// Each curve type is replaced by its linearized form, so later steps only see
					// ordinary linear geometries.
					CircularString t = (CircularString) o;
					o = t.linearize();
				} else if (o instanceof CompoundCurve) {
					CompoundCurve t = (CompoundCurve) o;
					o = t.linearize();
				} else if (o instanceof CurvePolygon) {
					CurvePolygon t = (CurvePolygon) o;
					o = t.linearize();
				} else if (o instanceof MultiCurve) {
					MultiCurve t = (MultiCurve) o;
					o = t.linearize();
				} else if (o instanceof MultiSurface) {
					MultiSurface t = (MultiSurface) o;
					o = t.linearize();
				}
			}
		} catch (ParseException e) {
		} catch (IllegalArgumentException e) {
		}
        // A ParseException or IllegalArgumentException is absorbed, so the result is whatever o
        // held at that point, null if reading never finished.
        return (Geometry) o;
    }
    
    // 重新加载数据
    public void reloadGeometryData(boolean recenter) {
        // Re-renders the stored values, then refreshes the toolbar items so their displayed state
        // follows the new render.
        reloadGeometryData(lastValue, recenter);
        toolBarManager.update(true);
    }
    
    public void reloadGeometryData(ManagerGeometry[] values, boolean recenter) {
    	
		// A limit of zero or less in preferences means 10000. With 12000 values and that limit,
		// only the first 10000 are drawn, and lastValue keeps the shortened array for later
		// reloads.
		int maxObjects = IsqlPreference.getGisMaxObjectSize();
    	if (maxObjects <= 0)
    		maxObjects = 10000;
    	if (values != null && values.length > maxObjects) {
    		ManagerGeometry[] truncValues = new ManagerGeometry[maxObjects];
    		System.arraycopy(values, 0, truncValues, 0, maxObjects);
    		values = truncValues;
    	}
    	
        try {
            // Recentering passes null bounds so the page fits the shapes; otherwise the map's
            // current extent is kept so the view does not jump.
            Bounds bounds = recenter ? null : Bounds.tryExtractFromBrowser(gisBrowser);
            // IOExceptions, such as a missing template, are absorbed; the browser then reloads the
            // previous page file if one exists.
            generateViewScript(values, bounds);
        } catch (IOException e) {
        }
        if (gisBrowser != null) {
        	if (values == null || values.length == 0)
        		gisBrowser.setUrl("about:blank");
            if (scriptFile != null)
                gisBrowser.setUrl(scriptFile.toString());
        }
        // Stored after rendering so later SRID, flip and toolbar reloads reuse the same set.
        lastValue = values;
    }
    
    /**
     * Set by the flip toolbar button; each geometry's axes are swapped before projection.
     */
    private boolean flipCoordinate = false;
    /**
     * Set by the show button; written into each generated page and pushed to a live page through
     * showTools.
     */
    private boolean toolVisible = true;
    
    /**
     * 根据输入数据生成视图内容并写入到查看Gis值的html文件中去，以显示数据
     * @param values 数据
     * @param bounds 视图范围, 为null时自动定位
     * @throws IOException 
     */
    private void generateViewScript(ManagerGeometry[] values, Bounds bounds) throws IOException {
        // With no resource folder configured no page is written and scriptFile stays null.
        if(StringUtil.isEmpty(Globals.GIS_RESOURCE_DIR_PATH)) {
            // 无资源路径
            return;
        }
        // Only the first call creates the temporary directory and file; later calls overwrite the
        // same file.
        if (scriptFile == null) {
            Path templateDir = new File(TEMPLATE_DIR).toPath();
            Path tempDir = new File(TEMP_DIR).toPath();
            if(!tempDir.toFile().exists())
                tempDir.toFile().mkdirs();
            // A uniquely named directory, so separate dialogs never write to each other's pages.
            scriptDir = Files.createTempDirectory(tempDir, "template");
            File incFile = new File(scriptDir.toFile(), "inc");
            // Places the template's inc directory beside the generated page.
            if (!incFile.exists())
                FileUtil.copy(new File(templateDir.toFile(), "inc"), scriptDir.toFile());
            scriptFile = Files.createTempFile(scriptDir, "view", "gis.html");
        }
        
        // Parallel lists: an entry is added to both only when targetValue is non-null, so tip i
        // always describes geometry i.
        List<String> geomValues = new ArrayList<String>();
        List<String> geomTipValues = new ArrayList<String>();
        
        boolean showMap = false;
        for (int i = 0; i < values.length; i++) {
            ManagerGeometry value = values[i];
            // Null entries are skipped and have no effect on the resolved SRID.
            if (value == null || value.isNull()) {
                continue;
            }
            // 判断是否需要翻转geometry的轴坐标
            if (flipCoordinate) {
                // If flipping fails the unflipped geometry is used.
                try {
                    value = value.flipCoordinates();
                } catch (Exception e) {
                }
            }
            try {
                // Drops any extra ordinates; on failure the geometry is used as it is.
                value = value.force2D();
            } catch ( Exception e ) {
            }
            // 读取并转换图形的投影
            Object targetValue = value.getRawValue();
            // Resolution order: the user's SRID, then the geometry's own, then the preference
            // default, then 4326. For example 0, 0, 0 gives 4326.
            int srid = sourceSrid == 0 ? value.getSRID() : sourceSrid;
            if(srid == 0) {
                srid = IsqlPreference.getGisDefaultSrid();
            }
            if (srid == 0) {
                srid = 4326;
            }
            // 4326 values are drawn directly over the map.
            if (srid == 4326) {
                showMap = true;
                actualSourceSRID = srid;
            } else {
                // Other SRIDs are projected to 4326. The request reports the real source SRID, the
                // target SRID and whether a map can be shown; if the transform fails the raw value
                // is drawn without a map.
                Geometry geometry = value.getGeometry();
                if (geometry != null) {
                    try {
                        GisTransformRequest request = new GisTransformRequest(geometry, srid, 4326);
                        GisTransformUtil.transformGisData(request);
                        targetValue = request.getTargetData();
                        actualSourceSRID = request.getSourceSrid();
                        srid = request.getTargetSrid();
                        showMap = request.isShowMap();
                    } catch (Exception e) {
                        actualSourceSRID = srid;
                        showMap = false;
                    }
                } else {
                    actualSourceSRID = srid;
                }
            }
            if(targetValue != null) {
                // Each value's text becomes a single-quoted script string, and the list is joined
                // by commas, for example 'A','B'.
                geomValues.add("'" + targetValue + "'");
                if(value.getProperties() != null && !value.getProperties().isEmpty()) {
                    geomTipValues.add(JsonUtil.toJson(value.getProperties()));
                } else {
                    geomTipValues.add("null");
                }
            }
        }
        // actualSourceSRID and showMap are overwritten for each geometry, so the last drawn
        // geometry decides the page's SRID, CRS and map display.
        targetSrid = actualSourceSRID; 
        
        String geomValuesString = String.join(",", geomValues);
        String geomTipValuesString = String.join(",", geomTipValues);
        // "Simple" only when the resolved SRID is 0; any other SRID uses "EPSG3857".
        String geomCRS = actualSourceSRID == 0 ? "Simple" : "EPSG3857";
        // Effectively final copy so the lambda below can read it.
        boolean isShowMap = showMap;

        // A missing template raises IOException, which reloadGeometryData absorbs.
        File viewTemplateFile = new File(TEMPLATE_DIR, "view_template.html");
        if (!viewTemplateFile.exists()) {
        	throw new IOException("View template file not found (" + viewTemplateFile.getAbsolutePath() + ")");
        }
        
        InputStream fis = new FileInputStream(viewTemplateFile);
        try {
	        String viewTemplate = FileUtil.readText(fis);
	        // The callback supplies the text for each template variable name and returns null for
	        // names not listed.
	        viewTemplate = GeneralUtil.replaceVariables(viewTemplate, name -> {
	            switch (name) {
	                case "geomValues": return geomValuesString;
	                case "geomCRS": return geomCRS;
	                case "minZoomLevel": return String.valueOf(IsqlPreference.getGisMinZoomLevel());
	                case "geomSRID": return String.valueOf(targetSrid);
	                case "geomTipValues": return geomTipValuesString;
	                case "defaultTiles": {
	                    LeafletTile descriptor = TileManagerRegistry.getInstance().getDefaultTile();
	                    // Null when the tile registry has no default tile.
	                    return descriptor == null ? null : descriptor.getLayersDefinition();
	                }
	                case "showMap": return String.valueOf(isShowMap);
	                case "showTools": return String.valueOf(toolVisible);
	                case "geomBounds":  
                        // "undefined" lets the page choose its own view; otherwise a Leaflet
                        // bounds expression from Bounds.toString is inserted.
                        if (bounds == null) {
                            return "undefined";
                        }
                        return bounds.toString();
	                default: return null;
	            }
	        });
	        
	        // Overwrites the page file as UTF-8 text.
	        try (OutputStream fos = Files.newOutputStream(scriptFile)) {
	            fos.write(viewTemplate.getBytes(GeneralUtil.UTF8_CHARSET));
	        }
        } finally {
        	// The template stream is closed even when reading or writing fails.
        	MiscUtil.close(fis);
        }
    }
    
    /**
     * 更新工具栏上按钮的状态
     */
    private void updateToolbar() {
        // Rebuilt from scratch each time, so repeated calls do not duplicate buttons; without a
        // browser the image and display buttons are disabled.
        if (toolBarManager == null) {
            return;
        }
        boolean enable = true;
        if(gisBrowser == null) {
            enable = false;
        }
        toolBarManager.removeAll();
        Action openAction = new Action() {
            {
                setToolTipText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.etvc_dialog.action.tool_tip_text_browser"));
                setImageDescriptor(ImageFactory.getImageDescriptor(Images.GIS_BROWSER));
            }
            @Override 
            public void run() {
                // Tries the system handler for the page file first and falls back to WebBrowser
                // with the file URI; errors there are ignored.
                boolean launch = Program.launch(scriptFile.toAbsolutePath().toString());
                if (!launch) {
                    try {
                        WebBrowser.openURL(scriptFile.toUri().toURL());
                    } catch (Exception e) {
                    }
                }
            }
        };
        // Enabled only once a page file has been written.
        openAction.setEnabled(scriptFile != null);
        toolBarManager.add(openAction);
        Action copyAction = new Action() {
            {
                setToolTipText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.etvc_dialog.action.tool_tip_text_copy"));
                setImageDescriptor(ImageFactory.getImageDescriptor(Images.GIS_COPY));
            }
            @Override 
            public void run() {
                // Puts a snapshot of the browser on the clipboard as an image; null means the
                // capture failed and an error was already shown.
                ImageData imageData = getImageData(true);
                if (imageData == null)
                    return;
                Clipboard cb = new Clipboard(Display.getCurrent());
                cb.setContents(new Object[] { imageData }, new Transfer[] { ImageTransfer.getInstance() });
            }
        };
        copyAction.setEnabled(enable);
        toolBarManager.add(copyAction);
        Action saveAction = new Action() {
            {
                setToolTipText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.etvc_dialog.action.tool_tip_text_save"));
                setImageDescriptor(ImageFactory.getImageDescriptor(Images.GIS_SAVE));
            }
            @Override 
            public void run() {
                // Builds matching filters; for example "png" gives "*.png" and "PNG (*.png)".
                String[] imageExtensions = new String[]{
                        "png",
                        "gif",
                        "bmp"
                };
                String[] filterExtensions = new String[imageExtensions.length];
                String[] filterNames = new String[imageExtensions.length];
                for (int i = 0; i < imageExtensions.length; i++) {
                    filterExtensions[i] = "*." + imageExtensions[i];
                    filterNames[i] = imageExtensions[i].toUpperCase() + " (*." + imageExtensions[i] + ")";
                }
                ImageData imageData = getImageData(true);
                if (imageData == null)
                    return;
                FileDialog saveDialog = new FileDialog(gisBrowser.getShell(), SWT.SAVE);
                saveDialog.setFilterExtensions(filterExtensions);
                saveDialog.setFilterNames(filterNames);
                String filePath = saveDialog.open();
                if (filePath == null)
                    return;
                // The format follows the chosen file's extension; any other extension is saved as
                // PNG.
                int imageType = SWT.IMAGE_PNG;
                if (filePath.toLowerCase().endsWith(".png")) imageType = SWT.IMAGE_PNG;
                else if (filePath.toLowerCase().endsWith(".gif")) imageType = SWT.IMAGE_GIF;
                else if (filePath.toLowerCase().endsWith(".bmp")) imageType = SWT.IMAGE_BMP;
                
                ImageLoader imageLoader = new ImageLoader();
                imageLoader.data = new ImageData[]{imageData};
                File f = new File(filePath);
                // On a write error a message is shown and the file is not opened; on success it
                // opens with the system's handler.
                try (OutputStream os = new FileOutputStream(f)) {
                    imageLoader.save(os, imageType);
                } catch (Exception e) {
                    SimpleMessageDialog.openError(
                            getShell(), 
                            Messages.getMessage("manager.editor.table_browse.table_browse_editor.etvc_dialog.error_save"), e);
                    return;
                }
                Program.launch(f.getAbsolutePath());
            }
        };
        saveAction.setEnabled(enable);
        toolBarManager.add(saveAction);
        Action printAction = new Action() {
            {
                setToolTipText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.etvc_dialog.action.tool_tip_text_print"));
                setImageDescriptor(ImageFactory.getImageDescriptor(Images.GIS_PRINT));
            }
            @Override 
            public void run()  {
                GC gisViewerGC = new GC(gisBrowser.getDisplay());
                try {
                    // Runs the page's own print dialog.
                    gisBrowser.execute("javascript:window.print();");
                } finally {
                    gisViewerGC.dispose();
                }
            }
        };
        printAction.setEnabled(enable);
        toolBarManager.add(printAction);
        toolBarManager.add(new Separator());
        {// 投影选择框
        	// 初始化常用投影配置
        	String recentSridList = IsqlPreference.getPreferenceStore().getString("gis.view.recentSridList");
        	// Restores the recent SRIDs saved by setValueSRID; entries that fail to parse or equal
        	// 0 are skipped.
        	if (StringUtil.isNotEmpty(recentSridList)) {
        		for (String sridStr : recentSridList.split(",")) {
        			int recentSrid = 0;
        			try { recentSrid = Integer.valueOf(sridStr); } catch (Exception e) {}//不太可能抛异常
        			if (recentSrid != 0)
        				GisRecentSridUtil.addRecentSrid(recentSrid);
        		}
        	}
        	
            // Shown as text in the toolbar and given this dialog as its target.
            Action crsSelectAction = new CrsSelectAction(this);
            ActionContributionItem crsSelectItem = new ActionContributionItem(crsSelectAction);
            crsSelectItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
            toolBarManager.add(crsSelectItem);
        }
        {// 图层选择框
            Action tileSelectAction = new TileSelectAction(this);
            ActionContributionItem tileSelectItem = new ActionContributionItem(tileSelectAction);
            tileSelectItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
            toolBarManager.add(tileSelectItem);
        }
        // Toggling the flag re-renders with recentering, because swapped axes move the shapes.
        Action filpAction = new Action("", IAction.AS_CHECK_BOX) {
            {
                setToolTipText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.etvc_dialog.action.tool_tip_text_filp"));
                setImageDescriptor(ImageFactory.getImageDescriptor(Images.GIS_SWITCH));
            }
            @Override 
            public void run() {
                flipCoordinate = !flipCoordinate;
                reloadGeometryData(lastValue, true);
                setChecked(flipCoordinate);
            }
        };
        // The checked state comes from the field, because each rebuild creates a new action.
        filpAction.setChecked(flipCoordinate);
        toolBarManager.add(filpAction);
        
        toolBarManager.add(new Separator());
        
        Action showAction = new Action("", IAction.AS_CHECK_BOX) {
            {
                setToolTipText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.etvc_dialog.action.tool_tip_text_show"));
                setImageDescriptor(ImageFactory.getImageDescriptor(Images.GIS_SHOW));
            }
            @Override 
            public void run() {
                // The flag changes even without a browser, so the next generated page still gets
                // the new value.
                toolVisible = !toolVisible;
                if(gisBrowser == null) {
                    return;
                }
                GC gisViewerGC = new GC(gisBrowser.getDisplay());
                try {
                    gisBrowser.execute("javascript:showTools(" + toolVisible + ");");
                } finally {
                    gisViewerGC.dispose();
                }
                setChecked(toolVisible);
            }
        };
        showAction.setChecked(toolVisible);
        showAction.setEnabled(enable);
        toolBarManager.add(showAction);
        toolBarManager.update(true);
    }
    
    
    /**
     * Captures the browser as an image; on failure the flag only chooses between the copy and save
     * error messages, and null is returned.
     */
    private ImageData getImageData(boolean copy) {
        ImageData imageData = null;
        try {
            imageData = GisImageUtil.getBrowserImage(gisBrowser);
        } catch (Exception e) {
            String message = copy ? 
                    Messages.getMessage("manager.editor.table_browse.table_browse_editor.etvc_dialog.error_copy") 
                    : Messages.getMessage("manager.editor.table_browse.table_browse_editor.etvc_dialog.error_save");
            SimpleMessageDialog.openError(
                    getShell(), 
                    message, e);
        }
        return imageData;
    }
    
    @Override
    public boolean close() {
        // Removes the temporary page directory before the dialog closes.
        if (scriptDir != null)
            FileUtil.delete(scriptDir.toFile());
        return super.close();
    }
    
    /**
     * The map's current extent as north, east, south and west values, used to keep the view when
     * re-rendering without recentering.
     */
    private static class Bounds {
        
        private final double north, east, south, west;
        
        
        private Bounds(double north, double east, double south, double west) {
            super();
            this.north = north;
            this.east = east;
            this.south = south;
            this.west = west;
        }
        
        public static Bounds tryExtractFromBrowser(Browser browser) {
            if (browser == null) {
                return null;
            }
            try {
                // The page script returns undefined when the page has no geoMap, for example on
                // first load or on a blank page; that arrives as null here. Otherwise it returns
                // north, east, south and west in that order.
                Object result = browser.evaluate(
                        "if (typeof geoMap === 'undefined') { " +
                        "   return undefined;" +
                        "} else { " +
                        "   let b = geoMap.getBounds();" +
                        "   return [b.getNorth(), b.getEast(), b.getSouth(), b.getWest()];" +
                        "}");
                if (result == null) {
                    return null;
                }
                Object[] bounds = (Object[]) result;
                return new Bounds(toDouble(bounds[0]), toDouble(bounds[1]), toDouble(bounds[2]), toDouble(bounds[3]));
            } catch (Throwable e) {
                // Any evaluation or conversion failure is treated as "no bounds", which makes the
                // page fit the shapes.
                return null;
            }
        }
        
        @Override
        public String toString() {
            // Opposite corners in Leaflet form; for example 40, 10, 30, 0 gives
            // L.latLngBounds(L.latLng(40.000000, 10.000000), L.latLng(30.000000, 0.000000)).
            return String.format(
                    "L.latLngBounds(L.latLng(%f, %f), L.latLng(%f, %f))",
                    north, east, south, west);
        }
        
        
        /**
         * Null gives 0, numbers convert directly, and text is parsed; for example "12.5" gives
         * 12.5 and "abc" gives NaN.
         */
        private static double toDouble(Object object) {
            if (object == null) {
                return 0;
            } else if (object instanceof Number) {
                return ((Number)object).doubleValue();
            }
            try {
                return Double.parseDouble(toString(object));
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
        
        /**
         * Never returns null; null input or a null toString result gives the empty string.
         */
        private static String toString(Object object) {
            if (object == null) {
                return "";
            } else if (object instanceof String) {
                return (String) object;
            }
            String strValue = object.toString();
            return strValue == null ? "" : strValue;
        }
        
    }
    
}
