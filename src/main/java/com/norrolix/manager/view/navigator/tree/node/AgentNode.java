/*
 * Navigator node for the agent, whose children and menu depend on two inputs: the enable flag
 * stored on its Agent and the agent type read from ManagerPreference. refresh() asks IAgentDao
 * whether the environment for the current type is enabled, writes that onto the Agent, then calls
 * the base refresh. hasChildren, doLoadChildren and the menu all read that flag, so they are only
 * as current as the last refresh. The menu lets the user switch type, initialise or clear the
 * environment, and configure, with the last three enabled by the flag.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.model.Agent;
import com.norrolix.manager.model.Alerts;
import com.norrolix.manager.model.Jobs;
import com.norrolix.manager.model.Operators;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.view.navigator.tree.action.AgentConfigAction;
import com.norrolix.manager.view.navigator.tree.action.AgentEnvAction;
import com.norrolix.manager.view.navigator.tree.action.AgentTypeAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 代理设置类型，子节点
 * 
 * 
 */
public class AgentNode extends NavigatorTreeNode {

    public AgentNode(ITreeNode parent, Agent agent) {
        super(parent, agent);
    }

    @Override
    public boolean hasChildren() {
        // Uses the same flag that doLoadChildren checks, so the expander matches what loading will
        // produce.
        return ((Agent) nodeObject).isEnable();
    }

    @Override
    public String getCollapseImage() {
        return Images.AGENT;
    }

    @Override
    public String getExpandImage() {
        return getCollapseImage();
    }

    /**
     * 加载该节点的孩子节点，按当前代理类型决定子节点
     */
    @Override
    protected void doLoadChildren() {
        // 如果没启动或不可用,不加载孩子
        if (!((Agent) nodeObject).isEnable()) {
            return;
        }

        // The type comes from preferences, not from the Agent: SP gets jobs, alerts and operators
        // nodes, each DBMS type only a jobs node, and any other value adds nothing.
        int type = ManagerPreference.getAgentType();
        if (type == Agent.AGENT_TYPE_SP) {
            addChild(new JobsNode(this, new Jobs()));
            addChild(new AlertsNode(this, new Alerts()));
            addChild(new OperatorsNode(this, new Operators()));
        } else if (type == Agent.AGENT_TYPE_DBMS_SCHEDULER) {
            addChild(new JobsNode(this, new Jobs()));
        } else if (type == Agent.AGENT_TYPE_DBMS_JOB) {
            addChild(new JobsNode(this, new Jobs()));
        }
    }

    @Override
    public void refresh() {
        IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);

        Agent agent = (Agent) nodeObject;
        int agentType = ManagerPreference.getAgentType();
        if (agentType == Agent.AGENT_TYPE_SP) {
            // 判断是否启用了job代理类型
            agent.setEnable(agentDao.isAgentEnableSPAndDBMSJob());
            // For SP the enable flag uses the same DAO check as the DBMS job type; the user-view
            // flag is read only on this branch.
            agent.setUserView(agentDao.isAgentEnableUserView());

            // Agent details are filled only when enabled, so a disabled agent keeps whatever
            // fields it already held.
            if (agent.isEnable()) {
                // 如果是初始化状态,填充相关信息
                agentDao.fillAgent(agent);

            }
        } else if (agentType == Agent.AGENT_TYPE_DBMS_SCHEDULER) {
            agent.setEnable(agentDao.isAgentEnableDBMSScheduler());
        } else if (agentType == Agent.AGENT_TYPE_DBMS_JOB) {
            agent.setEnable(agentDao.isAgentEnableSPAndDBMSJob());
        }
        // Runs after the flags are set, so the base refresh sees the updated Agent.
        super.refresh();
    }

    @Override
    public IAction[] getSingleActions() {

        int type = ManagerPreference.getAgentType();

        // One action per type, built fresh each time the menu is requested and grouped under the
        // submenu below.
        AgentTypeAction typeAction1 = new AgentTypeAction(this, Agent.AGENT_TYPE_SP);
        AgentTypeAction typeAction2 = new AgentTypeAction(this, Agent.AGENT_TYPE_DBMS_SCHEDULER);
        AgentTypeAction typeAction3 = new AgentTypeAction(this, Agent.AGENT_TYPE_DBMS_JOB);

        MenuAction typeAction = new MenuAction(Messages.getMessage("manager.view.navigator.tree.action.agent_type_action.switch_agent_type")) { //$NON-NLS-1$
            @Override
            public IAction[] getActions() {
                return new IAction[] { typeAction1, typeAction2, typeAction3 };
            }
        };

        Agent agent = (Agent) nodeObject;

        // true builds the initialise action, false the clear action; they are enabled oppositely,
        // so for a given flag only one is available, and configuration follows the clear action.
        AgentEnvAction envInitAction = new AgentEnvAction(this, true, type);
        envInitAction.setEnabled(!agent.isEnable());

        AgentEnvAction envClearAction = new AgentEnvAction(this, false, type);
        envClearAction.setEnabled(agent.isEnable());

        AgentConfigAction configAction = new AgentConfigAction(this);
        configAction.setEnabled(agent.isEnable());

        return new IAction[] { typeAction, separatorAction, envInitAction, envClearAction, separatorAction, configAction, separatorAction, refreshAction };
    }
}
