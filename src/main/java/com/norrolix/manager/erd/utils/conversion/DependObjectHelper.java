/*
 * Converts in both directions between dependency records and diagram tree nodes. determineNodeType
 * reads a DependObject's type string, which can cover several kinds of database object, and loads
 * the object through the DAOs to pick the exact DiagramNodeType. createTreeNode then wraps that
 * type and object in a navigator node of the matching class. buildDependObjectFromNode goes the
 * other way: it turns a diagram node back into a DependObject, carrying the type string and, for
 * some kinds, the schema id or name that determineNodeType needs to find the object again. The DAO
 * instances are fetched once when the class loads and are shared by all three static methods.
 */
package com.norrolix.manager.erd.utils.conversion;

import static com.norrolix.manager.model.erd.DiagramNodeType.*;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDomainDao;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.dao.ISequenceDao;
import com.norrolix.manager.dao.ISynonymDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITriggerDao;
import com.norrolix.manager.dao.ITypeDao;
import com.norrolix.manager.dao.IUDOperatorDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.DependObject;
import com.norrolix.manager.model.Domain;
import com.norrolix.manager.model.ExternalFunction;
import com.norrolix.manager.model.ExternalTable;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.MView;
import com.norrolix.manager.model.MViewLog;
import com.norrolix.manager.model.MViewTable;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Sequence;
import com.norrolix.manager.model.Synonym;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.Type;
import com.norrolix.manager.model.UDOperator;
import com.norrolix.manager.model.View;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.manager.view.navigator.tree.node.ClassNode;
import com.norrolix.manager.view.navigator.tree.node.DomainNode;
import com.norrolix.manager.view.navigator.tree.node.ExternalFunctionNode;
import com.norrolix.manager.view.navigator.tree.node.ExternalTableNode;
import com.norrolix.manager.view.navigator.tree.node.FunctionNode;
import com.norrolix.manager.view.navigator.tree.node.IDiagramNode;
import com.norrolix.manager.view.navigator.tree.node.IndexNode;
import com.norrolix.manager.view.navigator.tree.node.MViewIndexNode;
import com.norrolix.manager.view.navigator.tree.node.MViewLogNode;
import com.norrolix.manager.view.navigator.tree.node.MViewNode;
import com.norrolix.manager.view.navigator.tree.node.MViewTableNode;
import com.norrolix.manager.view.navigator.tree.node.PackageNode;
import com.norrolix.manager.view.navigator.tree.node.ProcedureNode;
import com.norrolix.manager.view.navigator.tree.node.SequenceNode;
import com.norrolix.manager.view.navigator.tree.node.SubTableNode;
import com.norrolix.manager.view.navigator.tree.node.SynonymNode;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.manager.view.navigator.tree.node.TriggerNode;
import com.norrolix.manager.view.navigator.tree.node.TypeNode;
import com.norrolix.manager.view.navigator.tree.node.UDOperatorNode;
import com.norrolix.manager.view.navigator.tree.node.ViewNode;

import java.util.List;

/**
 * Has no instance state; every member is static, so callers use the class directly.
 */
public class DependObjectHelper
{
    /**
     * Resolved once during class initialization and reused on every call; tableDao serves both the
     * table branch and the index branch of determineNodeType.
     */
    private static final ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
    private static final IProcedureDao procedureDao = DaoFactory.getDao(IProcedureDao.class);
    private static final ISequenceDao sequenceDao = DaoFactory.getDao(ISequenceDao.class);
    private static final ITriggerDao triggerDao = DaoFactory.getDao(ITriggerDao.class);
    private static final ITypeDao typeDao = DaoFactory.getDao(ITypeDao.class);
    private static final IPackageDao packageDao = DaoFactory.getDao(IPackageDao.class);
    private static final ISynonymDao synonymDao = DaoFactory.getDao(ISynonymDao.class);
    private static final IDomainDao domainDao = DaoFactory.getDao(IDomainDao.class);
    private static final IUDOperatorDao udOperatorDao = DaoFactory.getDao(IUDOperatorDao.class);

    /**
     * Returns a pair of (node type, loaded model object), or null when the type string matches no
     * branch or the object cannot be found; for example an "INDEX" record whose index belongs to
     * an MView yields (MVIEW_INDEX, that Index).
     */
    public static Pair<DiagramNodeType, Object> determineNodeType(DependObject dependObject)
    {
        // 各种不同的对象类型，共用一个的DependObject对象，所以这里需要判断。
        DiagramNodeType type = TABLE;
        Object nodeObject = null;

        // 表，视图，物化视图共用同一个查询，所以内部需要区分
        if (StringUtil.equals("TABLE", dependObject.getType()) || StringUtil.equals("VIEW", dependObject.getType())
                || StringUtil.equals("MATERIALIZED VIEW", dependObject.getType())) // 物化视图的类型
        {
            // The loaded object's runtime class decides the node type, so "TABLE", "VIEW" and
            // "MATERIALIZED VIEW" records all resolve the same way; the instanceof chain tests
            // MView before View, and the first match wins.
            Table table = tableDao.getTableById(dependObject.getId());
            if (table == null)
            {
                return null;
            }
            if (table instanceof MView) // 物化视图
            {
                type = MVIEW;
            }
            else if (table instanceof View) // 视图
            {
                type = VIEW;
            }
            else if (table instanceof MViewLog)// 物化视图日志
            {
                type = MVIEW_LOG;
            }
            else if (table instanceof MViewTable) // 物化视图表
            {
                type = MVIEW_TABLE;
            }
            else if (table instanceof ExternalTable) // 外部表
            {
                type = EXTERNAL_TABLE;
                // An external table that is also a sub-table becomes SUB_TABLE, not
                // EXTERNAL_TABLE, so createTreeNode builds a SubTableNode for it.
                if (table.isSubTable()) // 子表
                {
                    type = SUB_TABLE;
                }
            }
            else
            // 普通表
            {
                type = TABLE;
                // Ordinary tables follow the same sub-table override.
                if (table.isSubTable()) // 子表
                {
                    type = SUB_TABLE;
                }
            }
            nodeObject = table;
        }
        else if (StringUtil.equals("INDEX", dependObject.getType()))// 索引和物化视图索引也一个使用一个对象，这里也需要区分
        {
            // 通过索引ID查询对应的索引
            List<Index> idxList = tableDao.getTableIndexs(null, false, false, null, false, false, dependObject.getId(), false,
                    false, 0, 0, false, null);
            // The query's only filter argument that is not null, false or zero is the depend
            // object's id; a null or empty result means the index was not found.
            if ((idxList == null) || (idxList.size() == 0))
            {
                return null;
            }

            // The owning table is reloaded by id because the Index alone does not say whether it
            // belongs to a materialized view; an MView owner gives MVIEW_INDEX and any other owner
            // gives INDEX.
            nodeObject = idxList.get(0);
            Table table = tableDao.getTableById(((Index) nodeObject).getTable().getId());
            if (table == null)
            {
                return null;
            }

            if (table instanceof MView) // 物化视图
            {
                type = MVIEW_INDEX;
            }
            else
            {
                type = INDEX;
            }
        }
        else if (StringUtil.equals("PROCEDURE", dependObject.getType()))
        {
            // Loads every procedure in the record's schema and scans for a matching id; the loop
            // assumes getProcedures returns a list, not null, and leaves nodeObject null when
            // nothing matches.
            List<Procedure> procList = procedureDao.getProcedures(dependObject.getSchId(), false, false, null, false, false, 0, 0,
                    false, 0, null);
            for (Procedure procedure : procList)
            {
                if (StringUtil.equals(procedure.getId(), dependObject.getId()))
                {
                    nodeObject = procedure;
                    type = PROCEDURE;
                    break;
                }
            }
        }
        else if (StringUtil.equals("FUNCTION", dependObject.getType()))
        {
            // 普通函数
            List<Procedure> procList = procedureDao.getProcedures(dependObject.getSchId(), false, false, null, false, false, 0, 0,
                    true, 0, null);
            // Same schema scan as the PROCEDURE branch, differing only in the ninth argument to
            // getProcedures; the first id match wins.
            for (Procedure procedure : procList)
            {
                if (StringUtil.equals(procedure.getId(), dependObject.getId()))
                {
                    nodeObject = procedure;
                    type = FUNCTION;
                    break;
                }
            }

            // 外部函数
            if (nodeObject == null)
            {
                // Reached only when no ordinary function matched; this search looks up external
                // functions by schema name rather than schema id, which is why
                // buildDependObjectFromNode fills in both for FUNCTION nodes.
                List<ExternalFunction> functionList = procedureDao.getExternalFunctions(dependObject.getSchName(), null);
                for (ExternalFunction externalFunction : functionList)
                {
                    if (StringUtil.equals(externalFunction.getId(), dependObject.getId()))
                    {
                        nodeObject = externalFunction;
                        type = EXTERNAL_FUNCTION;
                        break;
                    }
                }
            }
        }
        else if (StringUtil.equals("TRIGGER", dependObject.getType()))
        {
            // Searches all trigger types by id, which is the only non-empty filter, and takes the
            // first result if there is one.
            List<Trigger> trigList = triggerDao.getTriggers(null, false, false, null, false, false, null, false, false, null, false,
                    false, null, false, false, dependObject.getId(), false, false, 0, 0, Trigger.TRIG_TYPE_All, null);
            if (trigList != null && trigList.size() > 0)
            {
                nodeObject = trigList.get(0);
                type = TRIGGER;
            }
        }
        else if (StringUtil.equals("SEQUENCE", dependObject.getType()))
        {
            // The sequence, type, synonym and domain branches follow the same pattern: the id is
            // the only filter, a null or empty list leaves nodeObject null, and otherwise the
            // first element is used.
            List<Sequence> seqList = sequenceDao.getSequences(null, false, false, dependObject.getId(), false, false, 0, 0, null);
            if (seqList != null && seqList.size() > 0)
            {
                nodeObject = seqList.get(0);
                type = SEQUENCE;
            }
        }
        else if (StringUtil.equals("TYPE", dependObject.getType()))
        {
            List<Type> typeList = typeDao.getTypes(null, false, false, dependObject.getId(), false, false, 0, 0, null);
            if (typeList != null && typeList.size() > 0)
            {
                nodeObject = typeList.get(0);
                type = TYPE;
            }
        }
        else if (StringUtil.equals("PACKAGE", dependObject.getType()) || StringUtil.equals("PACKAGE_BODY", dependObject.getType()))
        {
            // Package specs and bodies both resolve to the PACKAGE node type by scanning the
            // schema's packages for the id.
            List<com.norrolix.manager.model.Package> pkgList = packageDao.getPackages(dependObject.getSchId(), false, false, null,
                    false, false, 0, 0, false, null, false);
            for (com.norrolix.manager.model.Package pkg : pkgList)
            {
                if (StringUtil.equals(pkg.getId(), dependObject.getId()))
                {
                    nodeObject = pkg;
                    type = PACKAGE;
                    break;
                }
            }
        }
        else if (StringUtil.equals("CLASS", dependObject.getType()) || StringUtil.equals("JCLASS", dependObject.getType()))
        {
            // Uses the same getPackages scan with the ninth argument set to true; the match is
            // stored unchanged, and createTreeNode later casts it to the model Class, so the DAO
            // must return Class instances under this flag.
            List<com.norrolix.manager.model.Package> pkgList = packageDao.getPackages(dependObject.getSchId(), false, false, null,
                    false, false, 0, 0, true, null, false);
            for (com.norrolix.manager.model.Package pkg : pkgList)
            {
                if (StringUtil.equals(pkg.getId(), dependObject.getId()))
                {
                    nodeObject = pkg;
                    type = CLASS;
                    break;
                }
            }
        }
        else if (StringUtil.equals("SYNONYM", dependObject.getType()))
        {
            List<Synonym> synList = synonymDao.getSynonyms(null, false, false, dependObject.getId(), false, false, 0, 0, 0, 0,
                    null);
            if (synList != null && synList.size() > 0)
            {
                nodeObject = synList.get(0);
                type = SYNONYM;
            }
        }
        else if (StringUtil.equals("DOMAIN", dependObject.getType()))
        {
            List<Domain> domainList = domainDao.getDomains(null, false, false, dependObject.getId(), false, false, 0, 0, null);
            if (domainList != null && domainList.size() > 0)
            {
                nodeObject = domainList.get(0);
                type = DOMAIN;
            }
        }
        else if (StringUtil.equals("OPERATOR", dependObject.getType()))  // 自定义运算符
        {
            // Operators are looked up by id, and the first result becomes a UD_OPERATOR node.
            List<UDOperator> udOperatorList = udOperatorDao.getUDOperatorList("", false, false, dependObject.getId(), false, false, 0, 0, 0, null);
            if (udOperatorList != null && !udOperatorList.isEmpty())
            {
                nodeObject = udOperatorList.get(0);
                type = UD_OPERATOR;
            }
        }

        // Also covers a scan that found no id match, and a type string that none of the branches
        // recognised.
        if (nodeObject == null)
        {
            return null;
        }

        return new Pair<>(type, nodeObject);
    }

    /**
     * Maps each node type to its tree node class, building each node with null as the first
     * constructor argument. The object is cast to the model class that node expects, so the pair
     * should come from determineNodeType; a type that does not fit the object throws
     * ClassCastException, and an unlisted type returns null.
     */
    public static ITreeNode createTreeNode(DiagramNodeType type, Object nodeObject)
    {
        switch (type)
        {
        case TABLE:
            return new TableNode(null, (Table) nodeObject);
        case EXTERNAL_TABLE:
            return new ExternalTableNode(null, (ExternalTable) nodeObject);
        case SUB_TABLE:
            // In determineNodeType, a sub-table object is held as a Table whether it is ordinary
            // or external, so this cast fits both.
            return new SubTableNode(null, (Table) nodeObject);
        case VIEW:
            return new ViewNode(null, (View) nodeObject);
        case MVIEW:
            return new MViewNode(null, (MView) nodeObject);
        case MVIEW_LOG:
            return new MViewLogNode(null, (MViewLog) nodeObject);
        case MVIEW_TABLE:
            return new MViewTableNode(null, (MViewTable) nodeObject);
        case INDEX:
            return new IndexNode(null, (Index) nodeObject);
        case MVIEW_INDEX:
            return new MViewIndexNode(null, (Index) nodeObject);
        case PROCEDURE:
            return new ProcedureNode(null, (Procedure) nodeObject);
        case FUNCTION:
            // determineNodeType stores FUNCTION results from a Procedure list, so this cast needs
            // the DAO's function query to return Function objects.
            return new FunctionNode(null, (Function) nodeObject);
        case EXTERNAL_FUNCTION:
            return new ExternalFunctionNode(null, (ExternalFunction) nodeObject);
        case TRIGGER:
            return new TriggerNode(null, (Trigger) nodeObject);
        case SEQUENCE:
            return new SequenceNode(null, (Sequence) nodeObject);
        case TYPE:
            return new TypeNode(null, (Type) nodeObject);
        case PACKAGE:
            return new PackageNode(null, (com.norrolix.manager.model.Package) nodeObject);
        case CLASS:
            return new ClassNode(null, (com.norrolix.manager.model.Class) nodeObject);
        case SYNONYM:
            return new SynonymNode(null, (Synonym) nodeObject);
        case DOMAIN:
            return new DomainNode(null, (Domain) nodeObject);
        case UD_OPERATOR:
            return new UDOperatorNode(null, (UDOperator) nodeObject);
        default:
            return null;
        }
    }

    /**
     * 根据当前Node构建对应的DependObject
     * @param node 节点源
     * @return 依赖节点对象
     */
    public static DependObject buildDependObjectFromNode(IDiagramNode node)
    {
        // The node must also be an ITreeNode whose node object is a DatabaseObject, because both
        // casts below depend on this.
        DependObject dependObject = new DependObject();

        ITreeNode treeNode = ((ITreeNode) node);
        DatabaseObject databaseObject = (DatabaseObject) treeNode.getNodeObject();
        dependObject.setId(databaseObject.getId());
        // Any node type with columns is sent as "TABLE", and determineNodeType recovers the exact
        // kind from the loaded object. For example, a VIEW node becomes "TABLE", getTableById
        // returns a View, and the type comes back as VIEW.
        if (node.getType().hasColumns())
        {
            dependObject.setType("TABLE");
        }
        else
        {
            switch (node.getType())
            {
            // Both index kinds are sent as "INDEX"; on the way back, the owning table decides
            // between INDEX and MVIEW_INDEX.
            case INDEX:
            case MVIEW_INDEX:
                dependObject.setType("INDEX");
                break;

            case PROCEDURE:
                // The procedure lookup scans a single schema, so without the schema id it could
                // not find the object.
                String schemaId = ((Procedure) databaseObject).getSchema().getId();
                dependObject.setSchId(schemaId);
                dependObject.setType("PROCEDURE");
                break;
            case FUNCTION:
            case EXTERNAL_FUNCTION:
                // Sets the schema id for the ordinary function scan and the schema name for the
                // external-function fallback; external function nodes are cast to Function here,
                // so their objects must be Function instances.
                schemaId = ((Function) databaseObject).getSchema().getId();
                dependObject.setSchId(schemaId);
                String schemaName = ((Function) databaseObject).getSchemaName();
                dependObject.setSchName(schemaName);
                dependObject.setType("FUNCTION");
                break;
            case TRIGGER:
                dependObject.setType("TRIGGER");
                break;
            case SEQUENCE:
                dependObject.setType("SEQUENCE");
                break;
            case TYPE:
                dependObject.setType("TYPE");
                break;
            case PACKAGE:
                dependObject.setType("PACKAGE");
                // The package lookup also scans by schema id, so it is stored alongside the type.
                schemaId = ((com.norrolix.manager.model.Package) databaseObject).getSchema().getId();
                dependObject.setSchId(schemaId);
                break;
            case CLASS:
                // determineNodeType accepts "CLASS" or "JCLASS"; here "CLASS" is always sent, and
                // the schema id limits the package scan.
                dependObject.setType("CLASS");
                schemaId = ((com.norrolix.manager.model.Class) databaseObject).getSchema().getId();
                dependObject.setSchId(schemaId);
                break;
            case SYNONYM:
                dependObject.setType("SYNONYM");
                break;
            case DOMAIN:
                dependObject.setType("DOMAIN");
                break;
            case UD_OPERATOR:
                dependObject.setType("OPERATOR");
                break;
            // Any other node type gets only its id, with no type string and no schema set.
            default:
                break;
            }
        }

        return dependObject;
    }
}
