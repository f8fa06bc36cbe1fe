/*
 * Gives the rest of the program typed, static access to settings kept in the Eclipse editors
 * plugin's preference store, which the pages in this package edit under the same key strings. Each
 * accessor reads the store again on every call, so a saved change shows up at the next call. The
 * exception is isEnableEditorMode, which the static initializer reads once after defaults are
 * registered. Some accessors derive values: the debug limits fall back to maximum values when
 * limiting is off, and getProgramFilePostfixName maps a program type code to a key.
 */
package com.norrolix.manager.preference;

import com.norrolix.manager.editor.database_object.program.ProgramUtil;
import com.norrolix.tool.Globals;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;

public class ManagerPreference{
	
	/**
	 * Captured once during class initialization, so later edits to the preference do not change
	 * this field unless code assigns it.
	 */
	public static boolean isEnableEditorMode;
	
	
	/**
	 * init the default value for preference store
	 */
	static{
		new PreferenceInitializer().initializeDefaultPreferences();
		
		// This read runs after defaults are registered, so when nothing is saved it returns the
		// registered default rather than the store's built-in false.
		isEnableEditorMode = getPreferenceStore().getBoolean("manager.enable_editor_mode");	//$NON-NLS-1$
	}
	
	/**
	 * Every accessor and both preference pages go through this one store, so a key renamed here
	 * must also be renamed in the page that edits it.
	 */
	public static IPreferenceStore getPreferenceStore(){
		return EditorsPlugin.getDefault().getPreferenceStore();
	}
	
	public static boolean isDisplayLimit(){
		return getPreferenceStore().getBoolean("manager.displayLimit");
	}
	
	public static int getMaxDiaplayRow(){
		return getPreferenceStore().getInt("manager.maxDisplayRow");
	}
	
	public static boolean isAddDoubleQuoteForObjectName(){
		return getPreferenceStore().getBoolean("manager.addDoubleQuoteForObjectName");
	}
	
	public static boolean isNavigatorLoadBatch(){
		return getPreferenceStore().getBoolean("manager.navigatorLoadBatch");
	}
	
	public static int getNavigatorLoadBatchSize(){
		return getPreferenceStore().getInt("manager.navigatorLoadBatchSize");
	}


	public static boolean isNavigatorHoverEnable() {
		return getPreferenceStore().getBoolean("manager.navigatorHoverEnable");
	}
	
	public static int getSearchBatchSize(){
		return getPreferenceStore().getInt("manager.navigator.objectSearch.batchSize");
	}


	public static boolean isShowColumnDetailOnHeader() {
		return getPreferenceStore().getBoolean("manager.showColumnDetailOnHeader");
	}
	
	/**
	 * When Globals.DISABLE_JUMP is set, the stored choice is ignored and false is returned,
	 * matching ManagerPreferencePage, which then leaves this checkbox off the page.
	 */
	public static boolean isShowHomeEditor(){
		return Globals.DISABLE_JUMP?false:
				getPreferenceStore().getBoolean("manager.showHomeEditor");
	}
	
	public static RGB getProductiveEnvironmentBackGround(){
		// PreferenceConverter parses the stored color string into an RGB. ManagerPreferencePage's
		// colorFieldEditor writes this key.
		return PreferenceConverter.getColor(getPreferenceStore(), "manager.connectionTypeColor_2");
	}
	
	/**
	 * ManagerPreferencePage's radio group stores the string 0, 1 or 2 under this key, and getInt
	 * reads it back as an int.
	 */
	public static int getAgentType() {
		return getPreferenceStore().getInt("manager.agentTypeName");
	}
	
	public static int getTriggerDiaplayType(){
		return getPreferenceStore().getInt("manager.triggerDiaplayType");
	}
	
	/**
	 * Multiplies in long arithmetic so a large setting does not overflow int. For example, 10
	 * gives 10,485,760, and 2048 gives 2,147,483,648, one past Integer.MAX_VALUE. With limiting
	 * off, Long.MAX_VALUE acts as no limit.
	 */
	public static long getDebugResultLengthLimit(){
		if(getPreferenceStore().getBoolean("manager.debug.ebableResultLimit")){
			return getPreferenceStore().getInt("manager.debug.resultLengthLimit")*1024L*1024L;
		}
		else{
			return Long.MAX_VALUE;
		}
	}
	
	/**
	 * Returns the stored count only while limiting is on. Otherwise it returns Integer.MAX_VALUE,
	 * which in effect sets no limit on an int count.
	 */
	public static int getDebugResultCountLimit(){
		if(getPreferenceStore().getBoolean("manager.debug.ebableResultLimit")){
			return getPreferenceStore().getInt("manager.debug.resultCountLimit");
		}
		else{
			return Integer.MAX_VALUE;
		}
	}
	
	public static int getTerminalFontSize() {
		return getPreferenceStore().getInt("manager.terminal.fontSize");
	}
	
	public static int getMaxItemCountInMenu(){
		return getPreferenceStore().getInt("manager.terminal.menuItemMaxCount");
	}
	
	public static String getDefaultCmd() {
		return getPreferenceStore().getString("manager.terminal.defaultCmd");
	}
	
	
	public static String getTerminalTheme(){
		return getPreferenceStore().getString("manager.terminal.theme");
	}


	public static boolean isNavigatorSearchAutoReload() {
		return getPreferenceStore().getBoolean("manager.navigator.search.auto_reload");
	}
	
	public static boolean isNavigatorSearchCaseSensitive(){
		return getPreferenceStore().getBoolean("manager.navigator.search.case_sensitive");
	}
	
	public static boolean isDoubleClickExpand(){
		return getPreferenceStore().getBoolean("manager.double_click_expand");
	}
	
	public static boolean isPreviewSqlBeforeUpdate(){
		return getPreferenceStore().getBoolean("manager.preview_sql_before_update");
	}
	
	public static RGB getNullValueFontColor() {
		return PreferenceConverter.getColor(getPreferenceStore(), "manager.null_value_color");
	}
	
	/**
	 * Each recognized ProgramUtil code selects one postfix key, while an unrecognized code leaves
	 * preferenceConstant empty. A null from the store is turned into an empty string, so callers
	 * always get a string.
	 */
	public static String getProgramFilePostfixName(int programType){
		String preferenceConstant = "";
		// program type codes: procedure, function, package, class and type variants
		switch (programType) {
		case ProgramUtil.TYPE_PROC:
			preferenceConstant = "manager.program.file_postfix.proc";
			break;
		case ProgramUtil.TYPE_FUNC:
			preferenceConstant = "manager.program.file_postfix.func";
			break;
		case ProgramUtil.TYPE_PKG:
			preferenceConstant = "manager.program.file_postfix.pkg";
			break;
		case ProgramUtil.TYPE_PKG_SPEC:
			preferenceConstant = "manager.program.file_postfix.pkg_spec";
			break;
		case ProgramUtil.TYPE_PKG_BODY:
			preferenceConstant = "manager.program.file_postfix.pkg_body";
			break;
		case ProgramUtil.TYPE_CLASS:
			preferenceConstant = "manager.program.file_postfix.class";
			break;
		case ProgramUtil.TYPE_CLASS_SPEC:
			preferenceConstant = "manager.program.file_postfix.class_spec";
			break;
		case ProgramUtil.TYPE_CLASS_BODY:
			preferenceConstant = "manager.program.file_postfix.class_body";
			break;
		case ProgramUtil.TYPE_TYPE:
			preferenceConstant = "manager.program.file_postfix.type";
			break;
		case ProgramUtil.TYPE_TYPE_SPEC:
			preferenceConstant = "manager.program.file_postfix.type_spec";
			break;
		case ProgramUtil.TYPE_TYPE_BODY:
			preferenceConstant = "manager.program.file_postfix.type_body";
			break;
		case ProgramUtil.TYPE_ERD:
			preferenceConstant="manager.program.file_postfix.type_erd";
			break;
		default:
			break;
		}
		String value = getPreferenceStore().getString(preferenceConstant);
		return value==null?"":value;
	}

	public static String getDefaultExportUserObjDir(){
		return getPreferenceStore().getString("manager.default_user_obj_export_dir");
	}
}
