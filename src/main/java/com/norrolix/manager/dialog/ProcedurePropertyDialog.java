/*
 * Shows a read-only property view for a stored procedure, function or external function. init
 * picks the title, icon and DDL text from the object's runtime type, and getProperty builds label,
 * value and description rows that the base property dialog displays. The id-based constructor
 * fetches the object through the procedure DAO and, when a function is asked for, falls back to
 * external functions. Until init has run, procedure, title, image and DDL are all null.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.ExternalFunction;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Procedure;
import com.norrolix.tool.Globals;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.graphics.Image;

public class ProcedurePropertyDialog extends BasePropertyDialog{
	/**
	 * Stays null when the id-based constructor finds no matching object, because init is then
	 * never called.
	 */
	private Procedure procedure;
	
	/**
	 * Set as a field initializer, so it already exists when the id-based constructor body runs and
	 * queries it.
	 */
	private IProcedureDao procedureDao = DaoFactory.getDao(IProcedureDao.class);
	private String title;
	private Image titleImage;
	/**
	 * Holds either the DDL fetched once in init or the Globals.ENCRYPTED_TEXT placeholder.
	 */
	private String procedureDDL;
	
	public DatabaseObject getDatabaseObject() {
		return procedure;
	}
	
	/**
	 * Looks up the object by procId, with isFunc passed into the procedure query. Only the first
	 * match is kept. If no procedure matches and isFunc is true, it tries the external function
	 * list next. If neither list has a match, init is skipped.
	 */
	public ProcedurePropertyDialog(String procId, boolean isFunc) {
		Procedure proc = null;
		List<Procedure> procList = procedureDao.getProcedures(null, false, false, procId, false, false, 0L , 0L, isFunc, 0, null);
		if(procList != null && procList.size()>0)
			proc = procList.get(0);
		// The external-function lookup runs only for functions and only when the regular query
		// returned nothing.
		if(proc==null && isFunc){
			List<ExternalFunction> extFuncList = procedureDao.getExternalFunctions(null, procId);
			if(extFuncList != null && extFuncList.size()>0)
				proc = extFuncList.get(0);
		}
		if(proc != null)
			init(proc);
	}
	public ProcedurePropertyDialog(Procedure procedure) {
		init(procedure);
	}
	
	/**
	 * The ExternalFunction test comes before the Function test, so an object matching both is
	 * labelled as external. Plain procedures fall through to the last branch. The DDL is fetched
	 * here once and cached instead of on each getDDL call.
	 */
	private void init(Procedure procedure){
		this.procedure = procedure;
		if(procedure instanceof ExternalFunction){
			title = Messages.getMessage("manager.dialog.procedure_property_dialog.title_external_func",
					new Object[]{procedure.getFullName()});
			titleImage = ImageFactory.getImage(Images.FUNCTION_EXTERNAL);
		}
		else if(procedure instanceof Function){
			title = Messages.getMessage("manager.dialog.procedure_property_dialog.title_fun",
			new Object[]{procedure.getFullName()});
			titleImage = ImageFactory.getImage(Images.FUNCTION);
		}
		else{
			title = Messages.getMessage("manager.dialog.procedure_property_dialog.title_pro",
			new Object[]{procedure.getFullName()});
			titleImage = ImageFactory.getImage(Images.PROCEDURE);
		}
		// Encrypted objects skip the DAO call and show the fixed placeholder text in place of DDL.
		if(procedure.isEncrypted())
			procedureDDL = Globals.ENCRYPTED_TEXT;
		else
			procedureDDL = procedureDao.getDDL(procedure);
	}

	@Override
	protected String getTitle() {
		return title;
	}

	@Override
	protected Image getImage() {
		return titleImage;
	}

	@Override
	protected String getDDL() {
		return procedureDDL;
	}

	/**
	 * Every row has three cells: a localized label, the value, and a localized description. An
	 * external function gets 5 rows, a function 9 and a procedure 6. Yes/no values use
	 * StringUtil.strYN[0] for true and strYN[1] for false.
	 */
	@Override
	protected SQLRow[] getProperty() {
		SQLRow[] rows = null;
		if(procedure instanceof ExternalFunction){
			rows = new SQLRow[5];
			// i moves forward after each row and ends at 5, which matches the array length, so
			// every slot gets filled.
			int i = 0;
			rows[i] = new SQLRow(3);
			rows[i].setValue(0, Messages.getMessage("manager.dialog.procedure_property_dialog.property_schema_name"));
			rows[i].setValue(1, procedure.getSchema().getName());
			rows[i].setValue(2, Messages.getMessage("manager.dialog.procedure_property_dialog.property_funschema_desc"));
			i++;
			
			rows[i] = new SQLRow(3);
			rows[i].setValue(0, Messages.getMessage("manager.dialog.procedure_property_dialog.property_ext_func_name"));
			rows[i].setValue(1, procedure.getName());
			rows[i].setValue(2, Messages.getMessage("manager.dialog.procedure_property_dialog.property_ext_func_name_desc"));
			i++;
			
			rows[i] = new SQLRow(3);
			rows[i].setValue(0, Messages.getMessage("manager.dialog.procedure_property_dialog.property_ext_func_type"));
			// The cast holds because this branch is entered only after the instanceof
			// ExternalFunction check.
			rows[i].setValue(1, ((ExternalFunction)procedure).getExtTypeName());
			rows[i].setValue(2, Messages.getMessage("manager.dialog.procedure_property_dialog.property_ext_func_type_desc"));
			i++;
			
			rows[i] = new SQLRow(3);
			rows[i].setValue(0, Messages.getMessage("manager.dialog.procedure_property_dialog.property_ext_func_dir"));
			rows[i].setValue(1, ((ExternalFunction)procedure).getRefDir());
			rows[i].setValue(2, Messages.getMessage("manager.dialog.procedure_property_dialog.property_ext_func_dir_desc"));
			i++;

			rows[i] = new SQLRow(3);
			rows[i].setValue(0, Messages.getMessage("manager.dialog.procedure_property_dialog.property_ext_func_ref_func"));
			rows[i].setValue(1, ((ExternalFunction)procedure).getRefFuncName());
			rows[i].setValue(2, Messages.getMessage("manager.dialog.procedure_property_dialog.property_ext_func_ref_func_desc"));
			i++;
			
		}
		else if(procedure instanceof Function){
			// All nine rows are created first and then filled by fixed index, so changing the row
			// count means updating the array size as well.
			rows = new SQLRow[9];
			for (int i=0;i<rows.length;i++) {
				rows[i] = new SQLRow(3);
			}
			rows[0].setValue(0, Messages.getMessage("manager.dialog.procedure_property_dialog.property_schema_name"));
			rows[0].setValue(1, procedure.getSchema().getName());
			rows[0].setValue(2, Messages.getMessage("manager.dialog.procedure_property_dialog.property_funschema_desc"));
			
			rows[1].setValue(0, Messages.getMessage("manager.dialog.procedure_property_dialog.property_fun_name"));
			rows[1].setValue(1, procedure.getName());
			rows[1].setValue(2, Messages.getMessage("manager.dialog.procedure_property_dialog.property_fun_desc"));
			
			rows[2].setValue(0, Messages.getMessage("manager.dialog.procedure_property_dialog.property_issystemfun_name"));
			// A getType() value of exactly 1 shows strYN[0]; any other value shows strYN[1].
			rows[2].setValue(1, procedure.getType() == 1 ? StringUtil.strYN[0]:StringUtil.strYN[1]);
			rows[2].setValue(2, Messages.getMessage("manager.dialog.procedure_property_dialog.property_issystemfun_desc"));
			
			rows[3].setValue(0, Messages.getMessage("manager.dialog.procedure_property_dialog.property_isencrypt_name"));
			rows[3].setValue(1, procedure.isEncrypted() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
			rows[3].setValue(2, Messages.getMessage("manager.dialog.procedure_property_dialog.property_isencrypt_desc"));
			
			rows[4].setValue(0, Messages.getMessage("manager.dialog.procedure_property_dialog.property_iscalculate_name"));
			rows[4].setValue(1, procedure.isCalculate() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
			rows[4].setValue(2, Messages.getMessage("manager.dialog.procedure_property_dialog.property_iscalculate_desc"));
			
			rows[5].setValue(0, Messages.getMessage("manager.dialog.procedure_property_dialog.property_ispipeline_name"));
			rows[5].setValue(1, procedure.isPipelined() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
			rows[5].setValue(2, Messages.getMessage("manager.dialog.procedure_property_dialog.property_ispipeline_desc"));
			
			rows[6].setValue(0, Messages.getMessage("manager.dialog.procedure_property_dialog.property_isdeterministic_name"));
			rows[6].setValue(1, procedure.isDeterministic() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
			rows[6].setValue(2, Messages.getMessage("manager.dialog.procedure_property_dialog.property_isdeterministic_desc"));
			
			rows[7].setValue(0, Messages.getMessage("manager.dialog.procedure_property_dialog.property_auth_name"));
			// Any option other than AUTHID_OPTION_CURRENT_USER is displayed with the definer
			// label.
			rows[7].setValue(1, procedure.getAuthIDOption() == Procedure.AUTHID_OPTION_CURRENT_USER ? Messages.getMessage("manager.dialog.procedure_dialog.combo_authid_current_user") : 
				Messages.getMessage("manager.dialog.procedure_dialog.combo_authid_definer"));
			rows[7].setValue(2, Messages.getMessage("manager.dialog.procedure_property_dialog.property_auth_desc"));
											
			rows[8].setValue(0, Messages.getMessage("manager.dialog.procedure_property_dialog.property_cancompile_name"));
			// The "can compile" row comes from isValid().
			rows[8].setValue(1, procedure.isValid() ? StringUtil.strYN[0]:StringUtil.strYN[1]);
			rows[8].setValue(2, Messages.getMessage("manager.dialog.procedure_property_dialog.property_cancompile_desc"));
		}
		else {
			// Procedures use the function layout minus the calculate, pipelined and deterministic
			// rows, so auth and validity move to indexes 4 and 5. The schema row uses the
			// procedure-specific description key.
			rows = new SQLRow[6];
			for (int i=0;i<rows.length;i++) {
				rows[i] = new SQLRow(3);
			}
			
			rows[0].setValue(0, Messages.getMessage("manager.dialog.procedure_property_dialog.property_schema_name"));
			rows[0].setValue(1, procedure.getSchema().getName());
			rows[0].setValue(2, Messages.getMessage("manager.dialog.procedure_property_dialog.property_proschema_desc"));
			
			rows[1].setValue(0, Messages.getMessage("manager.dialog.procedure_property_dialog.property_pro_name"));
			rows[1].setValue(1, procedure.getName());
			rows[1].setValue(2, Messages.getMessage("manager.dialog.procedure_property_dialog.property_pro_desc"));
			
			rows[2].setValue(0, Messages.getMessage("manager.dialog.procedure_property_dialog.property_issystempro_name"));
			rows[2].setValue(1, procedure.getType() == 1 ? StringUtil.strYN[0]:StringUtil.strYN[1]);
			rows[2].setValue(2, Messages.getMessage("manager.dialog.procedure_property_dialog.property_issystempro_desc"));
			
			rows[3].setValue(0, Messages.getMessage("manager.dialog.procedure_property_dialog.property_isencrypt_name"));
			rows[3].setValue(1, procedure.isEncrypted() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
			rows[3].setValue(2, Messages.getMessage("manager.dialog.procedure_property_dialog.property_isencrypt_desc"));
			
			rows[4].setValue(0, Messages.getMessage("manager.dialog.procedure_property_dialog.property_auth_name"));
			rows[4].setValue(1, procedure.getAuthIDOption() == Procedure.AUTHID_OPTION_CURRENT_USER ? Messages.getMessage("manager.dialog.procedure_dialog.combo_authid_current_user") : 
				Messages.getMessage("manager.dialog.procedure_dialog.combo_authid_definer"));
			rows[4].setValue(2, Messages.getMessage("manager.dialog.procedure_property_dialog.property_auth_desc"));
											
			rows[5].setValue(0, Messages.getMessage("manager.dialog.procedure_property_dialog.property_cancompile_name"));
			rows[5].setValue(1, procedure.isValid() ? StringUtil.strYN[0]:StringUtil.strYN[1]);
			rows[5].setValue(2, Messages.getMessage("manager.dialog.procedure_property_dialog.property_cancompile_desc"));
		}
		return rows;
	}
}
