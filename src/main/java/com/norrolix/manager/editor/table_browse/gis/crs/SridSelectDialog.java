/*
 * Builds the coordinate-system map handed to the chooser dialog. The transform library's EPSG
 * definitions resource is parsed on the first construction into three lists keyed by group. It is
 * then kept in a static field that every later dialog shares. Each definition takes its name from
 * the last "#" line read before it.
 */
package com.norrolix.manager.editor.table_browse.gis.crs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cts.registry.EPSGRegistry;
import org.eclipse.swt.widgets.Shell;

/**
 * The SRID chooser over every EPSG coordinate system the transform library knows, grouped into
 * geographic, projected and geocentric ones. The list is read once from the library's EPSG
 * definitions (a name line, then "<code> +proj=... <>") and kept.
 */
public class SridSelectDialog extends CrsSelectDialog {

    private static final Pattern DEFINITION = Pattern.compile("^<(\\d+)>\\s+(.*)<>\\s*$");
    private static final Pattern PROJ = Pattern.compile("\\+proj=(\\S+)");
    private static final Pattern UNITS = Pattern.compile("\\+units=(\\S+)");

    /**
     * Null until the first dialog opens, and written only inside the synchronized getter, so
     * concurrent first opens parse the resource once.
     */
    private static Map<String, List<CRSInfo>> epsgCrsMap;

    public SridSelectDialog(Shell parentShell, int srid) {
        super(parentShell, srid, getEpsgCrsMap());
    }

    /**
     * On a read failure this throws an IllegalStateException and leaves the field null, so the
     * next dialog tries the read again.
     */
    private static synchronized Map<String, List<CRSInfo>> getEpsgCrsMap() {
        if (epsgCrsMap == null) {
            try (InputStream in = EPSGRegistry.class.getResourceAsStream("epsg")) {
                epsgCrsMap = readDefinitions(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new IllegalStateException("The EPSG coordinate systems cannot be read", e);
            }
        }
        return epsgCrsMap;
    }

    static Map<String, List<CRSInfo>> readDefinitions(BufferedReader reader) throws IOException {
        // The three groups are put in first, so the LinkedHashMap keeps the order Geographic,
        // Projected, Geocentric, and each key exists even with no entries.
        Map<String, List<CRSInfo>> crsMap = new LinkedHashMap<>();
        crsMap.put("Geographic", new ArrayList<>());
        crsMap.put("Projected", new ArrayList<>());
        crsMap.put("Geocentric", new ArrayList<>());
        String name = "";
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith("#")) {
                // A "#" line is a name, not a definition. Its trimmed text names every following
                // definition until the next "#" line.
                name = line.substring(1).trim();
                continue;
            }
            Matcher definition = DEFINITION.matcher(line);
            // Lines not shaped like "<digits> text <>", such as blank lines, are skipped.
            if (!definition.matches()) {
                continue;
            }
            Matcher proj = PROJ.matcher(definition.group(2));
            Matcher units = UNITS.matcher(definition.group(2));
            CRSInfo info = new CRSInfo();
            info.code = Integer.parseInt(definition.group(1));
            info.name = name;
            info.projectionName = proj.find() ? proj.group(1) : "";
            boolean geographic = "longlat".equals(info.projectionName) || "latlong".equals(info.projectionName);
            // Example: "<1234> +proj=longlat <>" gives projection "longlat", unit "degree" and
            // group Geographic. "<1234> +proj=lcc +units=m <>" gives "lcc", "m" and Projected. A
            // line without +proj gives "" and also lands in Projected.
            info.coordSystemName = geographic ? "degree" : (units.find() ? units.group(1) : "");
            String group = geographic ? "Geographic" : ("geocent".equals(info.projectionName) ? "Geocentric" : "Projected");
            crsMap.get(group).add(info);
        }
        return crsMap;
    }
}
