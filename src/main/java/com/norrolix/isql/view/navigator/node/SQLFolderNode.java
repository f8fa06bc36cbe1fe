/*
 * Tree node for a directory on disk that lists its subdirectories and its SQL or program files as
 * children, passing its ext flag down to each child folder. Folders with ext set directly under
 * SQLRootNode get their own icon and are the ones the unimport action acts on. getAdapter turns
 * the node's full path into a File, a String, or a workspace IFolder linked inside a project named
 * "dummy", creating and opening that project when it does not exist.
 */
package com.norrolix.isql.view.navigator.node;

import com.norrolix.common.gui.navigator.node.FolderNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.editor.database_object.program.ProgramUtil;
import com.norrolix.tool.resource.image.Images;

import java.io.File;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class SQLFolderNode extends FolderNode {

    /**
     * Marks a folder belonging to an imported group; loadChildren gives the same value to every
     * subfolder it creates.
     */
    private boolean ext = false;

    public SQLFolderNode(ITreeNode parent) {
        this(parent, null);
    }

    public SQLFolderNode(ITreeNode parent, Object nodeObject) {
        this(parent, nodeObject, false);
    }

    public SQLFolderNode(ITreeNode parent, Object nodeObject, boolean ext) {
        super(parent, nodeObject);
        this.ext = ext;
    }

    public boolean isExt() {
        return ext;
    }

    public void setExt(boolean ext) {
        this.ext = ext;
    }

    /**
     * Falls back to the absolute path when the inherited text is empty, which requires nodeObject
     * to be a File at that point.
     */
    public String getText() {
        String text = super.getText();
        if (StringUtil.isEmpty(text)) {
            text = ((File) nodeObject).getAbsolutePath();
        }
        return text;
    }

    protected void loadChildren() {
        if (nodeObject == null) {
            return;
        }
        File folder = null;
        // A File or a String path is accepted; any other node object loads no children.
        if (nodeObject instanceof File) {
            folder = (File) nodeObject;
        } else if (nodeObject instanceof String) {
            folder = new File((String) nodeObject);
        }
        if ((folder == null) || (!folder.exists())) {
            return;
        }

        // listFiles returns null on an I/O error or when the path is not a directory, and then
        // no children are loaded.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        // directories
        for (File file : files) {
            if (file.isDirectory()) {
                addChild(new SQLFolderNode(this, file, ext));
            }
        }
        for (File file : files) {
            if (file.isFile() && (loadFile(file))) {
                addChild(new SQLFileNode(this, file));
            }
        }
    }

    protected boolean loadFile(File file) {
        // Upper-casing makes the check case-insensitive, e.g. "query.Sql" becomes "QUERY.SQL" and
        // passes; other names pass only if ProgramUtil accepts the upper-cased name.
        String name = StringUtil.trimToEmpty(file.getName()).toUpperCase();
        if (!(name.endsWith(".SQL")) && (!(ProgramUtil.isProgramFile(name)))) {
            return false;
        }
        return true;
    }

    public String getCollapseImage() {
        // Only top-level imported folders get the FOLDER_EXT icon; nested ext folders use the
        // inherited image.
        if ((ext)  && (getParent() instanceof SQLRootNode)) {
            return Images.FOLDER_EXT;
        }
        return super.getCollapseImage();
    }

    /**
     * The same image serves the expanded and the collapsed state.
     */
    public String getExpandImage() {
        return getCollapseImage();
    }

    public Object getAdapter(Class adapter) {
        String localPath = getFullPath();
        if (localPath != null) {
            if (adapter == File.class) {
                return new File(localPath);
            }
            if (adapter == String.class) {
                return localPath;
            }
            if ((adapter == IFolder.class) || (adapter == IResource.class)) {
                IFolder folder = null;
                // For an imported folder the path String is returned instead of an IFolder, even
                // when IFolder or IResource was asked for.
                if (ext) {
                    return localPath;
                }
                // The node's relative path becomes the folder path inside the helper project.
                String workspacePath = getRelativePath();
                // the folder is exposed as a linked resource in a helper workspace project
                IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("dummy");
                try {
                    if (!project.exists()) {
                        project.create(null);
                        project.open(null);
                    }
                    folder = project.getFolder(new Path(workspacePath));
                    folder.refreshLocal(IResource.DEPTH_ONE, null);

                    // A link is created only while the node belongs to a tree and the folder is
                    // not linked yet, so repeated calls reuse the existing link.
                    if ((getTree() != null) && (!folder.isLinked())) {
                        folder.createLink(new File(localPath).toURI(), 128, null);
                    }
                } catch (CoreException e) {
                    // After a CoreException the folder, possibly null or unlinked, is still
                    // returned.
                    e.printStackTrace();
                }
                return folder;
            }
        }
        // Used when the node has no full path or a different adapter type is asked for.
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }
}
