/*
 * Defines a flat preference page backed by the iSQL preference store, with two integer limits and
 * one checkbox. Each editor is registered through addField, so the page loads, stores and restores
 * defaults for all three. When the checkbox is ticked, both integer editors are disabled. The
 * checkbox re-applies that enabled state whenever its value changes, is loaded or is reset to
 * defaults.
 */
package com.norrolix.isql.preference;

import static com.norrolix.isql.preference.PreferenceConstants.PREFERENCE_ISQL_MESSAGE_NOT_SHOW;
import static com.norrolix.isql.preference.PreferenceConstants.PREFERENCE_ISQL_MESSAGE_SQL_MAX_LENGTH;
import static com.norrolix.isql.preference.PreferenceConstants.PREFERENCE_ISQL_MESSAGE_TEXT_MAX_SIZE;

import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MessageTextPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
    public MessageTextPreferencePage() {
        // FLAT lays every field editor out in one shared grid on the field editor parent, which is
        // why the overrides below can adjust each text control's GridData.
        super(FLAT);
        // The store is set in the constructor, before createFieldEditors runs, so every editor
        // added later loads and saves against it.
        setPreferenceStore(IsqlPreference.getPreferenceStore());
    }

    @Override
    public void init(IWorkbench workbench) {
    }
    @Override
    public void createFieldEditors() {
        final Composite fieldParentComposite = getFieldEditorParent();

        IntegerFieldEditor sqlMaxLengthFieldEditor = new IntegerFieldEditor(
                PREFERENCE_ISQL_MESSAGE_SQL_MAX_LENGTH, Messages.getMessage("isql.preference.message_text_preference_page.sql_max_length"), fieldParentComposite) {
            @Override
            protected void doFillIntoGrid(Composite parent, int numColumns) {
                // This passes the captured page parent rather than the argument; the editor was
                // built with that same composite.
                super.doFillIntoGrid(fieldParentComposite, numColumns);
                // The text control's layout data is the GridData set by the superclass, so the
                // cast holds. An 80-pixel hint with BEGINNING keeps the box short and left-aligned
                // instead of stretching across the column.
                GridData gridData = (GridData)getTextControl().getLayoutData();
                gridData.widthHint = 80;
                gridData.horizontalAlignment = GridData.BEGINNING;
            }
        };
        // 999999999 is nine digits, well under Integer.MAX_VALUE, so any accepted entry parses
        // without overflow. A value outside 0..999999999 marks the editor invalid.
        sqlMaxLengthFieldEditor.setValidRange(0, 999999999);
        addField(sqlMaxLengthFieldEditor);

        IntegerFieldEditor messageTextMaxSizeEditor = new IntegerFieldEditor(
                PREFERENCE_ISQL_MESSAGE_TEXT_MAX_SIZE, Messages.getMessage("isql.preference.message_text_preference_page.message_max_length"), fieldParentComposite) {
            @Override
            protected void doFillIntoGrid(Composite parent, int numColumns) {
                super.doFillIntoGrid(fieldParentComposite, numColumns);
                GridData gridData = (GridData)getTextControl().getLayoutData();
                gridData.widthHint = 80;
                gridData.horizontalAlignment = GridData.BEGINNING;
            }
        };
        messageTextMaxSizeEditor.setValidRange(0, 999999999);
        addField(messageTextMaxSizeEditor);

        BooleanFieldEditor notShowMessageFieldEditor = new BooleanFieldEditor(
                PREFERENCE_ISQL_MESSAGE_NOT_SHOW, Messages.getMessage("isql.preference.message_text_preference_page.message_no_show"), fieldParentComposite) {
            @Override
            protected void valueChanged(boolean oldValue, boolean newValue) {
                // Calling super first lets the checkbox record its new value and notify listeners
                // before the dependent editors change.
                super.valueChanged(oldValue, newValue);
                // A ticked box (newValue true) disables both limits; unticking enables them again.
                sqlMaxLengthFieldEditor.setEnabled(!newValue, fieldParentComposite);
                messageTextMaxSizeEditor.setEnabled(!newValue, fieldParentComposite);
            }

            @Override
            protected void doLoad() {
                super.doLoad();
                // Loading a stored value updates the checkbox without going through valueChanged,
                // so the enabled state is synced here.
                sqlMaxLengthFieldEditor.setEnabled(!getBooleanValue(), fieldParentComposite);
                messageTextMaxSizeEditor.setEnabled(!getBooleanValue(), fieldParentComposite);
            }

            @Override
            protected void doLoadDefault() {
                super.doLoadDefault();
                // This path covers Restore Defaults, which also bypasses valueChanged.
                sqlMaxLengthFieldEditor.setEnabled(!getBooleanValue(), fieldParentComposite);
                messageTextMaxSizeEditor.setEnabled(!getBooleanValue(), fieldParentComposite);
            }
        };
        // The checkbox goes last because its overrides refer to both integer editors, which must
        // already be declared.
        addField(notShowMessageFieldEditor);
    }
}
