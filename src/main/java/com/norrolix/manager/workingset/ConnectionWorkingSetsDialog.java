/*
 * Shows the connection working sets in a modal dialog where the user can add, edit, remove and
 * reorder them. The table is filled from the server connection service after the widgets exist,
 * and each button or double-click works on the table's selection and element list. After every
 * action, updateButtonAvailability recomputes which buttons apply, so working sets flagged default
 * are never edited or removed here. On OK, save writes the table's elements back through the
 * service and moves any connection whose working set is no longer in the table to the default
 * working set. A failure keeps the dialog open and shows the error.
 */
package com.norrolix.manager.workingset;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.service.IServerConnectionService;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.model.ConnectionWorkingSet;
import com.norrolix.tool.model.ServerConnection;
import com.norrolix.tool.resource.image.Images;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ConnectionWorkingSetsDialog extends AbstractDialog
{
    /**
     * UI
     */
    private CommonTableViewer workingSetListTableViewer;

    private Button newButton;

    private Button detailsButton;

    private Button removeButton;

    private Button upButton;

    private Button downButton;

    /**
     * Fetched once when the dialog is built; both the initial load in afterCreate and the writes
     * in save go through this same instance.
     */
    private IServerConnectionService serverConnectionService = ServiceLocator
            .getService(IServerConnectionService.class);

    public ConnectionWorkingSetsDialog(Shell parent)
    {
        // PRIMARY_MODAL blocks input to the parent shell while the dialog is open; MAX lets the
        // user maximize it.
        super(parent, SWT.PRIMARY_MODAL | SWT.MAX);

        this.setHelpAvailable(false);
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);

        newShell.setText(Messages.getMessage("manager.dialog.configureConnectionWorkingSet_dialog.title"));
        newShell.setImage(ImageFactory.getImage(Images.CONNECTION_WORKINGSET));
        newShell.setSize(400, 500);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);

        // working set list table and modify buttons

        Composite viewerComposite = new Composite(composite, SWT.NONE);
        // Two columns: the table fills the left one and the button stack from createModifyButtons
        // takes the right one.
        viewerComposite.setLayout(new GridLayout(2, false));
        viewerComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        // SWT.MULTI lets several rows be selected, which Remove, Up, Down and the button checks
        // all act on.
        workingSetListTableViewer = new CommonTableViewer(viewerComposite,
                SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION)
        {
            @Override
            protected Image getColumnImage(Object element, int columnIndex)
            {
                // The icon depends only on the element, not the column, so default working sets
                // get their own icon.
                return ImageFactory.getImage(((ConnectionWorkingSet) element).isDefault() ? Images.CONNECTION_WORKINGSET_DEFAULT
                        : Images.CONNECTION_WORKINGSET);
            }

            @Override
            protected Object getColumnText(Object element, int columnIndex)
            {
                // The one column shows the working set's name field.
                return ((ConnectionWorkingSet) element).name;
            }

            @Override
            protected int getColumnStyle(int columnIndex)
            {
                return SWT.LEFT;
            }

            @Override
            protected int getColumnWidth(int columnIndex)
            {
                return 250;
            }

            // Header, row header and grid lines are all turned off, so the table looks like a
            // plain list.
            public boolean isHeaderVisible()
            {
                return false;
            }

            public boolean isRowHeaderVisible()
            {
                return false;
            }

            public boolean isLinesVisible()
            {
                return false;
            }
        };

        workingSetListTableViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));

        // Double-click goes through the same path as Details, so it edits only the first selected
        // set and does nothing on a default one.
        workingSetListTableViewer.addDoubleClickListener(new IDoubleClickListener()
        {
            public void doubleClick(DoubleClickEvent event)
            {
                modifyWorkingSet();
            }
        });

        workingSetListTableViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            @Override
            public void selectionChanged(SelectionChangedEvent event)
            {
                // Every selection change re-runs the enable checks for the buttons.
                updateButtonAvailability();
            }
        });

        createModifyButtons(viewerComposite);

        applyDialogFont(composite);

        return composite;
    }

    protected void createModifyButtons(Composite composite)
    {
        Composite buttonComposite = new Composite(composite, SWT.RIGHT);
        buttonComposite.setLayout(new GridLayout(1, true));
        // The button column keeps its buttons at the top instead of centering them against the
        // table.
        buttonComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_VERTICAL));

        newButton = new Button(buttonComposite, SWT.NONE);
        // Each button fills the column width, so all five end up as wide as the widest label.
        newButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        newButton.setText(Messages.getMessage("manager.dialog.configureConnectionWorkingSet_dialog.button.new"));
        newButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                createWorkingSet();
            }
        });

        detailsButton = new Button(buttonComposite, SWT.NONE);
        detailsButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        detailsButton.setText(Messages.getMessage("manager.dialog.configureConnectionWorkingSet_dialog.button.details"));
        detailsButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                modifyWorkingSet();
            }
        });

        removeButton = new Button(buttonComposite, SWT.NONE);
        removeButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        removeButton.setText(Messages.getMessage("manager.dialog.configureConnectionWorkingSet_dialog.button.remove"));
        removeButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                removeWorkingSets();
            }
        });

        upButton = new Button(buttonComposite, SWT.NONE);
        upButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        upButton.setText(Messages.getMessage("manager.dialog.configureConnectionWorkingSet_dialog.button.up"));
        upButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                upWorkingSets();
            }
        });

        downButton = new Button(buttonComposite, SWT.NONE);
        downButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        downButton.setText(Messages.getMessage("manager.dialog.configureConnectionWorkingSet_dialog.button.down"));
        downButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                downWorkingSets();
            }
        });
    }

    @Override
    protected void afterCreate()
    {
        // This relies on the table and buttons from createDialogArea already existing, because it
        // fills the table and sets the button states on them.
        super.afterCreate();

        // get current list of working set
        List<ConnectionWorkingSet> workingSets = serverConnectionService.getConnectionWorkingSets();

        // put working set into list for display
        workingSetListTableViewer.setElements(new String[] { "" }, workingSets.toArray());

        // With nothing selected yet, only New is enabled: Details and Remove need a selection, and
        // the up/down loops have no elements to check.
        updateButtonAvailability();
    }

    private void createWorkingSet()
    {
        ConnectionWorkingSet workingSet = new ConnectionWorkingSet();

        // 1: create mode
        ConnectionWorkingSetDialog dialog = new ConnectionWorkingSetDialog(this.getShell(), 1, workingSet);
        // The new set is added to the table only on OK; on cancel, the object is dropped and the
        // table stays unchanged.
        if (dialog.open() == Dialog.OK)
        {
            // update UI
            workingSetListTableViewer.add(workingSet);
            // The new row is selected and then scrolled into view, so it stays visible when the
            // list is longer than the table.
            workingSetListTableViewer.selectElement(workingSet);

            workingSetListTableViewer.reveal(workingSet);
        }

        updateButtonAvailability();
    }

    private void modifyWorkingSet()
    {
        // With several rows selected, only the first one in the selection's order is edited.
        List<ConnectionWorkingSet> workingSetList = getSelectedWorkingSets();

        if (workingSetList.isEmpty())
        {
            return;
        }

        ConnectionWorkingSet workingSet = workingSetList.get(0);

        // Default working sets can't be edited, so this returns silently, just like an empty
        // selection.
        if (workingSet.isDefault())
        {
            return;
        }

        // 2: edit mode
        ConnectionWorkingSetDialog dialog = new ConnectionWorkingSetDialog(this.getShell(), 2, workingSet);

        // Only this row is refreshed, so a changed name shows without reloading the whole table.
        if (dialog.open() == Dialog.OK)
        {
            // update UI
            workingSetListTableViewer.refresh(workingSet);
        }

        updateButtonAvailability();
    }

    private void removeWorkingSets()
    {
        List<ConnectionWorkingSet> workingSetList = getSelectedWorkingSets();

        // Each selected non-default set is removed from the table. For example, selecting the
        // default set plus A removes only A, although the Remove button is disabled for such a
        // selection anyway.
        for (ConnectionWorkingSet workingSet : workingSetList)
        {
            if (workingSet.isDefault())
            {
                continue;
            }

            workingSetListTableViewer.remove(workingSet);
        }

        updateButtonAvailability();
    }

    private void upWorkingSets()
    {
        // True moves the selection up and false moves it down; the table viewer does the
        // reordering itself.
        workingSetListTableViewer.upAndDown(true);

        updateButtonAvailability();
    }

    private void downWorkingSets()
    {
        workingSetListTableViewer.upAndDown(false);

        updateButtonAvailability();
    }

    protected void updateButtonAvailability()
    {
        List<ConnectionWorkingSet> workingSetList = getSelectedWorkingSets();

        boolean hasDefault = false;

        for (ConnectionWorkingSet workingSet : workingSetList)
        {
            if (workingSet.isDefault())
            {
                hasDefault = true;

                break;
            }
        }

        newButton.setEnabled(true);
        // A single default set anywhere in the selection disables Details and Remove, even when
        // other rows are selected too.
        detailsButton.setEnabled(!workingSetList.isEmpty() && !hasDefault);
        removeButton.setEnabled(!workingSetList.isEmpty() && !hasDefault);

        boolean canUp = false;

        // Up is enabled when at least one selected row has an unselected row somewhere above it.
        // With rows A, B, C and A and B selected, neither has one, so Up is disabled; C lies
        // below, so Down stays enabled.
        for (Object element : workingSetList)
        {
            if (this.canUp(workingSetListTableViewer, element))
            {
                canUp = true;
                break;
            }
        }

        this.upButton.setEnabled(canUp);

        boolean canDown = false;

        for (Object element : workingSetList)
        {
            if (this.canDown(workingSetListTableViewer, element))
            {
                canDown = true;
                break;
            }
        }

        this.downButton.setEnabled(canDown);
    }

    private boolean canUp(CommonTableViewer tv, Object element)
    {
        // Skips backwards over selected rows, since those move together with the element and don't
        // count as room to move. The result is true only if an unselected row exists before it.
        Object prev = tv.prev(element);

        while (prev != null && tv.isSelect(prev))
        {
            prev = tv.prev(prev);
        }

        if (prev != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private boolean canDown(CommonTableViewer tv, Object element)
    {
        // Mirrors canUp, walking forwards: it is true only if some unselected row follows the
        // element.
        Object next = tv.next(element);

        while (next != null && tv.isSelect(next))
        {
            next = tv.next(next);
        }

        if (next != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    protected List<ConnectionWorkingSet> getSelectedWorkingSets()
    {
        List<ConnectionWorkingSet> workingSetList = new ArrayList<ConnectionWorkingSet>();

        ISelection selection = workingSetListTableViewer.getSelection();

        // A selection that isn't structured gives an empty list, which callers treat as nothing
        // selected.
        if (!(selection instanceof IStructuredSelection))
        {
            return workingSetList;
        }

        for (Object obj : ((IStructuredSelection) selection).toList())
        {
            // Every table element is cast to ConnectionWorkingSet, so the table must hold nothing
            // else.
            workingSetList.add((ConnectionWorkingSet) obj);
        }

        return workingSetList;
    }

    @Override
    protected void okPressed()
    {
        // Any Throwable from save is shown in an error dialog, and the return skips
        // super.okPressed, so the dialog stays open for another try or Cancel.
        try
        {
            save();
        }
        catch (Throwable t)
        {
            ExceptionDialog.showException(getShell(),
                    Messages.getMessage("manager.dialog.connectionWorkingSet_dialog.error.config_error"), t);

            return;
        }

        super.okPressed();
    }

    private void save() throws IOException
    {
        // working set list
        List<ConnectionWorkingSet> workingSetList = new ArrayList<ConnectionWorkingSet>();

        // The working sets the table holds now, including sets added here and without the ones
        // removed, are what gets saved.
        Object[] elements = this.workingSetListTableViewer.getElements();

        for (Object element : elements)
        {
            workingSetList.add((ConnectionWorkingSet) element);
        }

        serverConnectionService.saveConnectionWorkingSets(workingSetList);

        // update server connection's relationship

        List<ServerConnection> connectionList = serverConnectionService.getConnections();

        // A connection keeps its working set only if its id matches a set still in the table. For
        // example, a connection in set X whose row was removed gets the default set's id.
        for (ServerConnection connection : connectionList)
        {
            if (has(workingSetListTableViewer, connection))
            {
                continue;
            }

            connection.workingSetId = ConnectionWorkingSet.WORKING_SET_DEFAULT.id;
        }

        // The full connection list is saved, including connections that were not changed.
        serverConnectionService.saveConnections(connectionList);
    }

    private boolean has(CommonTableViewer tv, ServerConnection connection)
    {
        Object[] elements = tv.getElements();

        // With no elements in the table, no connection matches, so save moves every connection to
        // the default id.
        if (elements == null || elements.length == 0)
        {
            return false;
        }

        for (Object element : elements)
        {
            if (StringUtil.equals(connection.workingSetId, ((ConnectionWorkingSet) element).id))
            {
                return true;
            }
        }

        return false;
    }
}
