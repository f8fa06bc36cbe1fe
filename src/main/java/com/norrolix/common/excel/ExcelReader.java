package com.norrolix.common.excel;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the cells of an .xlsx workbook (a zip of SpreadsheetML parts). Workbooks and sheets are
 * handed around as Object; rows and columns count from 0. Numbers in a date or time format are
 * dates and times. A workbook that can not be read gives an {@link UncheckedIOException}.
 */
public class ExcelReader {

	private static final String MAIN_NS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
	private static final String REL_NS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
	private static final Set<Integer> BUILTIN_DATE_FORMATS = Set.of(14, 15, 16, 17, 22, 27, 30, 36, 45, 46, 47, 50, 57);
	private static final Set<Integer> BUILTIN_TIME_FORMATS = Set.of(18, 19, 20, 21, 45, 46, 47);

	/** An opened workbook. */
	private static final class Workbook {
		final ZipFile zip;
		final List<String> sharedStrings = new ArrayList<String>();
		final List<Sheet> sheets = new ArrayList<Sheet>();
		/** Per cell style index: 0 plain, 1 date (with or without time), 2 time of day. */
		final List<Integer> styleKinds = new ArrayList<Integer>();

		Workbook(ZipFile zip) {
			this.zip = zip;
		}
	}

	/** A sheet; its cells are read on first use. */
	private static final class Sheet {
		final Workbook workbook;
		final String name;
		final String part;
		TreeMap<Integer, Map<Integer, Cell>> rows;

		Sheet(Workbook workbook, String name, String part) {
			this.workbook = workbook;
			this.name = name;
			this.part = part;
		}
	}

	private static final class Cell {
		final String type;
		final String value;
		final int style;

		Cell(String type, String value, int style) {
			this.type = type;
			this.value = value;
			this.style = style;
		}
	}

	public Object getWorkbook(String fileName) {
		ZipFile zip;
		try {
			zip = new ZipFile(fileName);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		try {
			Workbook workbook = new Workbook(zip);
			readSharedStrings(workbook);
			readStyles(workbook);
			readSheets(workbook);
			return workbook;
		} catch (IOException | RuntimeException e) {
			try {
				zip.close();
			} catch (IOException closeFailure) {
				e.addSuppressed(closeFailure);
			}
			throw e instanceof IOException ? new UncheckedIOException((IOException) e) : (RuntimeException) e;
		}
	}

	public void close(Object workbook) {
		try {
			((Workbook) workbook).zip.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getSheetCount(Object workbook) {
		return ((Workbook) workbook).sheets.size();
	}

	public Object getSheet(Object workbook, int index) {
		return ((Workbook) workbook).sheets.get(index);
	}

	/** The sheet of that name; null when there is none. */
	public Object getSheet(Object workbook, String name) {
		for (Sheet sheet : ((Workbook) workbook).sheets) {
			if (sheet.name.equals(name)) {
				return sheet;
			}
		}
		return null;
	}

	public String getName(Object sheet) {
		return ((Sheet) sheet).name;
	}

	/** The number of rows up to the last one holding a cell. */
	public int getRowCount(Object sheet) {
		TreeMap<Integer, Map<Integer, Cell>> rows = rows((Sheet) sheet);
		return rows.isEmpty() ? 0 : rows.lastKey() + 1;
	}

	/** The number of columns up to the last one holding a cell in any row. */
	public int getColumnCount(Object sheet) {
		int count = 0;
		for (Map<Integer, Cell> row : rows((Sheet) sheet).values()) {
			for (int column : row.keySet()) {
				count = Math.max(count, column + 1);
			}
		}
		return count;
	}

	/**
	 * The java.sql.Types of the cell: DATE, TIME or TIMESTAMP for dates and times, NUMERIC,
	 * BOOLEAN, VARCHAR for text, NULL for an empty cell.
	 */
	public int getCellDataType(Object sheet, int row, int column) {
		Cell cell = cell((Sheet) sheet, row, column);
		if (cell == null || cell.value == null) {
			return Types.NULL;
		}
		switch (cell.type) {
		case "b":
			return Types.BOOLEAN;
		case "n":
			int kind = styleKind(((Sheet) sheet).workbook, cell.style);
			if (kind == 2) {
				return Types.TIME;
			}
			if (kind == 1) {
				double serial = Double.parseDouble(cell.value);
				return serial == Math.floor(serial) ? Types.DATE : Types.TIMESTAMP;
			}
			return Types.NUMERIC;
		default:
			return Types.VARCHAR;
		}
	}

	/** The cell as a value of its type: Timestamp, Time, BigDecimal, Boolean or String; null when empty. */
	public Object getRealCellValue(Object sheet, int row, int column) {
		Cell cell = cell((Sheet) sheet, row, column);
		if (cell == null || cell.value == null) {
			return null;
		}
		switch (getCellDataType(sheet, row, column)) {
		case Types.BOOLEAN:
			return "1".equals(cell.value);
		case Types.TIME:
			return Time.valueOf(toDateTime(Double.parseDouble(cell.value)).toLocalTime());
		case Types.DATE:
			return java.sql.Date.valueOf(toDateTime(Double.parseDouble(cell.value)).toLocalDate());
		case Types.TIMESTAMP:
			return Timestamp.valueOf(toDateTime(Double.parseDouble(cell.value)));
		case Types.NUMERIC:
			return new BigDecimal(cell.value);
		default:
			return text(((Sheet) sheet).workbook, cell);
		}
	}

	/** The cell as text (numbers without exponent or trailing zeros); null when there is no cell. */
	public String getStringCellValue(Object sheet, int row, int column) {
		Cell cell = cell((Sheet) sheet, row, column);
		if (cell == null) {
			return null;
		}
		if (cell.value == null) {
			return "";
		}
		int type = getCellDataType(sheet, row, column);
		if (type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP) {
			return getRealCellValue(sheet, row, column).toString();
		}
		if (type == Types.NUMERIC) {
			return new BigDecimal(cell.value).stripTrailingZeros().toPlainString();
		}
		if (type == Types.BOOLEAN) {
			return String.valueOf("1".equals(cell.value));
		}
		return text(((Sheet) sheet).workbook, cell);
	}

	private static LocalDateTime toDateTime(double serial) {
		long millis = Math.round(serial * 86400000d);
		return LocalDateTime.of(1899, 12, 30, 0, 0).plusNanos(millis * 1000000L);
	}

	private String text(Workbook workbook, Cell cell) {
		if ("s".equals(cell.type)) {
			return workbook.sharedStrings.get(Integer.parseInt(cell.value));
		}
		return cell.value;
	}

	private int styleKind(Workbook workbook, int style) {
		return style >= 0 && style < workbook.styleKinds.size() ? workbook.styleKinds.get(style) : 0;
	}

	private Cell cell(Sheet sheet, int row, int column) {
		Map<Integer, Cell> cells = rows(sheet).get(row);
		return cells == null ? null : cells.get(column);
	}

	private TreeMap<Integer, Map<Integer, Cell>> rows(Sheet sheet) {
		if (sheet.rows != null) {
			return sheet.rows;
		}
		TreeMap<Integer, Map<Integer, Cell>> rows = new TreeMap<Integer, Map<Integer, Cell>>();
		Document document;
		try {
			document = read(sheet.workbook.zip, sheet.part);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		NodeList rowNodes = document.getElementsByTagNameNS(MAIN_NS, "row");
		int nextRow = 0;
		for (int i = 0; i < rowNodes.getLength(); i++) {
			Element rowElement = (Element) rowNodes.item(i);
			int rowIndex = rowElement.hasAttribute("r") ? Integer.parseInt(rowElement.getAttribute("r")) - 1 : nextRow;
			nextRow = rowIndex + 1;
			Map<Integer, Cell> cells = new HashMap<Integer, Cell>();
			NodeList cellNodes = rowElement.getElementsByTagNameNS(MAIN_NS, "c");
			int nextColumn = 0;
			for (int j = 0; j < cellNodes.getLength(); j++) {
				Element c = (Element) cellNodes.item(j);
				int column = c.hasAttribute("r") ? columnIndex(c.getAttribute("r")) : nextColumn;
				nextColumn = column + 1;
				String type = c.hasAttribute("t") ? c.getAttribute("t") : "n";
				int style = c.hasAttribute("s") ? Integer.parseInt(c.getAttribute("s")) : 0;
				String value;
				if ("inlineStr".equals(type)) {
					value = childText(c, "is");
				} else {
					value = childText(c, "v");
				}
				cells.put(column, new Cell(type, value, style));
			}
			if (!cells.isEmpty()) {
				rows.put(rowIndex, cells);
			}
		}
		sheet.rows = rows;
		return rows;
	}

	private static String childText(Element element, String localName) {
		NodeList children = element.getElementsByTagNameNS(MAIN_NS, localName);
		return children.getLength() == 0 ? null : children.item(0).getTextContent();
	}

	/** "C12" gives 2. */
	private static int columnIndex(String reference) {
		int index = 0;
		for (char ch : reference.toCharArray()) {
			if (!Character.isLetter(ch)) {
				break;
			}
			index = index * 26 + (Character.toUpperCase(ch) - 'A' + 1);
		}
		return index - 1;
	}

	private void readSharedStrings(Workbook workbook) throws IOException {
		if (workbook.zip.getEntry("xl/sharedStrings.xml") == null) {
			return;
		}
		Document document = read(workbook.zip, "xl/sharedStrings.xml");
		NodeList items = document.getElementsByTagNameNS(MAIN_NS, "si");
		for (int i = 0; i < items.getLength(); i++) {
			StringBuilder sb = new StringBuilder();
			NodeList texts = ((Element) items.item(i)).getElementsByTagNameNS(MAIN_NS, "t");
			for (int j = 0; j < texts.getLength(); j++) {
				Node text = texts.item(j);
				// phonetic runs (rPh) are not part of the value
				if (!"rPh".equals(text.getParentNode().getLocalName())) {
					sb.append(text.getTextContent());
				}
			}
			workbook.sharedStrings.add(sb.toString());
		}
	}

	private void readStyles(Workbook workbook) throws IOException {
		if (workbook.zip.getEntry("xl/styles.xml") == null) {
			return;
		}
		Document document = read(workbook.zip, "xl/styles.xml");
		Map<Integer, String> customFormats = new HashMap<Integer, String>();
		NodeList formats = document.getElementsByTagNameNS(MAIN_NS, "numFmt");
		for (int i = 0; i < formats.getLength(); i++) {
			Element format = (Element) formats.item(i);
			customFormats.put(Integer.parseInt(format.getAttribute("numFmtId")), format.getAttribute("formatCode"));
		}
		NodeList cellXfs = document.getElementsByTagNameNS(MAIN_NS, "cellXfs");
		if (cellXfs.getLength() == 0) {
			return;
		}
		NodeList xfs = ((Element) cellXfs.item(0)).getElementsByTagNameNS(MAIN_NS, "xf");
		for (int i = 0; i < xfs.getLength(); i++) {
			Element xf = (Element) xfs.item(i);
			int formatId = xf.hasAttribute("numFmtId") ? Integer.parseInt(xf.getAttribute("numFmtId")) : 0;
			workbook.styleKinds.add(formatKind(formatId, customFormats.get(formatId)));
		}
	}

	private static int formatKind(int formatId, String formatCode) {
		if (formatCode == null) {
			if (BUILTIN_TIME_FORMATS.contains(formatId) && !BUILTIN_DATE_FORMATS.contains(formatId)) {
				return 2;
			}
			return BUILTIN_DATE_FORMATS.contains(formatId) || BUILTIN_TIME_FORMATS.contains(formatId) ? 1 : 0;
		}
		String code = formatCode.replaceAll("\"[^\"]*\"|\\[[^\\]]*\\]|\\\\.", "").toLowerCase();
		boolean date = code.contains("y") || code.contains("d");
		boolean time = code.contains("h") || code.contains("s");
		if (date) {
			return 1;
		}
		return time ? 2 : 0;
	}

	private void readSheets(Workbook workbook) throws IOException {
		Document relations = read(workbook.zip, "xl/_rels/workbook.xml.rels");
		Map<String, String> targets = new HashMap<String, String>();
		NodeList relationNodes = relations.getElementsByTagName("Relationship");
		for (int i = 0; i < relationNodes.getLength(); i++) {
			Element relation = (Element) relationNodes.item(i);
			String target = relation.getAttribute("Target");
			targets.put(relation.getAttribute("Id"), target.startsWith("/") ? target.substring(1) : "xl/" + target);
		}
		Document document = read(workbook.zip, "xl/workbook.xml");
		NodeList sheetNodes = document.getElementsByTagNameNS(MAIN_NS, "sheet");
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < sheetNodes.getLength(); i++) {
			Element sheet = (Element) sheetNodes.item(i);
			String name = sheet.getAttribute("name");
			String part = targets.get(sheet.getAttributeNS(REL_NS, "id"));
			if (part != null && names.add(name)) {
				workbook.sheets.add(new Sheet(workbook, name, part));
			}
		}
	}

	private static Document read(ZipFile zip, String part) throws IOException {
		ZipEntry entry = zip.getEntry(part);
		if (entry == null) {
			throw new IOException("The workbook has no part " + part);
		}
		try (InputStream in = zip.getInputStream(entry)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			return factory.newDocumentBuilder().parse(in);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Can not read " + part + ": " + e.getMessage(), e);
		}
	}
}
