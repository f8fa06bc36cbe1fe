/*
 * Shows an execution plan in one of three stacked views: a table of plan nodes, a plan diagram,
 * and the raw plan text. init parses the plan text into a PlanTree, then builds all three views in
 * a StackLayout and shows the one given by currentIndex. show switches the top view and tells a
 * ResultTabFolder parent which index is active. currentIndex is static, so the chosen view is
 * shared by every instance and reused by the next one created. initNoExplain shows a message
 * instead, reusing the text view if one exists.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.dao.IExplainPlanDao;
import com.norrolix.tool.plan.PlanImageCanvas;
import com.norrolix.tool.plan.PlanParser;
import com.norrolix.tool.plan.PlanTree;

import java.util.Map;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 执行结果框执行计划显示Composite
 * 
 * 
 */
public class ExplainPlanTabItem extends Composite {

	private StackLayout stackLayout;
	private ExplainPlanTableViewer explainPlanTableViewer;
	private Text explainPlanTextWidget;
	private PlanImageCanvas planImageCanvas;
	private Map<String, String> nodeMap;
	/**
	 * Static, so shared by all instances: 0 selects the table, 1 the diagram, and any other value
	 * the plain text.
	 */
	private static int currentIndex = 0;//0:执行计划table,1:执行计划图，2:EXPLAIN
    private PlanTree planTree;

	/**
	 * 构造函数
	 * 
	 * @param parent
	 *            父窗口
	 * @param style
	 *            样式
	 */
	public ExplainPlanTabItem(Composite parent, int style) {
		super(parent, style);
	}
	
	public PlanTree getPlanTree(String explainPlan,boolean showErorrDialog){
	    // Parses with a new PlanParser; any parse exception yields null, with an error dialog
	    // shown only when showErorrDialog is true.
	    PlanParser planParser = new PlanParser();
        PlanTree planTree = null;
        try {
            planTree = planParser.parse(explainPlan);
            return planTree;
        } catch (Exception e) {
            if(showErorrDialog){
            SimpleMessageDialog.openError(this.getShell(),
                    Messages.getMessage("isql.editor.explain_plan_tab_item.error.can_not_show_plan"), e); //$NON-NLS-1$
            }
        }
        return null;
	}

	/**
	 * 初始化执行计划信息显示图形
	 * 
	 * @param explainPlan
	 *            执行计划信息内容
	 */
	public void init(String explainPlan) {
        init(explainPlan,true);
	}
	
	private void init(String explainPlan,boolean showErorrDialog){
	    planTree = getPlanTree(explainPlan,true);
        // After a failed parse no views are built, which callers can detect through isInitExplain.
        if (planTree != null) {
            init(explainPlan, planTree);
        }
	}

    /**
     * 初始化执行计划信息显示图形
     * 
     * @param explainPlan
     *            执行计划信息内容
     * @param planTree
     *            执行计划树
     */
    public void init(String explainPlan, PlanTree planTree) {
        IExplainPlanDao explainPlanDao = DaoFactory.getDao(IExplainPlanDao.class);
        // The DAO's node map is handed to the table viewer together with the plan tree.
        nodeMap = explainPlanDao.getNodeMap();
        stackLayout = new StackLayout();
        setLayout(stackLayout);
        explainPlanTableViewer = new ExplainPlanTableViewer(this, planTree, nodeMap);
        // When the table selection changes, a ResultTabFolder parent recomputes its action states.
        if (getParent() instanceof ResultTabFolder) {
            final ResultTabFolder parent = (ResultTabFolder) getParent();
            explainPlanTableViewer.addSelectionChangedListener(new ISelectionChangedListener(){
                public void selectionChanged(SelectionChangedEvent event) {
                    parent.resetActionStatus();
                }
            });
        }
        planImageCanvas = new PlanImageCanvas(this, planTree);
        explainPlanTextWidget = new Text(this, SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY | SWT.MULTI);
        explainPlanTextWidget.setText(explainPlan);
        // Reopens the view last chosen in any instance, because currentIndex is static.
        show(currentIndex);
        // Adds Ctrl+A (select all) and Ctrl+C (copy selection) to the read-only plan text.
        explainPlanTextWidget.addKeyListener(new KeyListener(){
            private long ctrlTs=0;
            public void keyPressed(KeyEvent e) {
                if(e.keyCode==SWT.CTRL) {
                    ctrlTs = System.currentTimeMillis();
                }
            }

            public void keyReleased(KeyEvent e) {
                if (e.keyCode == SWT.CTRL) {
                    ctrlTs = System.currentTimeMillis();
                }
                // A key counts as a Ctrl shortcut if Ctrl is the only modifier held, or if Ctrl
                // was pressed or released within 500 ms. For example, releasing Ctrl at 1000 ms
                // and then releasing "c" at 1300 ms still copies.
                if (e.stateMask == SWT.CTRL || Math.abs(System.currentTimeMillis() - ctrlTs) < 500) {
                    if (e.keyCode == 'a') {// A
                        explainPlanTextWidget.selectAll();
                    } else if (e.keyCode == 'c' && StringUtil.isNotEmpty(explainPlanTextWidget.getSelectionText())) {// C
                        // A new Clipboard is created for each copy and disposed right after its
                        // contents are set, because it holds native resources.
                        Clipboard cb = new Clipboard(Display.getCurrent());
                        TextTransfer textTransfer = TextTransfer.getInstance();
                        cb.setContents(new Object[] { explainPlanTextWidget.getSelectionText() },
                                new Transfer[] { textTransfer });
                        cb.dispose();
                    }
                }
            }
        });
    }

	/**
	 * 初始化没有执行计划信息显示图形
	 */
	public void initNoExplain() {
		initNoExplain(Messages.getMessage("isql.editor.explain_plan_tab_item.error.can_not_show_plan"));
	}

	/**
	 * 初始化没有执行计划信息显示图形
	 */
	public void initNoExplain(String mess) {
		// When the views exist, the message goes into the text view, which is brought to the
		// front; currentIndex is then reset to 0, so the next plan opens on the table.
		if (explainPlanTextWidget!=null) {			
				show(2);
				explainPlanTextWidget.setText("");
				explainPlanTextWidget.setText(mess);
				currentIndex=0;			
		}else{
			GridLayout layout = new GridLayout();
			setLayout(layout);
			Control[] children = getChildren();
			Label label = null;
			// Reuses an existing first-child Label, so repeated calls do not add more labels.
			if (children != null && children.length > 0 && children[0] instanceof Label) {
				label = (Label) children[0];
			} else {
				label = new Label(this, SWT.NONE);
			}
			label.setText(mess);
			// Lays out again so the label appears under the newly set grid layout.
			this.layout();
		}
		
	}

	/**
	 * 显示执行计划
	 * 
	 * @param index
	 *            执行计划显示Index
	 */
	public void show(int index) {
		// show needs the views built by init; before that, stackLayout and the views are null.
		currentIndex = index;
		Composite parent = this.getParent();
		// The parent is notified before the switch so that its actions match the new index.
		if (parent instanceof ResultTabFolder) {
			((ResultTabFolder) parent).updateActions(index);
		}
		if (index == 0) {
			stackLayout.topControl = explainPlanTableViewer.getTable();
		} else if (index == 1) {
			stackLayout.topControl = planImageCanvas;
		} else {
			stackLayout.topControl = explainPlanTextWidget;
		}
		layout();
	}

	/**
	 * @return 当前显示Index
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}
	/**
	 * 
	 * @return 是否有执行计划信息显示图形
	 */
	public boolean isInitExplain() {
		// True only after init has built the views; a failed parse or a call to initNoExplain
		// alone leaves it false.
		if (explainPlanTableViewer != null) {
			return true;
		}
		return false;
	}

    public PlanTree getPlanTree() {
        return planTree;
    }

    public void setPlanTree(PlanTree planTree) {
        this.planTree = planTree;
    }

    public ExplainPlanTableViewer getExplainPlanTableViewer() {
        return explainPlanTableViewer;
    }

    public void setExplainPlanTableViewer(ExplainPlanTableViewer explainPlanTableViewer) {
        this.explainPlanTableViewer = explainPlanTableViewer;
    }
	
}
