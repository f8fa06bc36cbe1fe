/*
 * Holds one terminal session: an id, a display name, a startup command, a save flag, a shell type
 * and optional key/value pairs that are substituted into the command. open() turns these into a
 * TerminalEditorInput and opens the terminal editor through WorkbenchManager. The static warning
 * flag is shared by all instances, so the swing-skin message appears at most once per run.
 */
package com.norrolix.manager.editor.terminal;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.IdGenerator;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorPart;

public class TerminalSessionModel {

    /**
     * When true, the first open() whose editor call returns without an exception also shows an
     * information dialog.
     */
    public static boolean loseSwingSkin = false;
    private static boolean warnDisplayed = false;
    /**
     * New sessions get a generated id; the full constructor takes one instead, so restored
     * sessions keep theirs and removal by id in the group dialog can find them.
     */
    private String id = String.valueOf(IdGenerator.generate());
    private String name;
    private String cmd;
    private boolean save;
    private TerminalType type;
    private TerminalEncryptModel[] enc;

    /**
     * Defaults the type to the platform's usual shell: CMD on Windows, Bash elsewhere.
     */
    public TerminalSessionModel() {
        if (SystemUtil.isWindows()) {
            type = TerminalType.CMD;
        } else {
            type = TerminalType.BASH;
        }

    }

    public TerminalSessionModel(String id, String name, String cmd, boolean save, TerminalType type,
            TerminalEncryptModel[] enc) {
        this.id = id;
        this.name = name;
        this.cmd = cmd;
        this.save = save;
        this.type = type;
        this.enc = enc;
    }

    public void setType(TerminalType type) {
        this.type = type;
    }

    public TerminalType getType() {
        return type;
    }

    public String getCmd() {
        return cmd;
    }

    public String getName() {
        return name;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public TerminalEncryptModel[] getEnc() {
        return enc;
    }

    public void setEnc(TerminalEncryptModel[] enc) {
        this.enc = enc;
    }

    public String getId() {
        return id;
    }

    /**
     * The expanded text is written back into cmd, so getCmd afterwards returns the substituted
     * command; returns null if opening the editor throws.
     */
    public IEditorPart open() {
        IEditorPart editor = null;
        if (SystemUtil.isWindows() && type.equals(TerminalType.CMD)) {
            // windows cmd中将系统换行符替换为终端使用的换行符
            cmd = cmd.replaceAll(SystemUtil.LINE_SEPARATOR, TerminalFrameBase.LINE_SEPARATOR);
        }
        // Example: cmd "ssh #{host}" with key host and value a$b becomes "ssh a$b"; without
        // quoteReplacement the $ would be read as a group reference.
        if (enc != null && enc.length > 0) {
            for (TerminalEncryptModel e : enc) {
                String key = e.getKey();
                String value = e.getValue();
                // Each #{key} is replaced by its value. The key is matched as a regex,
                // while the value is inserted literally.
                cmd = cmd.replaceAll("#\\{" + key + "}", java.util.regex.Matcher.quoteReplacement(value));
            }
        }

        try {
            editor = WorkbenchManager.openEditor(new TerminalEditorInput(name, cmd, type),
                    "com.norrolix.manager.editor.terminal.TerminalEditor", true);
            // warnDisplayed is set before the message is shown, so later opens never show it
            // again.
            if (!warnDisplayed && loseSwingSkin) {
                warnDisplayed = true;
                SimpleMessageDialog.openInformation(WorkbenchManager.getActiveShell(),
                        Messages.getMessage("manager.terminalSessionModel.fail_load_swing_skin"));
            }
        } catch (Exception e) {
        }
        return editor;
    }
}
