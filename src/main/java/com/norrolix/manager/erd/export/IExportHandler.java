package com.norrolix.manager.erd.export;

import java.io.File;

/**
 * Writes a diagram to a file in one format. A handler is used once: initialized, export, dispose.
 */
public interface IExportHandler {

    /**
     * Any failure of the writer propagates, and dispose still follows.
     */
    void export(File file) throws Exception;

    /**
     * Releases what the handler holds; called after every export, failed or not.
     */
    void dispose();
}
