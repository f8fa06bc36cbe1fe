/*
 * Builds and runs the statements that manage scheduled jobs of three kinds, plus alerts, operators
 * and the agent's mail accounts. Reads go through select with a ResultSetProcessor that maps each
 * row by column position into a model object, and counts and single-column lists go through the
 * count and selectStrings helpers at the end. Writes are assembled as statement text with AdminSql
 * quoting: each build… method returns that text for the dialogs to preview, and its paired action
 * method passes the same text to update or executes. The modify builders compare the edited object
 * with the one loaded before editing and emit only what differs, so an unchanged object yields no
 * statements. A userView flag, computed per call or carried on a loaded Job, picks the
 * SYSJOB.USER_ tables over the SYSJOB ones.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.dao.IAssistDao;
import com.norrolix.manager.model.Agent;
import com.norrolix.manager.model.AgentMail;
import com.norrolix.manager.model.Alert;
import com.norrolix.manager.model.AlertHistory;
import com.norrolix.manager.model.AlertNotify;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.JobHistory;
import com.norrolix.manager.model.JobRunningStatus;
import com.norrolix.manager.model.JobSchedule;
import com.norrolix.manager.model.JobStep;
import com.norrolix.manager.model.Operator;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.preference.ManagerPreference;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Agent DAO. SP jobs, alerts and operators live in the SYSJOB schema (created by SP_INIT_JOB_SYS) and
 * are changed through its SP_ routines; DBMS_JOB jobs are SP jobs named INNER_JOB_NAME_&lt;id&gt;
 * with one step (the "what") and one schedule; DBMS_SCHEDULER jobs are read from the
 * DBA_SCHEDULER_* views and changed through the DBMS_SCHEDULER package.
 * @see com.norrolix.manager.dao.IAgentDao
 */
@Service
public class AgentDao extends ToolJdbcDao implements IAgentDao {

	/** Name prefix of the SP jobs behind DBMS_JOB jobs. */
	static final String DBMS_JOB_NAME_PREFIX = "INNER_JOB_NAME_";

	/**
	 * The order here is the order JobProcessor reads by index (1 is ID, 14 is RAFT_NAME), so
	 * adding or moving a column means changing those indexes as well.
	 */
	private static final String JOB_COLUMNS = "ID, NAME, ENABLE, USERNAME, CREATETIME, DESCRIBE, ENABLE_EMAIL, EMAIL_OPTR_NAME, EMAIL_TYPE, ENABLE_NETSEND, NETSEND_OPTR_NAME, NETSEND_TYPE, DSC_EP_SEQNO, RAFT_NAME";

	/**
	 * appendOrder treats an OrderByObject column index as 1-based into this array: index 1 sorts
	 * by NAME and index 5 by DESCRIBE; any other index falls back to the default column.
	 */
	private static final String[] JOB_ORDER_COLUMNS = { "NAME", "ENABLE", "USERNAME", "CREATETIME", "DESCRIBE" };

	/**
	 * SchedulerJobProcessor reads these by position: OWNER is column 1 and JOB_NAME column 2,
	 * which becomes both the id and the name of the Job.
	 */
	private static final String SCHEDULER_JOB_COLUMNS = "OWNER, JOB_NAME, ENABLED, JOB_TYPE, JOB_ACTION, NUMBER_OF_ARGUMENTS, START_DATE, END_DATE, REPEAT_INTERVAL, AUTO_DROP, COMMENTS, PROGRAM_NAME, SCHEDULE_NAME";

	/**
	 * The 1-based sort columns for the DBMS_SCHEDULER job list, used by appendOrder in the same
	 * way as JOB_ORDER_COLUMNS.
	 */
	private static final String[] SCHEDULER_JOB_ORDER_COLUMNS = { "JOB_NAME", "OWNER", "ENABLED", "JOB_TYPE", "START_DATE" };

	/**
	 * The 1-based sort columns for the alert list; an index outside 1..5 sorts by NAME.
	 */
	private static final String[] ALERT_ORDER_COLUMNS = { "NAME", "ENABLE", "TYPE", "ERRTYPE", "ERRCODE" };

	/**
	 * The 1-based sort columns for the operator list; an index outside 1..4 sorts by NAME.
	 */
	private static final String[] OPERATOR_ORDER_COLUMNS = { "NAME", "ENABLE", "EMAIL", "IPADDR" };

	// ---------------------------------------------------------------- environment

	/**
	 * The environment of the agent type chosen in the preferences (manager.agentTypeName).
	 */
	@Override
	public boolean isAgentEnable() {
		// Only the DBMS_SCHEDULER type is checked against the scheduler views; any other type,
		// DBMS_JOB included, is checked against SYSJOB because DBMS_JOB jobs are stored as SP
		// jobs.
		if (ManagerPreference.getAgentType() == Agent.AGENT_TYPE_DBMS_SCHEDULER) {
			return isAgentEnableDBMSScheduler();
		}
		return isAgentEnableSPAndDBMSJob();
	}

	@Override
	public boolean isAgentEnableSPAndDBMSJob() {
		// The SP agent counts as present when a SYSJOBS object exists in the SYSJOB schema.
		return existsObject("SYSJOB", "SYSJOBS");
	}

	/**
	 * The user views (SYSJOB.USER_*) let users without the agent administrator role see their own
	 * jobs.
	 */
	@Override
	public boolean isAgentEnableUserView() {
		return existsObject("SYSJOB", "USER_SYSJOBS");
	}

	@Override
	public boolean isAgentEnableDBMSScheduler() {
		// DBMS_SCHEDULER counts as present when the DBA_SCHEDULER_JOBS view exists in SYS.
		return existsObject("SYS", "DBA_SCHEDULER_JOBS");
	}

	private boolean existsObject(String schemaName, String objectName) {
		// SYSOBJECTS is joined to itself: rows of TYPE$ 'SCH' are schemas and OBJ.SCHID points at
		// one of them. Both names are bound and compared exactly, so their case must match the
		// catalog.
		String sql = "select count(*) from SYSOBJECTS OBJ, SYSOBJECTS SCH where OBJ.SCHID = SCH.ID and SCH.TYPE$ = 'SCH' and SCH.NAME = ? and OBJ.NAME = ?";
		Long count = select(sql, new Object[] { schemaName, objectName }, AdminSql.firstLong());
		// firstLong gives 0 when no row comes back; a null result from select is also taken as
		// absent.
		return count != null && count > 0;
	}

	/**
	 * Loads the mail (SMTP) accounts the agent notifies through.
	 */
	@Override
	public void fillAgent(Agent agent) {
		// Ordered by login name so the accounts come back in a stable order for the dialog and for
		// the comparison in buildAgentConfigDDL.
		String sql = "select LOGIN_NAME, LOGIN_PWD, EMAIL, SMTP_SERVER, NEED_AUTH, USER_NAME, USER_PWD from SYSJOB.SYSMAILINFO order by LOGIN_NAME";
		List<AgentMail> mails = select(sql, new ResultSetProcessor<List<AgentMail>>() {
			@Override
			public List<AgentMail> process(ResultSet rs) throws SQLException {
				List<AgentMail> list = new ArrayList<AgentMail>();
				while (rs.next()) {
					AgentMail mail = new AgentMail();
					mail.setLoginName(rs.getString(1));
					// The login name doubles as the account's display name.
					mail.setName(rs.getString(1));
					// trimToEmpty turns null columns into "", so sameMail and the quoting in
					// SP_ADD_MAIL_INFO never see a null field from a loaded account.
					mail.setLoginPwd(StringUtil.trimToEmpty(rs.getString(2)));
					mail.setEmail(StringUtil.trimToEmpty(rs.getString(3)));
					mail.setSmtpServer(StringUtil.trimToEmpty(rs.getString(4)));
					// NEED_AUTH is stored as 1 or 0; any other value reads as false.
					mail.setSmtpNeedAuth(rs.getInt(5) == 1);
					mail.setSmtpUserName(StringUtil.trimToEmpty(rs.getString(6)));
					mail.setSmtpPwd(StringUtil.trimToEmpty(rs.getString(7)));
					list.add(mail);
				}
				return list;
			}
		});
		// Replaces whatever mail list the agent held before.
		agent.setMailList(mails);
	}

	/**
	 * Initialises the environment of the agent type chosen in the preferences.
	 */
	@Override
	public void initAgent() {
		// With init true the flag is 1, for example "call SP_INIT_JOB_SYS(1)" for the SP type.
		update(buildAgentEnvDDL(ManagerPreference.getAgentType(), true));
	}

	@Override
	public void initAgentSPAndDBMSJob() {
		update(buildAgentEnvDDL(Agent.AGENT_TYPE_SP, true));
	}

	@Override
	public void initAgentDBMSScheduler() {
		update(buildAgentEnvDDL(Agent.AGENT_TYPE_DBMS_SCHEDULER, true));
	}

	/**
	 * Clears the environment of the agent type chosen in the preferences.
	 */
	@Override
	public void clearAgent() {
		// With init false the flag is 0, for example "call SP_INIT_JOB_SYS(0)" for the SP type.
		update(buildAgentEnvDDL(ManagerPreference.getAgentType(), false));
	}

	@Override
	public void clearAgentSPAndDBMSJob() {
		update(buildAgentEnvDDL(Agent.AGENT_TYPE_SP, false));
	}

	@Override
	public void clearAgentDBMSScheduler() {
		update(buildAgentEnvDDL(Agent.AGENT_TYPE_DBMS_SCHEDULER, false));
	}

	/**
	 * The statement that creates (init) or removes the environment of an agent type: SP jobs and
	 * DBMS_JOB share SP_INIT_JOB_SYS, DBMS_SCHEDULER has SP_INIT_DBMS_SCHEDULER_SYS.
	 */
	String buildAgentEnvDDL(int agentType, boolean init) {
		// Any type other than DBMS_SCHEDULER, DBMS_JOB included, maps to SP_INIT_JOB_SYS; for
		// example (AGENT_TYPE_DBMS_SCHEDULER, false) gives "call SP_INIT_DBMS_SCHEDULER_SYS(0)".
		if (agentType == Agent.AGENT_TYPE_DBMS_SCHEDULER) {
			return "call SP_INIT_DBMS_SCHEDULER_SYS(" + AdminSql.flag(init) + ")";
		}
		return "call SP_INIT_JOB_SYS(" + AdminSql.flag(init) + ")";
	}

	/**
	 * The first argument is the edited agent, the second the one loaded before editing (the
	 * dialog's order).
	 */
	@Override
	public void configAgent(Agent agent, Agent originAgent) {
		// The diff comes back as one statement per line; splitLines turns it into the list
		// executes needs, and an empty diff runs nothing.
		String ddl = buildAgentConfigDDL(agent, originAgent);
		if (StringUtil.isNotEmpty(ddl)) {
			executes(splitLines(ddl));
		}
	}

	/**
	 * Drops the mail accounts that were removed or changed and adds the new or changed ones, one
	 * statement a line.
	 */
	@Override
	public String buildAgentConfigDDL(Agent agent, Agent originAgent) {
		// Null lists are read as empty: with no original agent every new account is added, and
		// with no new list every old account is dropped.
		List<AgentMail> newMails = agent.getMailList() == null ? new ArrayList<AgentMail>() : agent.getMailList();
		List<AgentMail> oldMails = originAgent == null || originAgent.getMailList() == null ? new ArrayList<AgentMail>()
				: originAgent.getMailList();
		StringBuilder sql = new StringBuilder();
		// Drops come first so that a changed account is removed and then added back under the same
		// login name. Example: old {a, b}, new {a with a new password, c} gives drop a, drop b,
		// add a, add c.
		for (AgentMail old : oldMails) {
			AgentMail same = findMail(newMails, old.getLoginName());
			// An account is kept as is only when the same login name exists on the other side and
			// sameMail finds every other field equal.
			if (same == null || !sameMail(same, old)) {
				sql.append("call SP_DROP_MAIL_INFO(").append(AdminSql.literal(old.getLoginName())).append(");")
						.append(StringUtil.LINE_SEPARATOR);
			}
		}
		// Adds cover login names absent from the old list and accounts whose fields changed;
		// unchanged accounts produce no statement.
		for (AgentMail mail : newMails) {
			AgentMail old = findMail(oldMails, mail.getLoginName());
			if (old == null || !sameMail(mail, old)) {
				// Argument order is login name, login password, SMTP server, e-mail address, SMTP
				// user, SMTP password, then the auth flag as 1 or 0; each statement ends with ";"
				// and a line separator, which splitLines depends on.
				sql.append("call SP_ADD_MAIL_INFO(").append(AdminSql.literal(mail.getLoginName())).append(", ")
						.append(AdminSql.literal(mail.getLoginPwd())).append(", ")
						.append(AdminSql.literal(mail.getSmtpServer())).append(", ")
						.append(AdminSql.literal(mail.getEmail())).append(", ")
						.append(AdminSql.literal(mail.getSmtpUserName())).append(", ")
						.append(AdminSql.literal(mail.getSmtpPwd())).append(", ")
						.append(AdminSql.flag(mail.isSmtpNeedAuth())).append(");").append(StringUtil.LINE_SEPARATOR);
			}
		}
		return sql.toString();
	}

	/**
	 * Returns the first account with that login name, or null; when a list holds the same name
	 * twice only the first is compared.
	 */
	private static AgentMail findMail(List<AgentMail> mails, String loginName) {
		for (AgentMail mail : mails) {
			if (StringUtil.equals(mail.getLoginName(), loginName)) {
				return mail;
			}
		}
		return null;
	}

	/**
	 * Every field except the login name, which the caller has already matched through findMail.
	 */
	private static boolean sameMail(AgentMail a, AgentMail b) {
		return StringUtil.equals(a.getLoginPwd(), b.getLoginPwd()) && StringUtil.equals(a.getEmail(), b.getEmail())
				&& StringUtil.equals(a.getSmtpServer(), b.getSmtpServer()) && a.isSmtpNeedAuth() == b.isSmtpNeedAuth()
				&& StringUtil.equals(a.getSmtpUserName(), b.getSmtpUserName())
				&& StringUtil.equals(a.getSmtpPwd(), b.getSmtpPwd());
	}

	private static List<String> splitLines(String ddl) {
		List<String> sqls = new ArrayList<String>();
		// Splits on LF or CRLF and drops blank lines; the lines themselves are kept untrimmed.
		for (String line : ddl.split("\\r?\\n")) {
			if (StringUtil.isNotEmpty(line.trim())) {
				sqls.add(line);
			}
		}
		return sqls;
	}

	/**
	 * The SYSJOB table or, for a user without the agent administrator role when the user views
	 * exist, its USER_ view.
	 */
	static String jobTable(String table, boolean userView) {
		// Example: jobTable("SYSJOBS", true) gives "SYSJOB.USER_SYSJOBS", and with false
		// "SYSJOB.SYSJOBS".
		return (userView ? "SYSJOB.USER_" : "SYSJOB.") + table;
	}

	// ---------------------------------------------------------------- SP jobs

	/**
	 * Jobs of the SP agent (type 1) and of DBMS_JOB (type 3, named INNER_JOB_NAME_&lt;id&gt;);
	 * symbol is a job name when name is set, otherwise a job id; empty lists all.
	 */
	@Override
	public List<Job> getJobs(String symbol, boolean name, boolean userView) {
		// "where 1 = 1" lets every optional filter be appended as " and …" without tracking
		// whether it is the first.
		StringBuilder sql = new StringBuilder("select ").append(JOB_COLUMNS).append(" from ")
				.append(jobTable("SYSJOBS", userView)).append(" where 1 = 1");
		List<Object> params = new ArrayList<Object>();
		// Adds " and NAME = ?" or " and ID = ?" with symbol as the parameter, or nothing when
		// symbol is empty.
		appendSymbol(sql, params, symbol, name, "NAME", "ID");
		sql.append(" order by NAME");
		// The mapped jobs then get their folders attached before they are returned.
		return withFolders(select(sql.toString(), params.toArray(), new JobProcessor(userView)));
	}

	/** Files each job under the folders AssistDao keeps for its id (the table exists once folders are set). */
	private List<Job> withFolders(List<Job> jobs) {
		// Folders are read only when there are jobs and the IAssistDao reports itself enabled;
		// otherwise the jobs' folders are left as they were.
		if (!jobs.isEmpty() && DaoFactory.getDao(IAssistDao.class).enabled()) {
			// One query reads all folder rows at once, and the map is then looked up per job
			// instead of querying per job.
			Map<String, String[]> folders = select("select OBJECT_ID, FOLDERS from SYSDBA.TOOL_OBJECT_FOLDERS",
					new ArrayList<Object>(), new ResultSetProcessor<Map<String, String[]>>() {
						@Override
						public Map<String, String[]> process(ResultSet rs) throws SQLException {
							Map<String, String[]> folders = new HashMap<String, String[]>();
							while (rs.next()) {
								// The id is read as a number and written back as decimal text so
								// it matches a trimmed job id; for example a stored id " 42 "
								// matches key "42".
								folders.put(String.valueOf(rs.getLong(1)), AssistDao.decodeFolders(rs.getString(2)));
							}
							return folders;
						}
					});
			for (Job job : jobs) {
				// A job with no folder row gets null folders.
				job.setFolders(folders.get(StringUtil.trimToEmpty(job.getId())));
			}
		}
		return jobs;
	}

	@Override
	public List<Job> getJobs(String schemaName, boolean enableUserView, boolean isAgentAdministratorRole, long start,
			long count, OrderByObject orderByObject, boolean isDescend) {
		// The USER_ views are used only when they exist and the caller lacks the agent
		// administrator role; an administrator always reads the SYSJOB tables.
		boolean userView = enableUserView && !isAgentAdministratorRole;
		// A negative start is clamped to 0, and a non-positive count drops the "top" clause so
		// every row comes back. Example: start 20, count 10 gives "select top 20, 10".
		StringBuilder sql = new StringBuilder(count > 0 ? "select top " + Math.max(start, 0) + ", " + count : "select");
		sql.append(" ").append(JOB_COLUMNS).append(" from ").append(jobTable("SYSJOBS", userView)).append(" where 1 = 1");
		List<Object> params = new ArrayList<Object>();
		if (StringUtil.isNotEmpty(schemaName)) {
			sql.append(" and USERNAME = ?");
			params.add(schemaName);
		}
		// appendOrder appends the whole order by clause, with NAME as the fallback column.
		appendOrder(sql, orderByObject, JOB_ORDER_COLUMNS, "NAME");
		// The descending flag applies only when no sort column was chosen (null or NOORDER); a
		// chosen column already carries its own asc or desc from appendOrder.
		if (isDescend && (orderByObject == null || orderByObject.getOrderByType() == OrderByObject.ORDER_TYPE_NOORDER)) {
			sql.append(" desc");
		}
		return select(sql.toString(), params.toArray(), new JobProcessor(userView));
	}

	@Override
	public long getJobCount(String schemaName, boolean enableUserView, boolean isAgentAdministratorRole) {
		// Uses the same table choice and owner filter as the paged getJobs, so the count matches
		// the list it pages through.
		StringBuilder sql = new StringBuilder("select count(*) from ")
				.append(jobTable("SYSJOBS", enableUserView && !isAgentAdministratorRole)).append(" where 1 = 1");
		List<Object> params = new ArrayList<Object>();
		if (StringUtil.isNotEmpty(schemaName)) {
			sql.append(" and USERNAME = ?");
			params.add(schemaName);
		}
		return count(sql.toString(), params);
	}

	/**
	 * Maps the JOB_COLUMNS rows; the type follows the name (see DBMS_JOB_NAME_PREFIX).
	 */
	private static class JobProcessor extends ResultSetProcessor<List<Job>> {

		/**
		 * Each mapped job records which table family it came from, so isUserView later sends its
		 * steps, schedules and history to the same family.
		 */
		private final boolean userView;

		JobProcessor(boolean userView) {
			this.userView = userView;
		}

		@Override
		public List<Job> process(ResultSet rs) throws SQLException {
			List<Job> jobs = new ArrayList<Job>();
			while (rs.next()) {
				Job job = new Job();
				job.setId(rs.getString(1));
				job.setName(rs.getString(2));
				job.setEnable(rs.getInt(3) == 1);
				job.setCreatorName(rs.getString(4));
				job.setCreateDate(StringUtil.trimToEmpty(rs.getString(5)));
				job.setDesc(StringUtil.trimToEmpty(rs.getString(6)));
				job.setEnableEmail(rs.getInt(7) == 1);
				job.setEmailOptName(StringUtil.trimToEmpty(rs.getString(8)));
				job.setEmailType(rs.getInt(9));
				job.setEnableNet(rs.getInt(10) == 1);
				job.setNetOptName(StringUtil.trimToEmpty(rs.getString(11)));
				job.setNetType(rs.getInt(12));
				String seqno = rs.getString(13);
				// A null DSC_EP_SEQNO becomes -1; other values are trimmed and parsed, so text
				// that is not an int throws NumberFormatException and ends the read.
				job.setDscEpSeqno(seqno == null ? -1 : Integer.parseInt(seqno.trim()));
				job.setRaft(StringUtil.trimToEmpty(rs.getString(14)));
				// Raft counts as enabled exactly when a raft name is present.
				job.setEnableRaft(StringUtil.isNotEmpty(job.getRaft()));
				// The type is derived from the name, not read from a column.
				job.setType(jobType(job.getName()));
				job.setUserView(userView);
				jobs.add(job);
			}
			return jobs;
		}
	}

	/**
	 * Job.TYPE_DBMS_JOB for the SP jobs behind DBMS_JOB, Job.TYPE_SP_JOB otherwise.
	 */
	static int jobType(String jobName) {
		// Example: "INNER_JOB_NAME_12" gives TYPE_DBMS_JOB, while "BACKUP" or null gives
		// TYPE_SP_JOB.
		return jobName != null && jobName.startsWith(DBMS_JOB_NAME_PREFIX) ? Job.TYPE_DBMS_JOB : Job.TYPE_SP_JOB;
	}

	@Override
	public void createJob(Job job, List<JobStep> addList, List<JobStep> filterAddList, List<JobSchedule> addScheduleList,
			List<JobSchedule> filterAddScheduleList) {
		// All statements run in the order buildJobCreateDDL lists them.
		executes(buildJobCreateDDL(job, addList, filterAddList, addScheduleList, filterAddScheduleList));
	}

	/**
	 * Creates the job, then inside one configuration (SP_JOB_CONFIG_START … COMMIT) adds its
	 * DSC/raft placement, the steps of addList and the schedules of addScheduleList that are not
	 * already in the filter lists.
	 */
	@Override
	public List<String> buildJobCreateDDL(Job job, List<JobStep> addList, List<JobStep> filterAddList,
			List<JobSchedule> addScheduleList, List<JobSchedule> filterAddScheduleList) {
		List<String> sqls = new ArrayList<String>();
		// The job itself is created before the configuration is opened, since SP_JOB_CONFIG_START
		// names an existing job.
		sqls.add(buildJobDefinition("SP_CREATE_JOB", job));
		sqls.add("call SP_JOB_CONFIG_START(" + AdminSql.literal(job.getName()) + ");");
		// With no origin, placement is written only when the job has a non-default DSC instance or
		// an enabled, non-empty raft name.
		appendPlacement(sqls, job, null);
		// Steps equal (by JobStep.equals) to one already in filterAddList are skipped; a null
		// filter list skips nothing, which is how getJobDDL keeps every step.
		for (JobStep step : nullToEmpty(addList)) {
			if (!containsStep(filterAddList, step)) {
				sqls.add(buildAddStep(job, step));
			}
		}
		// Schedules are filtered against filterAddScheduleList in the same way.
		for (JobSchedule schedule : nullToEmpty(addScheduleList)) {
			if (!containsSchedule(filterAddScheduleList, schedule)) {
				sqls.add(buildAddSchedule(job, schedule));
			}
		}
		// The commit closes the configuration opened above; steps are added in list order between
		// the two.
		sqls.add("call SP_JOB_CONFIG_COMMIT(" + AdminSql.literal(job.getName()) + ");");
		return sqls;
	}

	@Override
	public void modifyJob(Job job, Job originJob, List<JobStep> addList, List<JobStep> deleteList,
			List<JobSchedule> addScheduleList, List<JobSchedule> deleteScheduleList) {
		// When nothing changed no statement runs, not even the configuration start and commit.
		List<String> sqls = buildJobModifyDDL(job, originJob, addList, deleteList, addScheduleList, deleteScheduleList);
		if (!sqls.isEmpty()) {
			executes(sqls);
		}
	}

	/**
	 * addList/addScheduleList are the steps and schedules the job is to have, deleteList and
	 * deleteScheduleList the ones it had. Steps run in list order, so when the step lists differ all
	 * old steps are dropped and the new ones added in order; schedules are dropped or added one by
	 * one. Nothing is generated when nothing changed.
	 */
	@Override
	public List<String> buildJobModifyDDL(Job job, Job originJob, List<JobStep> addList, List<JobStep> deleteList,
			List<JobSchedule> addScheduleList, List<JobSchedule> deleteScheduleList) {
		List<String> changes = new ArrayList<String>();
		// Statements are addressed by the name the job has in the database, which is the original
		// one.
		String jobName = AdminSql.literal(originJob.getName());
		// SP_ALTER_JOB is emitted only when a field compared by sameJobDefinition differs.
		if (!sameJobDefinition(job, originJob)) {
			changes.add(buildJobDefinition("SP_ALTER_JOB", job));
		}
		// Placement statements are added only for the instance or raft values that changed.
		appendPlacement(changes, job, originJob);
		List<JobStep> newSteps = nullToEmpty(addList);
		List<JobStep> oldSteps = nullToEmpty(deleteList);
		// sameSteps compares position by position, so a reorder counts as a change. Example: old
		// [A, B], new [B, A] gives drop A, drop B, add B, add A.
		if (!sameSteps(newSteps, oldSteps)) {
			for (JobStep step : oldSteps) {
				changes.add("call SP_DROP_JOB_STEP(" + jobName + ", " + AdminSql.literal(step.getName()) + ");");
			}
			for (JobStep step : newSteps) {
				changes.add(buildAddStep(job, step));
			}
		}
		// Schedules are matched by equals; an edited schedule matches neither list, so it is
		// dropped and then added again with its new values.
		for (JobSchedule schedule : nullToEmpty(deleteScheduleList)) {
			if (!containsSchedule(addScheduleList, schedule)) {
				changes.add("call SP_DROP_JOB_SCHEDULE(" + jobName + ", " + AdminSql.literal(schedule.getName()) + ");");
			}
		}
		for (JobSchedule schedule : nullToEmpty(addScheduleList)) {
			if (!containsSchedule(deleteScheduleList, schedule)) {
				changes.add(buildAddSchedule(job, schedule));
			}
		}
		List<String> sqls = new ArrayList<String>();
		// No changes means an empty list, and modifyJob then executes nothing.
		if (changes.isEmpty()) {
			return sqls;
		}
		// Only a non-empty change set is wrapped in SP_JOB_CONFIG_START and SP_JOB_CONFIG_COMMIT
		// for the job's stored name.
		sqls.add("call SP_JOB_CONFIG_START(" + jobName + ");");
		sqls.addAll(changes);
		sqls.add("call SP_JOB_CONFIG_COMMIT(" + jobName + ");");
		return sqls;
	}

	private static String buildJobDefinition(String routine, Job job) {
		// Argument order: name, enable, e-mail flag, e-mail operator, e-mail type, net send flag,
		// net send operator, net send type, description. An operator name is sent as '' when its
		// channel is off.
		return new StringBuilder("call ").append(routine).append("(").append(AdminSql.literal(job.getName())).append(", ")
				.append(AdminSql.flag(job.isEnable())).append(", ")
				.append(AdminSql.flag(job.isEnableEmail())).append(", ")
				.append(AdminSql.literal(job.isEnableEmail() ? job.getEmailOptName() : "")).append(", ")
				.append(job.getEmailType()).append(", ")
				.append(AdminSql.flag(job.isEnableNet())).append(", ")
				.append(AdminSql.literal(job.isEnableNet() ? job.getNetOptName() : "")).append(", ")
				.append(job.getNetType()).append(", ")
				.append(AdminSql.literal(job.getDesc())).append(");").toString();
	}

	private static boolean sameJobDefinition(Job job, Job origin) {
		// The name is not compared; renaming goes through renameJob. Operator names and the
		// description are compared after null becomes "", so null and "" count as equal.
		return job.isEnable() == origin.isEnable() && job.isEnableEmail() == origin.isEnableEmail()
				&& StringUtil.equals(StringUtil.trimToEmpty(job.getEmailOptName()), StringUtil.trimToEmpty(origin.getEmailOptName()))
				&& job.getEmailType() == origin.getEmailType() && job.isEnableNet() == origin.isEnableNet()
				&& StringUtil.equals(StringUtil.trimToEmpty(job.getNetOptName()), StringUtil.trimToEmpty(origin.getNetOptName()))
				&& job.getNetType() == origin.getNetType()
				&& StringUtil.equals(StringUtil.trimToEmpty(job.getDesc()), StringUtil.trimToEmpty(origin.getDesc()));
	}

	/**
	 * The DSC instance (when one is chosen) and the raft group (when enabled) the job runs on;
	 * with an origin only what changed.
	 */
	private static void appendPlacement(List<String> sqls, Job job, Job origin) {
		// When modifying, the job is addressed by its original name.
		String jobName = AdminSql.literal(origin == null ? job.getName() : origin.getName());
		// A new job gets SP_JOB_SET_EP_SEQNO only when its seqno is not the default; a modified
		// job gets it when the seqno differs from the origin's, e.g. origin 1 and job 2 gives
		// SP_JOB_SET_EP_SEQNO('J', 2).
		if (origin == null ? !job.isDscEpSeqnoDefault() : job.getDscEpSeqno() != origin.getDscEpSeqno()) {
			sqls.add("call SP_JOB_SET_EP_SEQNO(" + jobName + ", " + job.getDscEpSeqno() + ");");
		}
		// A disabled raft counts as "", so turning raft off emits SP_JOB_SET_RAFT with ''; for
		// example an origin with raft "G1" enabled and a job with raft disabled gives
		// SP_JOB_SET_RAFT('J', '').
		String raft = job.isEnableRaft() ? StringUtil.trimToEmpty(job.getRaft()) : "";
		String originRaft = origin == null || !origin.isEnableRaft() ? "" : StringUtil.trimToEmpty(origin.getRaft());
		if (!StringUtil.equals(raft, originRaft)) {
			sqls.add("call SP_JOB_SET_RAFT(" + jobName + ", " + AdminSql.literal(raft) + ");");
		}
	}

	/**
	 * SP_ADD_JOB_STEP, or SP_ADD_JOB_STEP_EX when the step carries a description.
	 */
	private static String buildAddStep(Job job, JobStep step) {
		// A non-empty description selects the _EX routine with one extra argument;
		// hasSP_ADD_JOB_STEP_EX tells whether that procedure exists on the server.
		boolean ex = StringUtil.isNotEmpty(step.getDesc());
		StringBuilder sql = new StringBuilder("call ").append(ex ? "SP_ADD_JOB_STEP_EX(" : "SP_ADD_JOB_STEP(");
		// The step is added to the job under job.getName(), and the arguments after it follow the
		// order of the getJobSteps columns.
		sql.append(AdminSql.literal(job.getName())).append(", ");
		sql.append(AdminSql.literal(step.getName())).append(", ");
		sql.append(step.getType()).append(", ");
		sql.append(AdminSql.literal(step.getCommand())).append(", ");
		sql.append(step.getSuccAction()).append(", ");
		sql.append(step.getFailAction()).append(", ");
		sql.append(step.getRetryAttempts()).append(", ");
		sql.append(step.getRetryInterval()).append(", ");
		sql.append(AdminSql.literal(step.getOutputFilePath())).append(", ");
		sql.append(AdminSql.flag(step.isAppendFlag())).append(", ");
		// Empty next-step names become NULL rather than ''; for example "" gives NULL and "S2"
		// gives 'S2'.
		sql.append(AdminSql.literalOrNull(step.getSuccNextStep())).append(", ");
		sql.append(AdminSql.literalOrNull(step.getFailNextStep()));
		if (ex) {
			sql.append(", ").append(AdminSql.literal(step.getDesc()));
		}
		return sql.append(");").toString();
	}

	private static String buildAddSchedule(Job job, JobSchedule schedule) {
		StringBuilder sql = new StringBuilder("call SP_ADD_JOB_SCHEDULE(");
		// Argument order: job name, schedule name, enable flag, type, the three frequency
		// intervals, start and end time, start and end date, description.
		sql.append(AdminSql.literal(job.getName())).append(", ");
		sql.append(AdminSql.literal(schedule.getName())).append(", ");
		sql.append(AdminSql.flag(schedule.isEnable())).append(", ");
		sql.append(schedule.getType()).append(", ");
		sql.append(schedule.getFreqenceInterval()).append(", ");
		sql.append(schedule.getFreqenceSubInterval()).append(", ");
		sql.append(schedule.getFreqenceMinuteInterval()).append(", ");
		sql.append(AdminSql.literalOrNull(schedule.getStartTime())).append(", ");
		sql.append(AdminSql.literalOrNull(schedule.getEndTime())).append(", ");
		sql.append(AdminSql.literalOrNull(schedule.getDuringStartDate())).append(", ");
		// The end date is written only when hasEndDate is set; ScheduleProcessor sets that flag
		// from whether the column was null, so a loaded schedule with no end date comes back as
		// NULL.
		sql.append(schedule.hasEndDate() ? AdminSql.literalOrNull(schedule.getDuringEndDate()) : "NULL").append(", ");
		// The description is always quoted; a null becomes ''.
		sql.append(AdminSql.literal(schedule.getDescription()));
		return sql.append(");").toString();
	}

	private static <T> List<T> nullToEmpty(List<T> list) {
		// A null list becomes a fresh empty list; a non-null list is returned as it is.
		return list == null ? new ArrayList<T>() : list;
	}

	private static boolean containsStep(List<JobStep> steps, JobStep step) {
		for (JobStep s : nullToEmpty(steps)) {
			// Membership relies on JobStep.equals.
			if (s.equals(step)) {
				return true;
			}
		}
		return false;
	}

	private static boolean sameSteps(List<JobStep> a, List<JobStep> b) {
		// Equal only when both lists have the same length and equal steps at every position.
		if (a.size() != b.size()) {
			return false;
		}
		for (int i = 0; i < a.size(); i++) {
			if (!a.get(i).equals(b.get(i))) {
				return false;
			}
		}
		return true;
	}

	private static boolean containsSchedule(List<JobSchedule> schedules, JobSchedule schedule) {
		for (JobSchedule s : nullToEmpty(schedules)) {
			// Membership relies on JobSchedule.equals.
			if (s.equals(schedule)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void dropJob(Job job) {
		update(buildJobDropDDL(job));
	}

	@Override
	public String buildJobDropDDL(Job job) {
		// Example: job "J1" gives "call SP_DROP_JOB('J1');".
		return "call SP_DROP_JOB(" + AdminSql.literal(job.getName()) + ");";
	}

	/**
	 * The statements that create the job as it is now, steps and schedules included.
	 */
	@Override
	public String getJobDDL(Job job) {
		// The job's current steps and schedules are passed as the add lists with null filters, so
		// every one is kept and the result is the same statement sequence a create would run.
		List<String> sqls = buildJobCreateDDL(job, getJobSteps(job), null, getJobSchedules(job), null);
		return joinLines(sqls);
	}

	private static String joinLines(List<String> sqls) {
		// One statement per line, each followed by a line separator.
		StringBuilder ddl = new StringBuilder();
		for (String sql : sqls) {
			ddl.append(sql).append(StringUtil.LINE_SEPARATOR);
		}
		return ddl.toString();
	}

	/**
	 * History rows of the job (all jobs for null): the job row (empty step name) and its step rows.
	 */
	@Override
	public long getJobHistoryCount(Job job) {
		// A null job reads the SYSJOB table, since isUserView is false for null.
		StringBuilder sql = new StringBuilder("select count(*) from ").append(jobTable("SYSJOBHISTORIES2", isUserView(job)));
		List<Object> params = new ArrayList<Object>();
		// The name filter is added only when both the job and its name are present.
		if (job != null && job.getName() != null) {
			sql.append(" where NAME = ?");
			params.add(job.getName());
		}
		return count(sql.toString(), params);
	}

	/**
	 * A page (start = page size, count = page number, as the editors pass them) of history, each
	 * run's job row before its step rows.
	 */
	@Override
	public List<JobHistory> getJobHistory(Job job, long pageSize, long pageNum) {
		// selectPage gives "select top (pageNum - 1) * pageSize, pageSize"; for example size 50,
		// page 3 gives "select top 100, 50", and a non-positive size or page returns every row.
		StringBuilder sql = new StringBuilder(AdminSql.selectPage(pageSize, pageNum));
		sql.append(" EXEC_ID, NAME, STEP_NAME, START_TIME, END_TIME, ERRCODE, ERRINFO, RETRY_ATTEMPTS, NOTIFIED, DSC_EP_SEQNO, RAFT_NAME from ")
				.append(jobTable("SYSJOBHISTORIES2", isUserView(job)));
		List<Object> params = new ArrayList<Object>();
		if (job != null && job.getName() != null) {
			sql.append(" where NAME = ?");
			params.add(job.getName());
		}
		// EXEC_ID descending puts the latest run first, and within a run the null STEP_NAME row
		// sorts ahead of the step rows.
		sql.append(" order by EXEC_ID desc, STEP_NAME nulls first, START_TIME");
		return select(sql.toString(), params.toArray(), new ResultSetProcessor<List<JobHistory>>() {
			@Override
			public List<JobHistory> process(ResultSet rs) throws SQLException {
				List<JobHistory> list = new ArrayList<JobHistory>();
				while (rs.next()) {
					JobHistory history = new JobHistory();
					history.setId(rs.getString(1));
					history.setJobName(rs.getString(2));
					// The job row's null step name becomes "", which is how a caller tells it from
					// a step row.
					history.setStepName(StringUtil.trimToEmpty(rs.getString(3)));
					history.setStartTime(StringUtil.trimToEmpty(rs.getString(4)));
					history.setEndTime(StringUtil.trimToEmpty(rs.getString(5)));
					history.setErrCode(rs.getInt(6));
					history.setErrInfo(StringUtil.trimToEmpty(rs.getString(7)));
					history.setRetryAttempts(rs.getInt(8));
					history.setHasNotified(rs.getInt(9) == 1);
					history.setDscEpSeqNo(rs.getInt(10));
					history.setRaftName(StringUtil.trimToEmpty(rs.getString(11)));
					list.add(history);
				}
				return list;
			}
		});
	}

	private static boolean isUserView(Job job) {
		return job != null && job.isUserView();
	}

	/**
	 * Clears the history of the job, or of all jobs for null.
	 */
	@Override
	public void clearJobHistory(Job job) {
		// Deletes from the SYSJOB table in both cases, whatever table family the job was loaded
		// from.
		if (job == null) {
			update("delete from SYSJOB.SYSJOBHISTORIES2");
		} else {
			update("delete from SYSJOB.SYSJOBHISTORIES2 where NAME = ?", Arrays.<Object>asList(job.getName()));
		}
	}

	@Override
	public void executeJobSP(Job job) {
		update(buildExecuteJobSPDDL(job));
	}

	@Override
	public String buildExecuteJobSPDDL(Job job) {
		// Example: job "J1" gives "call SP_RUN_JOB('J1');".
		return "call SP_RUN_JOB(" + AdminSql.literal(job.getName()) + ");";
	}

	@Override
	public void stopJobSP(Job job) {
		update(buildStopJobSPDDL(job));
	}

	@Override
	public String buildStopJobSPDDL(Job job) {
		// Example: job "J1" gives "call SP_STOP_JOB('J1');".
		return "call SP_STOP_JOB(" + AdminSql.literal(job.getName()) + ");";
	}

	@Override
	public void enableJob(Job job) {
		// The name is bound as a parameter; the in-memory flag changes only after the call
		// returns.
		update("call SP_ENABLE_JOB(?, 1)", Arrays.<Object>asList(job.getName()));
		job.setEnable(true);
	}

	@Override
	public void disableJob(Job job) {
		// As enableJob, with 0 as the flag.
		update("call SP_ENABLE_JOB(?, 0)", Arrays.<Object>asList(job.getName()));
		job.setEnable(false);
	}

	@Override
	public void renameJob(Job job, String newName) {
		// The new name is stored only after the rename call returns, so later statements address
		// the job by the name it now has.
		update("call SP_RENAME_JOB(?, ?)", Arrays.<Object>asList(job.getName(), newName));
		job.setName(newName);
	}

	@Override
	public List<String> getRaftNameList() {
		// Each raft group name appears once, sorted.
		return selectStrings("select distinct RAFT_NAME from V$RAFT_INFO order by RAFT_NAME", new Object[0]);
	}

	@Override
	public boolean hasSP_ADD_JOB_STEP_EX() {
		// Looks for a procedure of that name in any schema.
		String sql = "select count(*) from SYSOBJECTS where NAME = ? and TYPE$ = 'SCHOBJ' and SUBTYPE$ = 'PROC'";
		// List.of is used for the single bound name.
		return count(sql, List.<Object>of("SP_ADD_JOB_STEP_EX")) > 0;
	}

	// ---------------------------------------------------------------- steps and schedules

	@Override
	public List<JobStep> getJobSteps(final Job job) {
		// Steps are joined to their job by id, selected by job name and ordered by SEQNO, the run
		// order that sameSteps compares.
		String sql = new StringBuilder(
				"select STEP.ID, STEP.NAME, STEP.TYPE, STEP.COMMAND, STEP.SUCC_ACTION, STEP.FAIL_ACTION, STEP.RETRY_ATTEMPTS, STEP.RETRY_INTERVAL, STEP.OUTPUT_FILE_PATH, STEP.APPEND_FLAG, STEP.SUCC_NEXT_STEP, STEP.FAIL_NEXT_STEP, STEP.DESCRIBE from ")
				.append(jobTable("SYSJOBSTEPS", isUserView(job))).append(" STEP, ").append(jobTable("SYSJOBS", isUserView(job)))
				.append(" JOB where STEP.JOBID = JOB.ID and JOB.NAME = ? order by STEP.SEQNO").toString();
		return select(sql, new Object[] { job.getName() }, new ResultSetProcessor<List<JobStep>>() {
			@Override
			public List<JobStep> process(ResultSet rs) throws SQLException {
				List<JobStep> steps = new ArrayList<JobStep>();
				while (rs.next()) {
					JobStep step = new JobStep();
					// Every mapped step points back to the job passed in.
					step.setJob(job);
					step.setId(rs.getString(1));
					step.setName(rs.getString(2));
					step.setType(rs.getInt(3));
					step.setCommand(StringUtil.trimToEmpty(rs.getString(4)));
					step.setSuccAction(rs.getInt(5));
					step.setFailAction(rs.getInt(6));
					step.setRetryAttempts(rs.getInt(7));
					step.setRetryInterval(rs.getInt(8));
					step.setOutputFilePath(StringUtil.trimToEmpty(rs.getString(9)));
					step.setAppendFlag(rs.getInt(10) == 1);
					// Null next-step names become "", which buildAddStep writes back as NULL.
					step.setSuccNextStep(StringUtil.trimToEmpty(rs.getString(11)));
					step.setFailNextStep(StringUtil.trimToEmpty(rs.getString(12)));
					step.setDesc(StringUtil.trimToEmpty(rs.getString(13)));
					steps.add(step);
				}
				return steps;
			}
		});
	}

	/**
	 * Counts steps of the jobs of schemaName (the creator; all for empty) whose command contains
	 * program, that retry (retryEnable) and whose job mails (emailEnable).
	 */
	@Override
	public long getJobStepCount(String schemaName, boolean enableUserView, boolean isAgentAdministratorRole, String program,
			boolean retryEnable, boolean emailEnable) {
		// Same table family rule as the job list: the USER_ views only when enabled and the caller
		// is not an administrator.
		boolean userView = enableUserView && !isAgentAdministratorRole;
		StringBuilder sql = new StringBuilder("select count(*) from ").append(jobTable("SYSJOBSTEPS", userView))
				.append(" STEP, ").append(jobTable("SYSJOBS", userView)).append(" JOB where STEP.JOBID = JOB.ID");
		List<Object> params = new ArrayList<Object>();
		// The job-level retry filter is off here; retries are checked on the counted step itself
		// below.
		appendJobFilters(sql, params, schemaName, false, emailEnable, userView);
		if (retryEnable) {
			// Only steps with at least one retry attempt are counted when retryEnable is set.
			sql.append(" and STEP.RETRY_ATTEMPTS > 0");
		}
		if (StringUtil.isNotEmpty(program)) {
			sql.append(" and STEP.COMMAND like ?");
			// The program text is wrapped in % so it matches anywhere in the command; % or _
			// inside it act as LIKE wildcards. Parameters are added in the order of their
			// placeholders.
			params.add("%" + program + "%");
		}
		return count(sql.toString(), params);
	}

	private static void appendJobFilters(StringBuilder sql, List<Object> params, String schemaName, boolean retryEnable,
			boolean emailEnable, boolean userView) {
		// The caller's SQL must alias the job table as JOB, since each filter refers to it.
		if (StringUtil.isNotEmpty(schemaName)) {
			sql.append(" and JOB.USERNAME = ?");
			params.add(schemaName);
		}
		if (retryEnable) {
			// A job passes when any of its steps (alias RS) has retry attempts, checked through a
			// correlated exists on the same table family.
			sql.append(" and exists (select 1 from ").append(jobTable("SYSJOBSTEPS", userView)).append(" RS where RS.JOBID = JOB.ID and RS.RETRY_ATTEMPTS > 0)");
		}
		if (emailEnable) {
			sql.append(" and JOB.ENABLE_EMAIL = 1");
		}
	}

	/**
	 * The SCHE alias is required by these columns, and ScheduleProcessor reads them by position 1
	 * to 12.
	 */
	private static final String SCHEDULE_COLUMNS = "SCHE.ID, SCHE.NAME, SCHE.ENABLE, SCHE.TYPE, SCHE.FREQ_INTERVAL, SCHE.FREQ_SUB_INTERVAL, SCHE.FREQ_MINUTE_INTERVAL, SCHE.START_TIME, SCHE.END_TIME, SCHE.DURING_START_DATE, SCHE.DURING_END_DATE, SCHE.DESCRIBE";

	@Override
	public List<JobSchedule> getJobSchedules(Job job) {
		String sql = new StringBuilder("select ").append(SCHEDULE_COLUMNS).append(" from ")
				.append(jobTable("SYSJOBSCHEDULES", isUserView(job))).append(" SCHE, ").append(jobTable("SYSJOBS", isUserView(job)))
				.append(" JOB where SCHE.JOBID = JOB.ID and JOB.NAME = ? order by SCHE.NAME").toString();
		// Each loaded schedule is linked to the job passed in.
		return select(sql, new Object[] { job.getName() }, new ScheduleProcessor(job));
	}

	@Override
	public List<JobSchedule> getJobSchedules(String schemaName, boolean enableUserView, boolean isAgentAdministratorRole,
			String schedule, boolean retryEnable, boolean emailEnable, long start, long count) {
		boolean userView = enableUserView && !isAgentAdministratorRole;
		// Same paging as getJobs: start clamped to 0, and a non-positive count returns every row.
		StringBuilder sql = new StringBuilder(count > 0 ? "select top " + Math.max(start, 0) + ", " + count : "select");
		sql.append(" ").append(SCHEDULE_COLUMNS).append(" from ").append(jobTable("SYSJOBSCHEDULES", userView)).append(" SCHE, ")
				.append(jobTable("SYSJOBS", userView)).append(" JOB where SCHE.JOBID = JOB.ID");
		List<Object> params = new ArrayList<Object>();
		appendScheduleFilters(sql, params, schemaName, schedule, retryEnable, emailEnable, userView);
		sql.append(" order by JOB.NAME, SCHE.NAME");
		// Schedules across many jobs carry no job reference.
		return select(sql.toString(), params.toArray(), new ScheduleProcessor(null));
	}

	@Override
	public long getJobScheduleCount(String schemaName, boolean enableUserView, boolean isAgentAdministratorRole,
			String schedule, boolean retryEnable, boolean emailEnable) {
		boolean userView = enableUserView && !isAgentAdministratorRole;
		StringBuilder sql = new StringBuilder("select count(*) from ").append(jobTable("SYSJOBSCHEDULES", userView))
				.append(" SCHE, ").append(jobTable("SYSJOBS", userView)).append(" JOB where SCHE.JOBID = JOB.ID");
		List<Object> params = new ArrayList<Object>();
		appendScheduleFilters(sql, params, schemaName, schedule, retryEnable, emailEnable, userView);
		return count(sql.toString(), params);
	}

	private static void appendScheduleFilters(StringBuilder sql, List<Object> params, String schemaName, String schedule,
			boolean retryEnable, boolean emailEnable, boolean userView) {
		// Job filters come first, so the parameter order matches the placeholders: owner, then the
		// schedule name pattern.
		appendJobFilters(sql, params, schemaName, retryEnable, emailEnable, userView);
		if (StringUtil.isNotEmpty(schedule)) {
			sql.append(" and SCHE.NAME like ?");
			// The schedule name is matched as a substring with LIKE.
			params.add("%" + schedule + "%");
		}
	}

	private static class ScheduleProcessor extends ResultSetProcessor<List<JobSchedule>> {

		/**
		 * Null when the schedules span several jobs.
		 */
		private final Job job;

		ScheduleProcessor(Job job) {
			this.job = job;
		}

		@Override
		public List<JobSchedule> process(ResultSet rs) throws SQLException {
			List<JobSchedule> schedules = new ArrayList<JobSchedule>();
			while (rs.next()) {
				JobSchedule schedule = new JobSchedule();
				schedule.setJob(job);
				schedule.setId(rs.getString(1));
				schedule.setName(rs.getString(2));
				schedule.setEnable(rs.getInt(3) == 1);
				schedule.setType(rs.getInt(4));
				schedule.setFreqenceInterval(rs.getInt(5));
				schedule.setFreqenceSubInterval(rs.getInt(6));
				schedule.setFreqenceMinuteInterval(rs.getInt(7));
				schedule.setStartTime(StringUtil.trimToEmpty(rs.getString(8)));
				schedule.setEndTime(StringUtil.trimToEmpty(rs.getString(9)));
				schedule.setDuringStartDate(StringUtil.trimToEmpty(rs.getString(10)));
				String endDate = rs.getString(11);
				// The end-date flag follows whether the column was null; the date itself is stored
				// as "" in that case.
				schedule.setHasEndData(endDate != null);
				schedule.setDuringEndDate(StringUtil.trimToEmpty(endDate));
				schedule.setDescription(StringUtil.trimToEmpty(rs.getString(12)));
				schedules.add(schedule);
			}
			return schedules;
		}
	}

	// ---------------------------------------------------------------- running status

	@Override
	public long getJobRunningStatusCount(Job job) {
		// Counts from SYSJOBS, the table that drives the left join in the status list.
		StringBuilder sql = new StringBuilder("select count(*) from SYSJOB.SYSJOBS JOB where 1 = 1");
		List<Object> params = new ArrayList<Object>();
		if (job != null && job.getName() != null) {
			sql.append(" and JOB.NAME = ?");
			params.add(job.getName());
		}
		return count(sql.toString(), params);
	}

	/**
	 * A page of the running status of the SP/DBMS_JOB jobs (one job, or all for null): idle jobs
	 * have no row in SYSJOB.SYSJOBSTATUS.
	 */
	@Override
	public List<JobRunningStatus> getJobRunningStatusList(Job job, long pageSize, long pageNum) {
		StringBuilder sql = new StringBuilder(AdminSql.selectPage(pageSize, pageNum));
		sql.append(" JOB.ID, JOB.NAME, JOB.ENABLE, ST.STATUS, ST.LAST_EXEC_RESULT, ST.LAST_EXEC_TIME, ST.THIS_EXEC_TIME, ST.NEXT_EXEC_TIME, ST.TOTAL_TIME, ST.ELAPSED_TIME, ST.SESSID, JOB.DSC_EP_SEQNO")
				.append(" from SYSJOB.SYSJOBS JOB left join SYSJOB.SYSJOBSTATUS ST on ST.JOBID = JOB.ID where 1 = 1");
		List<Object> params = new ArrayList<Object>();
		if (job != null && job.getName() != null) {
			sql.append(" and JOB.NAME = ?");
			params.add(job.getName());
		}
		sql.append(" order by JOB.NAME");
		return select(sql.toString(), params.toArray(), new ResultSetProcessor<List<JobRunningStatus>>() {
			@Override
			public List<JobRunningStatus> process(ResultSet rs) throws SQLException {
				List<JobRunningStatus> list = new ArrayList<JobRunningStatus>();
				while (rs.next()) {
					JobRunningStatus status = new JobRunningStatus();
					status.setId(rs.getString(1));
					status.setJobName(rs.getString(2));
					status.setEnable(rs.getInt(3) == 1);
					// STATUS 1 means running; any other value, including a missing row (read as
					// 0), means idle.
					status.setStatus(rs.getInt(4) == 1 ? JobRunningStatus.RUNNING_STATUS_RUNNING : JobRunningStatus.RUNNING_STATUS_IDLE);
					status.setLastExecResult(rs.getInt(5) == 1);
					status.setLastExecTime(StringUtil.trimToEmpty(rs.getString(6)));
					status.setThisExecTime(StringUtil.trimToEmpty(rs.getString(7)));
					status.setNextExecTime(StringUtil.trimToEmpty(rs.getString(8)));
					status.setTotalTime(rs.getDouble(9));
					status.setElapsedTime(rs.getDouble(10));
					status.setSessionId(rs.getLong(11));
					status.setInstance(rs.getInt(12));
					list.add(status);
				}
				return list;
			}
		});
	}

	@Override
	public long getJobRunningStatusCountDBMSScheduler(Job job) {
		// Counts from DBA_SCHEDULER_JOBS, the table that drives the left join in the scheduler
		// status list.
		StringBuilder sql = new StringBuilder("select count(*) from DBA_SCHEDULER_JOBS J where 1 = 1");
		List<Object> params = new ArrayList<Object>();
		if (job != null && job.getName() != null) {
			sql.append(" and J.JOB_NAME = ?");
			params.add(job.getName());
		}
		return count(sql.toString(), params);
	}

	@Override
	public List<JobRunningStatus> getJobRunningStatusListDBMSScheduler(Job job, long pageSize, long pageNum) {
		StringBuilder sql = new StringBuilder(AdminSql.selectPage(pageSize, pageNum));
		sql.append(" J.JOB_NAME, J.ENABLED, R.SESSION_ID, J.LAST_START_DATE, R.ELAPSED_TIME, J.NEXT_RUN_DATE, J.LAST_RUN_DURATION")
				.append(" from DBA_SCHEDULER_JOBS J left join DBA_SCHEDULER_RUNNING_JOBS R on R.OWNER = J.OWNER and R.JOB_NAME = J.JOB_NAME where 1 = 1");
		List<Object> params = new ArrayList<Object>();
		if (job != null && job.getName() != null) {
			sql.append(" and J.JOB_NAME = ?");
			params.add(job.getName());
		}
		sql.append(" order by J.JOB_NAME");
		return select(sql.toString(), params.toArray(), new ResultSetProcessor<List<JobRunningStatus>>() {
			@Override
			public List<JobRunningStatus> process(ResultSet rs) throws SQLException {
				List<JobRunningStatus> list = new ArrayList<JobRunningStatus>();
				while (rs.next()) {
					JobRunningStatus status = new JobRunningStatus();
					status.setId(rs.getString(1));
					// A scheduler job has no numeric id, so its name is used for both fields.
					status.setJobName(rs.getString(1));
					// ENABLED is text; it counts as true only for "TRUE", ignoring case.
					status.setEnable(StringUtil.equalsIgnoreCase("TRUE", rs.getString(2)));
					String session = rs.getString(3);
					// Running exactly when a session row was joined.
					status.setStatus(session == null ? JobRunningStatus.RUNNING_STATUS_IDLE : JobRunningStatus.RUNNING_STATUS_RUNNING);
					status.setSessionId(session == null ? 0L : rs.getLong(3));
					// The last start date serves as this run's time only while the job runs, and
					// always serves as the last run's time.
					status.setThisExecTime(session == null ? "" : StringUtil.trimToEmpty(rs.getString(4)));
					status.setLastExecTime(StringUtil.trimToEmpty(rs.getString(4)));
					status.setElapsedTime(rs.getDouble(5));
					status.setNextExecTime(StringUtil.trimToEmpty(rs.getString(6)));
					status.setTotalTime(rs.getDouble(7));
					list.add(status);
				}
				return list;
			}
		});
	}

	// ---------------------------------------------------------------- alerts

	private static final String ALERT_COLUMNS = "ID, NAME, ENABLE, TYPE, ERRTYPE, ERRCODE, DELAYTIME, ADDTEXT";

	@Override
	public List<Alert> getAlerts(String symbol, boolean name) {
		// Reads SYSJOB.SYSALERTS directly, without the user view.
		StringBuilder sql = new StringBuilder("select ").append(ALERT_COLUMNS).append(" from SYSJOB.SYSALERTS where 1 = 1");
		List<Object> params = new ArrayList<Object>();
		// symbol is matched exactly against NAME or ID depending on name.
		appendSymbol(sql, params, symbol, name, "NAME", "ID");
		sql.append(" order by NAME");
		return select(sql.toString(), params.toArray(), new AlertProcessor());
	}

	@Override
	public List<Alert> getAlerts(String schemaName, boolean enableUserView, boolean isAgentAdministratorRole, long start,
			long count, OrderByObject orderByObject) {
		StringBuilder sql = new StringBuilder(count > 0 ? "select top " + Math.max(start, 0) + ", " + count : "select");
		sql.append(" ").append(ALERT_COLUMNS).append(" from ")
				.append(jobTable("SYSALERTS", enableUserView && !isAgentAdministratorRole));
		// Sorts by the chosen column from ALERT_ORDER_COLUMNS, or by NAME.
		appendOrder(sql, orderByObject, ALERT_ORDER_COLUMNS, "NAME");
		return select(sql.toString(), new Object[0], new AlertProcessor());
	}

	@Override
	public long getAlertCount(String schemaName, boolean enableUserView, boolean isAgentAdministratorRole) {
		// Uses the same table choice as the paged alert list.
		return count("select count(*) from " + jobTable("SYSALERTS", enableUserView && !isAgentAdministratorRole),
				new ArrayList<Object>());
	}

	private static class AlertProcessor extends ResultSetProcessor<List<Alert>> {
		@Override
		public List<Alert> process(ResultSet rs) throws SQLException {
			List<Alert> alerts = new ArrayList<Alert>();
			while (rs.next()) {
				Alert alert = new Alert();
				alert.setId(rs.getString(1));
				alert.setName(rs.getString(2));
				alert.setEnable(rs.getInt(3) == 1);
				alert.setType(rs.getInt(4));
				alert.setErrType(rs.getInt(5));
				alert.setErrCode(rs.getInt(6));
				alert.setDelayTime(rs.getInt(7));
				alert.setAddText(StringUtil.trimToEmpty(rs.getString(8)));
				alerts.add(alert);
			}
			return alerts;
		}
	}

	@Override
	public void createAlert(Alert alert, List<AlertNotify> addNotifyList) {
		executes(buildAlertCreateDDL(alert, addNotifyList));
	}

	@Override
	public List<String> buildAlertCreateDDL(Alert alert, List<AlertNotify> addNotifyList) {
		List<String> sqls = new ArrayList<String>();
		// The alert is created first and each notification is attached after it; no configuration
		// block wraps them.
		sqls.add(buildAlertDefinition("SP_CREATE_ALERT", alert));
		for (AlertNotify notify : nullToEmpty(addNotifyList)) {
			sqls.add(buildAddNotify(alert, notify));
		}
		return sqls;
	}

	/**
	 * The dialog passes the edited alert first, then the loaded one, the notifications the alert
	 * is to have, then those it had.
	 */
	@Override
	public void modifyAlert(Alert alert, Alert originAlert, List<AlertNotify> addNotifyList,
			List<AlertNotify> deleteNotifyList) {
		List<String> sqls = buildAlertModifyDDL(alert, originAlert, addNotifyList, deleteNotifyList);
		if (!sqls.isEmpty()) {
			executes(sqls);
		}
	}

	/**
	 * Like modifyAlert, the dialog passes the edited alert first, then the loaded one.
	 */
	@Override
	public List<String> buildAlertModifyDDL(Alert alert, Alert originAlert, List<AlertNotify> addNotifyList,
			List<AlertNotify> deleteNotifyList) {
		List<String> sqls = new ArrayList<String>();
		// SP_ALTER_ALERT is emitted when any field besides the name differs; the added text is
		// compared with null read as "".
		if (alert.isEnable() != originAlert.isEnable() || alert.getType() != originAlert.getType()
				|| alert.getErrType() != originAlert.getErrType() || alert.getErrCode() != originAlert.getErrCode()
				|| alert.getDelayTime() != originAlert.getDelayTime()
				|| !StringUtil.equals(StringUtil.trimToEmpty(alert.getAddText()), StringUtil.trimToEmpty(originAlert.getAddText()))) {
			sqls.add(buildAlertDefinition("SP_ALTER_ALERT", alert));
		}
		// Notifications are matched by operator name. One is dropped when its operator is gone
		// from the new list or its flags changed. Example: old {OP1 e-mail only}, new {OP1 e-mail
		// and net send} gives drop OP1, then add OP1 with flags 1, 1.
		for (AlertNotify old : nullToEmpty(deleteNotifyList)) {
			AlertNotify now = findNotify(addNotifyList, old.getOptName());
			if (now == null || !sameNotify(now, old)) {
				// Drops and adds address the alert by its loaded name.
				sqls.add(buildDropNotify(originAlert, old));
			}
		}
		// Adds cover new operators and those whose flags changed; unchanged ones produce nothing.
		for (AlertNotify notify : nullToEmpty(addNotifyList)) {
			AlertNotify old = findNotify(deleteNotifyList, notify.getOptName());
			if (old == null || !sameNotify(notify, old)) {
				sqls.add(buildAddNotify(originAlert, notify));
			}
		}
		return sqls;
	}

	private static AlertNotify findNotify(List<AlertNotify> list, String optName) {
		// Returns the first notification for that operator, or null; a null list finds nothing.
		for (AlertNotify notify : nullToEmpty(list)) {
			if (StringUtil.equals(notify.getOptName(), optName)) {
				return notify;
			}
		}
		return null;
	}

	private static boolean sameNotify(AlertNotify a, AlertNotify b) {
		// Only the two flags are compared; the caller has already matched the operator name.
		return a.isEnableEmail() == b.isEnableEmail() && a.isEnableNetSend() == b.isEnableNetSend();
	}

	private static String buildAlertDefinition(String routine, Alert alert) {
		// Argument order: name, enable flag, type, error type, error code, delay time, added text.
		return new StringBuilder("call ").append(routine).append("(").append(AdminSql.literal(alert.getName())).append(", ")
				.append(AdminSql.flag(alert.isEnable())).append(", ")
				.append(alert.getType()).append(", ")
				.append(alert.getErrType()).append(", ")
				.append(alert.getErrCode()).append(", ")
				.append(alert.getDelayTime()).append(", ")
				.append(AdminSql.literal(alert.getAddText())).append(");").toString();
	}

	private static String buildAddNotify(Alert alert, AlertNotify notify) {
		// Argument order: alert name, operator name, e-mail flag, net send flag.
		return new StringBuilder("call SP_ALERT_ADD_OPERATOR(").append(AdminSql.literal(alert.getName())).append(", ")
				.append(AdminSql.literal(notify.getOptName())).append(", ")
				.append(AdminSql.flag(notify.isEnableEmail())).append(", ")
				.append(AdminSql.flag(notify.isEnableNetSend())).append(");").toString();
	}

	private static String buildDropNotify(Alert alert, AlertNotify notify) {
		return new StringBuilder("call SP_ALERT_DROP_OPERATOR(").append(AdminSql.literal(alert.getName())).append(", ")
				.append(AdminSql.literal(notify.getOptName())).append(");").toString();
	}

	@Override
	public void dropAlert(Alert alert) {
		update(buildAlertDropDDL(alert));
	}

	@Override
	public String buildAlertDropDDL(Alert alert) {
		return "call SP_DROP_ALERT(" + AdminSql.literal(alert.getName()) + ");";
	}

	@Override
	public List<AlertNotify> getAlertNotify(Alert alert) {
		// Notifications are joined to their operator and alert by id, selected by alert name and
		// ordered by operator name.
		String sql = "select OPT.NAME, NOTI.ENABLE_EMAIL, NOTI.ENABLE_NETSEND from SYSJOB.SYSALERTNOTIFICATIONS NOTI, SYSJOB.SYSOPERATORS OPT, SYSJOB.SYSALERTS ALT"
				+ " where NOTI.OPERATORID = OPT.ID and NOTI.ALERTID = ALT.ID and ALT.NAME = ? order by OPT.NAME";
		return select(sql, new Object[] { alert.getName() }, new ResultSetProcessor<List<AlertNotify>>() {
			@Override
			public List<AlertNotify> process(ResultSet rs) throws SQLException {
				List<AlertNotify> list = new ArrayList<AlertNotify>();
				while (rs.next()) {
					// The operator name is passed through the constructor; the two flags are read
					// as 1 or 0.
					AlertNotify notify = new AlertNotify(rs.getString(1));
					notify.setEnableEmail(rs.getInt(2) == 1);
					notify.setEnableNetSend(rs.getInt(3) == 1);
					list.add(notify);
				}
				return list;
			}
		});
	}

	@Override
	public void addAlertNotify(Alert alert, AlertNotify notify) {
		update(buildAddNotify(alert, notify));
	}

	@Override
	public void dropAlertNotify(Alert alert, AlertNotify notify) {
		update(buildDropNotify(alert, notify));
	}

	private static final String ALERT_HISTORY_COLUMNS = "ID, ALERT_NAME, EVENT_TYPE, SUB_TYPE, ERRCODE, DBNAME, SCHNAME, OBJNAME, OBJTYPE, USERNAME, GRANTNAME, OPUSER, OPTIME";

	/**
	 * A page (page size, page number) of the history of the alert, or of all alerts for null.
	 */
	@Override
	public List<AlertHistory> getAlertHistory(Alert alert, long pageSize, long pageNum) {
		// Same paging as the job history, with the newest OPTIME first.
		StringBuilder sql = new StringBuilder(AdminSql.selectPage(pageSize, pageNum)).append(" ").append(ALERT_HISTORY_COLUMNS)
				.append(" from SYSJOB.SYSALERTHISTORIES");
		List<Object> params = new ArrayList<Object>();
		// A null alert reads the history of every alert.
		if (alert != null) {
			sql.append(" where ALERT_NAME = ?");
			params.add(alert.getName());
		}
		sql.append(" order by OPTIME desc");
		return select(sql.toString(), params.toArray(), new ResultSetProcessor<List<AlertHistory>>() {
			@Override
			public List<AlertHistory> process(ResultSet rs) throws SQLException {
				List<AlertHistory> list = new ArrayList<AlertHistory>();
				while (rs.next()) {
					AlertHistory history = new AlertHistory();
					history.setId(rs.getString(1));
					history.setAlertName(StringUtil.trimToEmpty(rs.getString(2)));
					history.setEventType(StringUtil.trimToEmpty(rs.getString(3)));
					history.setSubType(StringUtil.trimToEmpty(rs.getString(4)));
					history.setErrCode(StringUtil.trimToEmpty(rs.getString(5)));
					history.setDbName(StringUtil.trimToEmpty(rs.getString(6)));
					history.setSchName(StringUtil.trimToEmpty(rs.getString(7)));
					history.setObjName(StringUtil.trimToEmpty(rs.getString(8)));
					history.setObjType(StringUtil.trimToEmpty(rs.getString(9)));
					history.setUserName(StringUtil.trimToEmpty(rs.getString(10)));
					history.setGrantName(StringUtil.trimToEmpty(rs.getString(11)));
					history.setOpUser(StringUtil.trimToEmpty(rs.getString(12)));
					history.setOpTime(StringUtil.trimToEmpty(rs.getString(13)));
					list.add(history);
				}
				return list;
			}
		});
	}

	@Override
	public long getAlertHistoryCount(Alert alert) {
		if (alert == null) {
			return count("select count(*) from SYSJOB.SYSALERTHISTORIES", new ArrayList<Object>());
		}
		// List.of throws NullPointerException when the alert's name is null.
		return count("select count(*) from SYSJOB.SYSALERTHISTORIES where ALERT_NAME = ?", List.<Object>of(alert.getName()));
	}

	@Override
	public void clearAlertHistory(Alert alert) {
		if (alert == null) {
			// A null alert clears every alert's history.
			update("delete from SYSJOB.SYSALERTHISTORIES");
		} else {
			update("delete from SYSJOB.SYSALERTHISTORIES where ALERT_NAME = ?", Arrays.<Object>asList(alert.getName()));
		}
	}

	// ---------------------------------------------------------------- operators

	@Override
	public List<Operator> getOperators(String symbol, boolean name) {
		// Reads SYSJOB.SYSOPERATORS directly, matched exactly by name or id.
		StringBuilder sql = new StringBuilder("select ID, NAME, ENABLE, EMAIL, IPADDR from SYSJOB.SYSOPERATORS where 1 = 1");
		List<Object> params = new ArrayList<Object>();
		appendSymbol(sql, params, symbol, name, "NAME", "ID");
		sql.append(" order by NAME");
		return select(sql.toString(), params.toArray(), new OperatorProcessor());
	}

	@Override
	public List<Operator> getOperators(String schemaName, boolean enableUserView, boolean isAgentAdministratorRole,
			long start, long count, OrderByObject orderByObject) {
		StringBuilder sql = new StringBuilder(count > 0 ? "select top " + Math.max(start, 0) + ", " + count : "select");
		// The paged list uses the same table choice as getOperatorCount.
		sql.append(" ID, NAME, ENABLE, EMAIL, IPADDR from ").append(jobTable("SYSOPERATORS", enableUserView && !isAgentAdministratorRole));
		appendOrder(sql, orderByObject, OPERATOR_ORDER_COLUMNS, "NAME");
		return select(sql.toString(), new Object[0], new OperatorProcessor());
	}

	@Override
	public long getOperatorCount(String schemaName, boolean enableUserView, boolean isAgentAdministratorRole) {
		// Uses the same table choice as the paged operator list.
		return count("select count(*) from " + jobTable("SYSOPERATORS", enableUserView && !isAgentAdministratorRole),
				new ArrayList<Object>());
	}

	private static class OperatorProcessor extends ResultSetProcessor<List<Operator>> {
		@Override
		public List<Operator> process(ResultSet rs) throws SQLException {
			List<Operator> list = new ArrayList<Operator>();
			while (rs.next()) {
				Operator operator = new Operator();
				operator.setId(rs.getString(1));
				operator.setName(rs.getString(2));
				operator.setEnable(rs.getInt(3) == 1);
				operator.setEmail(StringUtil.trimToEmpty(rs.getString(4)));
				operator.setIpAddr(StringUtil.trimToEmpty(rs.getString(5)));
				list.add(operator);
			}
			return list;
		}
	}

	@Override
	public void createOperator(Operator operator) {
		update(buildOperatorCreateDDL(operator));
	}

	@Override
	public String buildOperatorCreateDDL(Operator operator) {
		return buildOperatorDefinition("SP_CREATE_OPERATOR", operator);
	}

	/**
	 * The dialog passes the edited operator first, then the loaded one.
	 */
	@Override
	public void modifyOperator(Operator operator, Operator originOperator) {
		String ddl = buildOperatorModifyDDL(operator, originOperator);
		if (StringUtil.isNotEmpty(ddl)) {
			update(ddl);
		}
	}

	/**
	 * Empty when nothing changed.
	 */
	@Override
	public String buildOperatorModifyDDL(Operator operator, Operator originOperator) {
		// The name is not compared; e-mail and IP address are compared with null read as "".
		if (operator.isEnable() == originOperator.isEnable()
				&& StringUtil.equals(StringUtil.trimToEmpty(operator.getEmail()), StringUtil.trimToEmpty(originOperator.getEmail()))
				&& StringUtil.equals(StringUtil.trimToEmpty(operator.getIpAddr()), StringUtil.trimToEmpty(originOperator.getIpAddr()))) {
			return "";
		}
		return buildOperatorDefinition("SP_ALTER_OPERATOR", operator);
	}

	private static String buildOperatorDefinition(String routine, Operator operator) {
		// Argument order: name, enable flag, e-mail, IP address.
		return new StringBuilder("call ").append(routine).append("(").append(AdminSql.literal(operator.getName())).append(", ")
				.append(AdminSql.flag(operator.isEnable())).append(", ")
				.append(AdminSql.literal(operator.getEmail())).append(", ")
				.append(AdminSql.literal(operator.getIpAddr())).append(");").toString();
	}

	@Override
	public void dropOperator(Operator operator) {
		update(buildOperatorDropDDL(operator));
	}

	@Override
	public String buildOperatorDropDDL(Operator operator) {
		return "call SP_DROP_OPERATOR(" + AdminSql.literal(operator.getName()) + ");";
	}

	// ---------------------------------------------------------------- DBMS_JOB

	/**
	 * Submits the job; a job submitted without an id (Job.isSubmit) gets the one the server chose.
	 */
	@Override
	public void createJobDBMSJob(Job job) {
		// Must match the submit rule in buildJobCreateDDLDBMSJob, since that decides whether the
		// server picks the id.
		boolean submit = job.isSubmit() || StringUtil.isEmpty(job.getId());
		// Lists the ids of the current user's SP jobs whose names begin with the DBMS_JOB prefix.
		String idSql = "select ID from SYSJOB.SYSJOBS where NAME like ? and USERNAME = USER";
		Object[] idParams = new Object[] { DBMS_JOB_NAME_PREFIX + "%" };
		// A snapshot taken before the submit; the id of the new job is whatever appears
		// afterwards.
		List<String> before = submit ? selectStrings(idSql, idParams) : null;
		update(buildJobCreateDDLDBMSJob(job, false));
		if (submit) {
			List<String> ids = selectStrings(idSql, idParams);
			// Example: before [1, 2], after [1, 2, 7] leaves [7] and the job gets id "7"; with
			// nothing new the id becomes null, and with several new ids the first one is taken.
			ids.removeAll(before);
			job.setId(ids.isEmpty() ? null : ids.get(0));
		}
	}

	/**
	 * DBMS_JOB.SUBMIT (the server picks the id) when Job.isSubmit, else DBMS_JOB.ISUBMIT with the
	 * job's id; a broken job is marked broken in the same block.
	 */
	@Override
	public String buildJobCreateDDLDBMSJob(Job job, boolean broken) {
		boolean submit = job.isSubmit() || StringUtil.isEmpty(job.getId());
		StringBuilder sql = new StringBuilder();
		if (submit) {
			// JOBNO is declared only for SUBMIT, which writes the number the server chose into it.
			sql.append("declare").append(StringUtil.LINE_SEPARATOR).append("\tJOBNO INT;").append(StringUtil.LINE_SEPARATOR);
		}
		sql.append("begin").append(StringUtil.LINE_SEPARATOR).append("\t");
		// A given id goes through AdminSql.number, so a non-numeric id throws
		// NumberFormatException before any SQL runs; for example " 015" becomes 15.
		String jobNo = submit ? "JOBNO" : AdminSql.number(job.getId());
		if (submit) {
			sql.append("DBMS_JOB.SUBMIT(JOBNO, ");
		} else {
			sql.append("DBMS_JOB.ISUBMIT(").append(jobNo).append(", ");
		}
		sql.append(AdminSql.literal(job.getWhat())).append(", ");
		sql.append(dbmsJobDate(job.getNextDate())).append(", ");
		// An empty or blank interval becomes NULL.
		sql.append(AdminSql.literalOrNull(StringUtil.trimToEmpty(job.getInterval()))).append(", ");
		sql.append(job.isNoParse() ? "TRUE" : "FALSE");
		// The instance argument is passed only to SUBMIT, and only when positive.
		if (submit && job.getInstance() > 0) {
			sql.append(", ").append(job.getInstance());
		}
		sql.append(");").append(StringUtil.LINE_SEPARATOR);
		// The broken mark reuses the same number, JOBNO or the literal id. Example: id "5", what
		// "P1;", no next date or interval, not broken gives "begin", "DBMS_JOB.ISUBMIT(5, 'P1;',
		// SYSDATE, NULL, FALSE);", "end;" on three lines.
		if (broken) {
			sql.append("\tDBMS_JOB.BROKEN(").append(jobNo).append(", TRUE);").append(StringUtil.LINE_SEPARATOR);
		}
		sql.append("end;");
		return sql.toString();
	}

	private static String dbmsJobDate(String date) {
		// An empty or blank date becomes SYSDATE; otherwise the trimmed text is converted with the
		// 'YYYY-MM-DD HH24:MI:SS' format.
		if (StringUtil.isEmpty(StringUtil.trimToEmpty(date))) {
			return "SYSDATE";
		}
		return "TO_DATE(" + AdminSql.literal(date.trim()) + ", 'YYYY-MM-DD HH24:MI:SS')";
	}

	@Override
	public void modifyJobDBMSJob(Job job) {
		update(buildJobModifyDDLDBMSJob(job));
	}

	@Override
	public String buildJobModifyDDLDBMSJob(Job job) {
		StringBuilder sql = new StringBuilder("begin").append(StringUtil.LINE_SEPARATOR).append("\tDBMS_JOB.CHANGE(");
		// CHANGE needs the job's number, so the id must be numeric text.
		sql.append(AdminSql.number(job.getId())).append(", ");
		sql.append(AdminSql.literal(job.getWhat())).append(", ");
		sql.append(dbmsJobDate(job.getNextDate())).append(", ");
		sql.append(AdminSql.literalOrNull(StringUtil.trimToEmpty(job.getInterval())));
		// The instance is passed only when positive.
		if (job.getInstance() > 0) {
			sql.append(", ").append(job.getInstance());
		}
		sql.append(");").append(StringUtil.LINE_SEPARATOR).append("end;");
		return sql.toString();
	}

	@Override
	public void dropJobDBMSJob(Job job) {
		update(buildJobDropDDLDBMSJob(job));
	}

	@Override
	public String buildJobDropDDLDBMSJob(Job job) {
		// Example: id "8" gives "call DBMS_JOB.REMOVE(8);".
		return "call DBMS_JOB.REMOVE(" + dbmsJobNo(job) + ");";
	}

	@Override
	public void executeJobDBMSJob(Job job) {
		update(buildExecuteJobDBMSJobDDL(job));
	}

	@Override
	public String buildExecuteJobDBMSJobDDL(Job job) {
		// Example: id "8" gives "call DBMS_JOB.RUN(8);".
		return "call DBMS_JOB.RUN(" + dbmsJobNo(job) + ");";
	}

	@Override
	public void stopJobDBMSJob(Job job) {
		update(buildStopJobDBMSJobDDL(job));
	}

	/**
	 * A DBMS_JOB job is stopped as the SP job behind it.
	 */
	@Override
	public String buildStopJobDBMSJobDDL(Job job) {
		// Example: id "12" gives "call SP_STOP_JOB('INNER_JOB_NAME_12');".
		return "call SP_STOP_JOB(" + AdminSql.literal(DBMS_JOB_NAME_PREFIX + dbmsJobNo(job)) + ");";
	}

	/**
	 * The DBMS_JOB number: the job id, or the number in its INNER_JOB_NAME_ name.
	 */
	private static String dbmsJobNo(Job job) {
		// The id wins when present. Otherwise the name is cut after the prefix's length and
		// parsed, so "INNER_JOB_NAME_8" gives "8" and a suffix that is not a number throws
		// NumberFormatException.
		if (StringUtil.isNotEmpty(job.getId())) {
			return AdminSql.number(job.getId());
		}
		return AdminSql.number(job.getName().substring(DBMS_JOB_NAME_PREFIX.length()));
	}

	/**
	 * The ISUBMIT block that recreates the job: the what is its step's command, the interval and
	 * next date come from its schedule's description ("INTERVAL:x NEXT_DATE:y").
	 */
	@Override
	public String getJobDDLDBMSJob(Job job) {
		// A fresh Job is filled, so the caller's job is left unchanged; submit false makes the
		// block use ISUBMIT with the existing number.
		Job copy = new Job();
		copy.setId(dbmsJobNo(job));
		copy.setName(job.getName());
		copy.setSubmit(false);
		List<JobStep> steps = getJobSteps(job);
		// The first step's command is the what; a job with no steps gets ''.
		copy.setWhat(steps.isEmpty() ? "" : steps.get(0).getCommand());
		List<JobSchedule> schedules = getJobSchedules(job);
		if (!schedules.isEmpty() && StringUtil.isNotEmpty(schedules.get(0).getDescription())) {
			// Splits at the space just before "NEXT_DATE:", into two parts at most. Example:
			// "INTERVAL:SYSDATE+1 NEXT_DATE:x" gives interval "SYSDATE+1" and next date "x".
			String[] parts = schedules.get(0).getDescription().split(" (?=NEXT_DATE:)", 2);
			String interval = parts[0].contains(":") ? parts[0].split(":", 2)[1] : "";
			// An interval stored as the text "NULL" becomes "", which literalOrNull writes back as
			// NULL.
			copy.setInterval(StringUtil.equals(interval, "NULL") ? "" : interval);
			copy.setNextDate(parts.length > 1 && parts[1].contains(":") ? parts[1].split(":", 2)[1] : "");
		}
		// A disabled job is recreated with the broken mark.
		return buildJobCreateDDLDBMSJob(copy, !job.isEnable());
	}

	// ---------------------------------------------------------------- DBMS_SCHEDULER

	@Override
	public List<String> getProgramNameList() {
		// Program names for the program choice of a scheduler job, sorted.
		return selectStrings("select PROGRAM_NAME from DBA_SCHEDULER_PROGRAMS order by PROGRAM_NAME", new Object[0]);
	}

	@Override
	public List<String> getScheduleNameList() {
		// Schedule names for the schedule choice of a scheduler job, sorted.
		return selectStrings("select SCHEDULE_NAME from DBA_SCHEDULER_SCHEDULES order by SCHEDULE_NAME", new Object[0]);
	}

	@Override
	public List<Job> getJobsDBMSScheduler(String symbol, boolean name) {
		StringBuilder sql = new StringBuilder("select ").append(SCHEDULER_JOB_COLUMNS).append(" from DBA_SCHEDULER_JOBS where 1 = 1");
		List<Object> params = new ArrayList<Object>();
		if (StringUtil.isNotEmpty(symbol)) {
			// With name set, symbol is matched exactly against JOB_NAME; otherwise against OWNER.
			sql.append(name ? " and JOB_NAME = ?" : " and OWNER = ?");
			params.add(symbol);
		}
		sql.append(" order by JOB_NAME");
		return withFolders(select(sql.toString(), params.toArray(), new SchedulerJobProcessor()));
	}

	@Override
	public List<Job> getJobsDBMSScheduler(String schemaName, boolean enableUserView, boolean isAgentAdministratorRole,
			long start, long count, OrderByObject orderByObject) {
		StringBuilder sql = new StringBuilder(count > 0 ? "select top " + Math.max(start, 0) + ", " + count : "select");
		// A user without the administrator role reads USER_SCHEDULER_JOBS when the user views are
		// enabled, and the owner filter then is left out.
		sql.append(" ").append(SCHEDULER_JOB_COLUMNS).append(" from ")
				.append(enableUserView && !isAgentAdministratorRole ? "USER_SCHEDULER_JOBS" : "DBA_SCHEDULER_JOBS").append(" where 1 = 1");
		List<Object> params = new ArrayList<Object>();
		if (StringUtil.isNotEmpty(schemaName) && !(enableUserView && !isAgentAdministratorRole)) {
			sql.append(" and OWNER = ?");
			params.add(schemaName);
		}
		// Sorts by the chosen column from SCHEDULER_JOB_ORDER_COLUMNS, or by JOB_NAME.
		appendOrder(sql, orderByObject, SCHEDULER_JOB_ORDER_COLUMNS, "JOB_NAME");
		return select(sql.toString(), params.toArray(), new SchedulerJobProcessor());
	}

	private static class SchedulerJobProcessor extends ResultSetProcessor<List<Job>> {
		@Override
		public List<Job> process(ResultSet rs) throws SQLException {
			List<Job> jobs = new ArrayList<Job>();
			while (rs.next()) {
				Job job = new Job();
				// The type is fixed, and the job name serves as the id.
				job.setType(Job.TYPE_DBMS_SCHEDULER);
				job.setCreatorName(rs.getString(1));
				job.setId(rs.getString(2));
				job.setName(rs.getString(2));
				job.setEnable(StringUtil.equalsIgnoreCase("TRUE", rs.getString(3)));
				job.setJobType(StringUtil.trimToEmpty(rs.getString(4)));
				job.setAction(StringUtil.trimToEmpty(rs.getString(5)));
				job.setNumberOfArguements(rs.getInt(6));
				job.setStartDate(StringUtil.trimToEmpty(rs.getString(7)));
				job.setEndDate(StringUtil.trimToEmpty(rs.getString(8)));
				job.setRepeatInterval(StringUtil.trimToEmpty(rs.getString(9)));
				job.setAutoDrop(StringUtil.equalsIgnoreCase("TRUE", rs.getString(10)));
				job.setComments(StringUtil.trimToEmpty(rs.getString(11)));
				String program = StringUtil.trimToEmpty(rs.getString(12));
				// The boolean setter records whether a named program is used, and the String
				// setter stores the name; the schedule below is handled in the same way.
				job.setProgram(StringUtil.isNotEmpty(program));
				job.setProgram(program);
				String schedule = StringUtil.trimToEmpty(rs.getString(13));
				job.setSchedule(StringUtil.isNotEmpty(schedule));
				job.setSchedule(schedule);
				jobs.add(job);
			}
			return jobs;
		}
	}

	@Override
	public void createJobDBMSSchduler(Job job) {
		update(buildJobCreateDDLDBMSScheduler(job));
	}

	/**
	 * DBMS_SCHEDULER.CREATE_JOB with a named program or an inline action, and a named schedule or
	 * inline start, repeat and end.
	 */
	@Override
	public String buildJobCreateDDLDBMSScheduler(Job job) {
		// Each named argument goes on its own line, indented under the call.
		String sep = "," + StringUtil.LINE_SEPARATOR + "\t\t";
		StringBuilder sql = new StringBuilder("begin").append(StringUtil.LINE_SEPARATOR).append("\tDBMS_SCHEDULER.CREATE_JOB(");
		sql.append(StringUtil.LINE_SEPARATOR).append("\t\tJOB_NAME => ").append(AdminSql.literal(job.getName()));
		// A named program replaces the inline job type, action and argument count.
		if (job.isProgram()) {
			sql.append(sep).append("PROGRAM_NAME => ").append(AdminSql.literal(job.getProgram()));
		} else {
			// An empty job type defaults to Job.TYPE_PLSQL_BLOCK_STR.
			sql.append(sep).append("JOB_TYPE => ").append(AdminSql.literal(StringUtil.isEmpty(job.getJobType()) ? Job.TYPE_PLSQL_BLOCK_STR : job.getJobType()));
			sql.append(sep).append("JOB_ACTION => ").append(AdminSql.literal(job.getAction()));
			sql.append(sep).append("NUMBER_OF_ARGUMENTS => ").append(job.getNumberOfArguements());
		}
		// A named schedule replaces the inline start date, repeat interval and end date.
		if (job.isSchedule()) {
			sql.append(sep).append("SCHEDULE_NAME => ").append(AdminSql.literal(job.getSchedule()));
		} else {
			sql.append(sep).append("START_DATE => ").append(timestampOrNull(job.getStartDate()));
			// An empty repeat interval becomes NULL.
			sql.append(sep).append("REPEAT_INTERVAL => ").append(AdminSql.literalOrNull(StringUtil.trimToEmpty(job.getRepeatInterval())));
			sql.append(sep).append("END_DATE => ").append(timestampOrNull(job.getEndDate()));
		}
		sql.append(sep).append("ENABLED => ").append(job.isEnable() ? "TRUE" : "FALSE");
		sql.append(sep).append("AUTO_DROP => ").append(job.isAutoDrop() ? "TRUE" : "FALSE");
		sql.append(sep).append("COMMENTS => ").append(AdminSql.literal(job.getComments()));
		sql.append(");").append(StringUtil.LINE_SEPARATOR).append("end;");
		return sql.toString();
	}

	private static String timestampOrNull(String value) {
		// An empty or blank value becomes NULL; otherwise the trimmed text is converted with the
		// 'YYYY-MM-DD HH24:MI:SS' format.
		if (StringUtil.isEmpty(StringUtil.trimToEmpty(value))) {
			return "NULL";
		}
		return "TO_TIMESTAMP(" + AdminSql.literal(value.trim()) + ", 'YYYY-MM-DD HH24:MI:SS')";
	}

	@Override
	public void dropJobDBMSScheduler(Job job) {
		update(buildJobDropDDLDBMSScheduler(job));
	}

	/**
	 * DROP_JOB with the force and defer flags the drop dialog set.
	 */
	@Override
	public String buildJobDropDDLDBMSScheduler(Job job) {
		// Example: job "J1" with force set and defer not set gives "call
		// DBMS_SCHEDULER.DROP_JOB('J1', TRUE, FALSE);".
		return "call DBMS_SCHEDULER.DROP_JOB(" + AdminSql.literal(job.getName()) + ", " + (job.isForce() ? "TRUE" : "FALSE") + ", "
				+ (job.isDefer() ? "TRUE" : "FALSE") + ");";
	}

	@Override
	public String getJobDDLDBMSScheduler(Job job) {
		// The job is reloaded by exact name so the generated block reflects what the server holds;
		// when it is not found the passed job is used.
		List<Job> jobs = getJobsDBMSScheduler(job.getName(), true);
		return buildJobCreateDDLDBMSScheduler(jobs.isEmpty() ? job : jobs.get(0));
	}

	@Override
	public long getJobHistoryCountDBMSScheduler(Job job) {
		// Counts rows of DBA_SCHEDULER_JOB_RUN_DETAILS, the view the scheduler history is read
		// from.
		StringBuilder sql = new StringBuilder("select count(*) from DBA_SCHEDULER_JOB_RUN_DETAILS");
		List<Object> params = new ArrayList<Object>();
		if (job != null && job.getName() != null) {
			sql.append(" where JOB_NAME = ?");
			params.add(job.getName());
		}
		return count(sql.toString(), params);
	}

	@Override
	public List<JobHistory> getJobHistoryDBMSScheduler(Job job, long pageSize, long pageNum) {
		StringBuilder sql = new StringBuilder(AdminSql.selectPage(pageSize, pageNum));
		// ERROR# is read as an int at position 6; the newest LOG_ID comes first.
		sql.append(" LOG_ID, JOB_NAME, OWNER, LOG_DATE, STATUS, ERROR#, ACTUAL_START_DATE, SESSION_ID, ADDITIONAL_INFO from DBA_SCHEDULER_JOB_RUN_DETAILS");
		List<Object> params = new ArrayList<Object>();
		if (job != null && job.getName() != null) {
			sql.append(" where JOB_NAME = ?");
			params.add(job.getName());
		}
		sql.append(" order by LOG_ID desc");
		return select(sql.toString(), params.toArray(), new ResultSetProcessor<List<JobHistory>>() {
			@Override
			public List<JobHistory> process(ResultSet rs) throws SQLException {
				List<JobHistory> list = new ArrayList<JobHistory>();
				while (rs.next()) {
					JobHistory history = new JobHistory();
					history.setId(rs.getString(1));
					history.setJobName(rs.getString(2));
					history.setOwner(StringUtil.trimToEmpty(rs.getString(3)));
					history.setLogDate(StringUtil.trimToEmpty(rs.getString(4)));
					history.setStatus(StringUtil.trimToEmpty(rs.getString(5)));
					history.setError(rs.getInt(6));
					history.setActualStartDate(StringUtil.trimToEmpty(rs.getString(7)));
					history.setSessionId(StringUtil.trimToEmpty(rs.getString(8)));
					history.setAdditionalInfo(StringUtil.trimToEmpty(rs.getString(9)));
					list.add(history);
				}
				return list;
			}
		});
	}

	@Override
	public void executeJobDBMSScheduler(Job job) {
		update(buildExecuteJobDBMSSchedulerDDL(job));
	}

	@Override
	public String buildExecuteJobDBMSSchedulerDDL(Job job) {
		// The job is run with FALSE as the second argument.
		return "call DBMS_SCHEDULER.RUN_JOB(" + AdminSql.literal(job.getName()) + ", FALSE);";
	}

	@Override
	public void stopJobDBMSScheduler(Job job) {
		update(buildStopJobDBMSSchedulerDDL(job));
	}

	@Override
	public String buildStopJobDBMSSchedulerDDL(Job job) {
		// The force flag set by the dialog is passed as TRUE or FALSE.
		return "call DBMS_SCHEDULER.STOP_JOB(" + AdminSql.literal(job.getName()) + ", " + (job.isForce() ? "TRUE" : "FALSE") + ");";
	}

	@Override
	public void enableJobDBMSScheduler(Job job) {
		// The name is bound as a parameter; the in-memory flag changes only after the call
		// returns.
		update("call DBMS_SCHEDULER.ENABLE(?)", Arrays.<Object>asList(job.getName()));
		job.setEnable(true);
	}

	@Override
	public void disableJobDBMSScheduler(Job job) {
		// As enableJobDBMSScheduler, through DBMS_SCHEDULER.DISABLE.
		update("call DBMS_SCHEDULER.DISABLE(?)", Arrays.<Object>asList(job.getName()));
		job.setEnable(false);
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * symbol is a name (exactly) when name is set, otherwise an id; empty adds nothing.
	 */
	private static void appendSymbol(StringBuilder sql, List<Object> params, String symbol, boolean name, String nameColumn,
			String idColumn) {
		if (StringUtil.isEmpty(symbol)) {
			return;
		}
		// Example: symbol "5" with name false adds " and ID = ?" and the parameter "5".
		sql.append(" and ").append(name ? nameColumn : idColumn).append(" = ?");
		params.add(symbol);
	}

	private static void appendOrder(StringBuilder sql, OrderByObject orderBy, String[] columns, String defaultColumn) {
		// Always appends the clause, so callers must not add their own order by.
		sql.append(" order by ");
		// Example with JOB_ORDER_COLUMNS: index 2 with ORDER_TYPE_DESC gives "order by ENABLE
		// desc"; index 0, an index past the end, or NOORDER gives the default column with no
		// direction.
		if (orderBy == null || orderBy.getOrderByType() == OrderByObject.ORDER_TYPE_NOORDER || orderBy.getColIndex() < 1
				|| orderBy.getColIndex() > columns.length) {
			sql.append(defaultColumn);
			return;
		}
		sql.append(columns[orderBy.getColIndex() - 1]).append(orderBy.getOrderByType() == OrderByObject.ORDER_TYPE_DESC ? " desc" : " asc");
	}

	private long count(String sql, List<Object> params) {
		Long count = select(sql, params.toArray(), AdminSql.firstLong());
		// A null result is reported as 0.
		return count == null ? 0L : count;
	}

	private List<String> selectStrings(String sql, Object[] params) {
		return select(sql, params, new ResultSetProcessor<List<String>>() {
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> list = new ArrayList<String>();
				while (rs.next()) {
					// Null column values are kept as null entries in the list.
					list.add(rs.getString(1));
				}
				return list;
			}
		});
	}
}
