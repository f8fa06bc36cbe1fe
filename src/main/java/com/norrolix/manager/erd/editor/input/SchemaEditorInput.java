package com.norrolix.manager.erd.editor.input;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.manager.erd.model.Schema;
import com.norrolix.manager.erd.utils.PartialSession;
import com.norrolix.tool.resource.image.Images;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of the diagram editor: the diagram and the connection it was made on. Saving a diagram
 * writes this object to a .diagram file; the live session is not written, only the login without
 * the password unless the connection saves its password. An input read back from a file is marked
 * so that the editor checks its nodes against the database once connected.
 */
public class SchemaEditorInput implements IEditorInput, Serializable {
    /**
     * Kept fixed so .diagram files written before still read. Changing it makes them unreadable.
     */
    private static final long serialVersionUID = 1L;

    private Schema schema;
    private PartialSession partialSession;
    /**
     * The live connection is never written. After reading, only partialSession holds the login.
     */
    private transient Session session;
    /**
     * False for new inputs. Set only by readObject.
     */
    private transient boolean fromFile;

    public Schema getSchema() {
        return schema;
    }

    public void setSchema(Schema schema) {
        this.schema = schema;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Also keeps the login of the session for a later reconnect.
     */
    public void setSession(Session session) {
        this.session = session;
        if (session != null) {
            Session login = Session.getNewSession(session, true);
            // Without a saved password, the stored login holds none, so the .diagram file holds
            // none either.
            if (!session.isSavePassword()) {
                login.setPassword(null);
            }
            // Each non-null session replaces the stored login. A null session keeps the previous
            // one.
            partialSession = new PartialSession();
            partialSession.saveSession(login);
        }
    }

    public PartialSession getPartialSession() {
        return partialSession;
    }

    public boolean isFromFile() {
        return fromFile;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores the fields first. Only deserialization runs this method, so fromFile marks
        // inputs read from a file.
        in.defaultReadObject();
        fromFile = true;
    }

    /**
     * A diagram is not kept in the recent editors list.
     */
    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return ImageFactory.getImageDescriptor(Images.LAYOUT);
    }

    @Override
    public String getName() {
        // The schema must be set before the editor asks for its name.
        return schema.getEditorName();
    }

    @Override
    public IPersistableElement getPersistable() {
        // Null, so the workbench does not store this input when it closes.
        return null;
    }

    @Override
    public String getToolTipText() {
        return schema.getEditorName();
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }
}
