package com.norrolix.tool.model;

/**
 * The filter a paged table viewer applies to its elements; the viewer's owner decides, with
 * its subclass, which elements it hides.
 */
public abstract class PagedTableViewerFilter {
}
