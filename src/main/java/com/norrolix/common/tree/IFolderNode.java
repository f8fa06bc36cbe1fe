package com.norrolix.common.tree;

/**
 * Marks a node that only groups other nodes (a folder), with no database object of its own.
 */
public interface IFolderNode {
}
