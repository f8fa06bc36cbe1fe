/*
 * Serves as the editor input for a database program object or a program file on disk, in one of
 * three modes held in actionType: create (1), modify (2) or open file (0). A non-empty
 * programFilePath takes priority over the database object for the name, save path, equality and
 * encryption answers. Without a path, these come from the DatabaseObject and the subclass hooks:
 * type name, schema, image, default DDL, new-editor index and the encryption checks. equals
 * compares file paths when either side has one; otherwise it compares object type, then the
 * new-editor index or the full name.
 */
package com.norrolix.manager.editor.database_object.program;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.IProgramDao;
import com.norrolix.manager.editor.BaseEditorInput;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import plsql.DBObjectType;

public abstract class ProgramEditorInput extends BaseEditorInput
{
    /**
     * getDBObjectActionDesc and equals treat only 1 as create, so 0 falls into the modify branches
     * there; update() moves a saved new object to 2.
     */
    protected int actionType;// 创建为1；修改为2;打开文件为0

    protected Session session;

    private DatabaseObject databaseObject;

    /**
     * Defaults to "" rather than null, so the isNotEmpty checks pick the database-object branch
     * until a path is set.
     */
    private String programFilePath = "";

    /**
     * Each pair holds a SQL subtype code and its text, in the shape getDBObjectDDL returns.
     */
    private List<Pair<Integer, String>> originalSqls;

    /**
     * 设置程序文件路径
     * 
     * @param programFilePath 程序文件路径
     */
    public void setProgramFilePath(String programFilePath)
    {
        this.programFilePath = programFilePath;
    }

    public ProgramEditorInput(NavigatorTreeNode treeNode, Session session,
        DatabaseObject databaseObject, List<Pair<Integer, String>> originalSqls, int actionType)
    {
        super(treeNode);
        this.actionType = actionType;// 表明是新建还是修改
        this.databaseObject = databaseObject;
        this.session = session;
        // The caller's SQLs are kept only in modify mode; any other actionType starts from an
        // empty list and ignores the argument.
        if (actionType == 2)// 修改
        {
            this.originalSqls = originalSqls;
        }
        else
        {
            this.originalSqls = new ArrayList<Pair<Integer, String>>();
        }
    }

    /**
     * No tree node or database object is given, so getDatabaseObject returns null and the file
     * path drives naming and equality; originalSqls is kept as passed.
     */
    public ProgramEditorInput(Session session, String filePath, List<Pair<Integer, String>> originalSqls)
    {
        super(null);
        this.actionType = 0;
        this.programFilePath = filePath;
        this.originalSqls = originalSqls;
        this.session = session;
    }

    @Override
    public String getName()
    {
        StringBuilder sb = new StringBuilder();
        // For example, a path "/tmp/p.sql" gives the name "p.sql"; with no path the create or
        // modify title is used.
        if (StringUtil.isNotEmpty(programFilePath))
        {
            sb.append(new File(programFilePath).getName());
        }
        else
        {
            sb.append(getDBObjectActionDesc());
        }
        return sb.toString();
    }

    /**
     * 获取文件的保存路径与文件名称。
     * 
     * @return 一个元组，其中第一个元素表示完整的文件路径，其中第二个元素表示文件名称。
     */
    protected Pair<String, String> getSavePathAndFileName()
    {
        // The path stays "" for a database object; for a file, "/tmp/p.sql" gives ("/tmp/p.sql"
        // made absolute, "p").
        String path = "";
        String fileName = "";
        if (StringUtil.isNotEmpty(programFilePath))// 程序文件
        {
            File file = new File(programFilePath);
            path = file.getAbsolutePath();
            fileName = FileUtil.getFileNameWithoutExtension(file.getPath());
        }
        else
        // 程序对象
        {
            // This branch needs a non-null database object, which the file constructor never sets.
            fileName = getDatabaseObject().getName();
        }
        Pair<String, String> pair = new Pair<String, String>(path, fileName);
        return pair;
    }

    @Override
    public ImageDescriptor getImageDescriptor()
    {
        return ImageDescriptor.createFromImage(getImage());
    }

    @Override
    public String getToolTipText()
    {
        // For example "p.sql@host:1234/user", or "p.sql@host/user" when the port is empty; a null
        // session leaves only the name.
        StringBuilder sb = new StringBuilder();
        sb.append(getName());
        Session session = getSession();
        if (session != null)
        {
            sb.append("@").append(
                session.getHost()
                    + (StringUtil.isEmpty(session.getPort()) ? "" : (":" + session.getPort())) + "/"
                    + session.getUserName());
        }
        return sb.toString();
    }

    protected Session getSession()
    {
        return this.session;
    }

    /**
     * 获取数据库对象的操作方式的描述。 要么是新建，要么是修改；
     * 
     * @return 描述。
     */
    public String getDBObjectActionDesc()
    {
        StringBuilder sb = new StringBuilder();
        // Every other value uses the modify title, which reads the object's full name and so needs
        // a non-null database object.
        if (this.actionType == 1)
        {
            sb.append(Messages.getMessage(
                "manager.editor.database_object.program.program_editor_input.title_new",
                new Object[] {getDBObjectTypeName()}));
        }
        else
        {
            sb.append(Messages.getMessage(
                "manager.editor.database_object.program.program_editor_input.title_modify",
                new Object[] {getDBObjectTypeName(), getDatabaseObject().getFullName()}));
        }
        return sb.toString();
    }

    /**
     * 获取数据库对象类型名称。
     * 
     * @return 名称。
     */
    protected abstract String getDBObjectTypeName();

    /**
     * 获取数据库对象
     * 
     * @return 数据库对象
     */
    protected DatabaseObject getDatabaseObject()
    {
        return databaseObject;
    }

    /**
     * 更新
     * 
     * @param newDatabaseObject
     */
    protected void update(DatabaseObject newDatabaseObject)
    {
        // Switches to modify mode so that later titles and equals use the object's full name
        // instead of the new-editor index.
        this.actionType = 2;
        setDatabaseObject(newDatabaseObject);
        setTreeNode(treeNode);
    }

    /**
     * 设置数据库对象。
     * 
     * @param databaseObject 数据库对象。
     */
    protected void setDatabaseObject(DatabaseObject databaseObject)
    {
        this.databaseObject = databaseObject;
    }

    /**
     * 获取数据库对象类型
     * 
     * @return
     */
    public abstract DBObjectType getDBObjectType();

    /**
     * 如果database_object为null，就返回一个空的字符串数组。
     * 
     * @return
     */
    protected String[] getDBObjectNamesFromObj()
    {
        // Otherwise returns two entries: the schema from the subclass's getSchemaName, then the
        // object name.
        if (databaseObject == null)
        {
            return new String[0];
        }
        return new String[] {getSchemaName(databaseObject), databaseObject.getName()};
    }

    /**
     * 从数据库获取指定的数据库对象的DDL。
     * 
     * @param programDao handler对象
     * @param objId 数据库对象Id。
     * @param existBody 是否存在具体实现。如果存在具体实现，就分别作为子类型4和8；否则作为子类型2。
     * @return ddl数据，第一个表示子类型，第二个表示ddl数据。
     */
    public static List<Pair<Integer, String>> getDBObjectDDL(IProgramDao programDao,
        String objId, boolean existBody)
    {
        // Example: with existBody true and a DAO list of one element, the result is
        // [(SQL_TYPE_SPEC, element 0), (SQL_TYPE_BODY, "")]; with existBody false only element 0
        // is used, as SQL_TYPE_FULL.
        List<String> tmpList = programDao.getDDL(objId);
        List<Pair<Integer, String>> list = new ArrayList<Pair<Integer, String>>();
        // A missing DDL entry becomes "" so that the list size is always 2 or 1.
        if (existBody)// 有具体实现
        {
            // Spec and body are taken by position, so the DAO list order decides which text
            // becomes which subtype.
            list.add(new Pair<Integer, String>(Integer.valueOf(ProgramUtil.SQL_TYPE_SPEC), tmpList.size() > 0 ? tmpList
                .get(0) : ""));
            list.add(new Pair<Integer, String>(Integer.valueOf(ProgramUtil.SQL_TYPE_BODY), tmpList.size() > 1 ? tmpList
                .get(1) : ""));
        }
        else
        {
            list.add(new Pair<Integer, String>(Integer.valueOf(ProgramUtil.SQL_TYPE_FULL), tmpList.size() > 0 ? tmpList
                .get(0) : ""));
        }
        return list;
    }

    protected abstract String getSchemaName(DatabaseObject databaseObject);

    protected abstract Image getImage();

    /**
     * 获取子标题名称。
     * 
     * @return
     */
    protected abstract Map<Integer, String> getSubTitleNames();

    /**
     * 获取默认数据库对象的DDL。
     * 
     * @return
     */
    protected abstract List<Pair<Integer, String>> getDefaultDDL();

    /**
     * 获取新建编辑框的序号。
     * 
     * @return 序号。
     */
    protected abstract int getNewEditorIndex();

    /**
     * 是否加密头。
     * 
     * @param databaseObject 数据库对象。
     * @return true，加密；false，不加密。
     */
    protected abstract boolean isEncrypt(DatabaseObject databaseObject);

    /**
     * 是否加密体。
     * 
     * @param databaseObject 数据库对象。
     * @return true，加密；false，不加密。
     */
    protected abstract boolean isEncryptBody(DatabaseObject databaseObject);

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Inputs that are not ProgramEditorInput instances always fall through to false.
        if ((obj instanceof ProgramEditorInput))
        {
            ProgramEditorInput objInput = (ProgramEditorInput) obj;
            // 如果有一个是程序文件，就只判断路径。
            String curFilePath = getProgramFilePath();
            String objFilePath = objInput.getProgramFilePath();
            // If only one side has a path, the compare is against "" and fails, so a file input
            // never equals an object input. Paths are compared case-insensitively only on Windows.
            if (StringUtil.isNotEmpty(curFilePath) || StringUtil.isNotEmpty(objFilePath))
            {
                return SystemUtil.isWindows() ? StringUtil.equalsIgnoreCase(curFilePath,
                    objFilePath) : StringUtil.equals(curFilePath, objFilePath);
            }
            // 数据库对象进行比较。
            DatabaseObject obj1 = getDatabaseObject();
            DatabaseObject obj2 = objInput.getDatabaseObject();
            // Inputs of different object types are never equal, even with the same name.
            if (getDBObjectType() == objInput.getDBObjectType())
            {
                // Only this input's actionType is checked, so two new editors of the same type are
                // equal exactly when their subclass indexes match.
                if (actionType == 1)// 新建的，就看序号是否相同。
                {
                    if (getNewEditorIndex() == objInput.getNewEditorIndex())
                    {
                        return true;
                    }
                }
                else
                // 比较全名。
                {
                    // This input must have a non-null database object here; a null one on the other side never matches.
                    if (obj2 != null && StringUtil.equals(obj1.getFullName(), obj2.getFullName()))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected int getActionType()
    {
        return actionType;
    }

    protected void setSession(Session session)
    {
        this.session = session;
    }

    protected List<Pair<Integer, String>> getOriginalSqls()
    {
        return originalSqls;
    }

    protected String getProgramFilePath()
    {
        return programFilePath;
    }

    protected boolean isProgramFile()
    {
        // Uses the same non-empty path test as getName, getSavePathAndFileName and equals.
        return StringUtil.isNotEmpty(getProgramFilePath());
    }

    /**
     * 存在具体实现。
     * 
     * @return true-存在；false-不存在。
     */
    protected boolean existBody()
    {
        // Procedures and functions are a single unit stored as SQL_TYPE_FULL; every other type is
        // treated as a spec plus body pair, matching getDBObjectDDL's existBody flag.
        if (getDBObjectType() == DBObjectType.PROCEDURE
            || getDBObjectType() == DBObjectType.FUNCTION)
        {
            return false;
        }
        return true;
    }

    /**
     * 是否加密头。
     * 
     * @return true，加密；false，不加密。
     */
    protected boolean isEncrypt()
    {
        // A file input always reports no encryption, and the subclass check is not consulted,
        // since the file constructor leaves the database object unset.
        if (this.isProgramFile())
        {
            return false;
        }
        return isEncrypt(databaseObject);
    }

    /**
     * 是否加密体。
     * 
     * @return true，加密；false，不加密。
     */
    protected boolean isEncryptBody()
    {
        // Like isEncrypt, a file input always answers false here, whatever the subclass would say.
        if (this.isProgramFile())
        {
            return false;
        }
        return isEncryptBody(databaseObject);
    }

    protected void setActionType(int actionType)
    {
        // Changes only the mode; the originalSqls chosen in the constructor stay as they are.
        this.actionType = actionType;
    }
}
