/*
 * Builds a scrollable panel of radio buttons, one per audit function in a key-to-name map, and
 * reports the key of the selected one. reset disposes the previous button panel and builds a new
 * one; createButton sorts names into groups with getGroupName, orders each group through
 * getItemGroup and reSortGroup, and lays the groups out in AuditRuleDialog.GROUP_NAMES order with
 * separators. btMap links each button to its key and is what getSelectType reads, so it reflects
 * only the panel built by the latest reset.
 */
package com.norrolix.manager.dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 参数介绍： <br>
 * map<key(审计相关功能),value(审计相关功能名字)> <br>
 * type 选中的key值
 */
class AuditRuleComposite extends ScrolledComposite {

    /**
     * Panel holding the current buttons; replaced on every reset.
     */
    private Composite curComp;
    /**
     * Shows curComp, which each reset sets as topControl.
     */
    private StackLayout stackLayout = new StackLayout();
    private GridLayout gridLayout;
    /**
     * Button to function key; null when the last reset got an empty or null map.
     */
    private HashMap<Button, Integer> btMap;

    public AuditRuleComposite(Composite parent, int style) {
        super(parent, style | SWT.H_SCROLL | SWT.V_SCROLL);
        setLayout(stackLayout);
    }

    /**
     * 重建按钮区域
     * @param map 审计相关功能key--审计相关功能名字
     * @param type 需要选中的key，为null时不选中
     */
    public void reset(HashMap<Integer, String> map, Integer type) {
        // Disposing the old panel also disposes its buttons; createButton then starts btMap afresh
        // for the new ones.
        if (curComp != null) {
            curComp.dispose();
        }

        curComp = new Composite(this, SWT.FILL);
        // Three equal-width columns, so buttons wrap into rows of three.
        gridLayout = new GridLayout(3, true);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        curComp.setLayout(gridLayout);
        // With nothing to show btMap is set to null, so getSelectType then returns null rather
        // than a key from disposed buttons.
        if (map == null || map.size() == 0) {
            btMap = null;
        } else {
            createButton(map, type);
        }

        stackLayout.topControl = curComp;
        setContent(curComp);
        setExpandHorizontal(true);
        setExpandVertical(true);
        // Setting the minimum size to the panel's preferred size makes scroll bars appear once the
        // area is smaller than the content.
        setMinSize(curComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        layout();
    }

    private void createButton(HashMap<Integer, String> map, Integer type) {
        btMap = new HashMap<Button, Integer>();
        String[] gNames = AuditRuleDialog.GROUP_NAMES;
        String selectStr = null;
        List<DbOptListItem> oList = new ArrayList<DbOptListItem>();
        List<ItemWithKey> optList = new ArrayList<ItemWithKey>();
        if (map != null) {
            Set<Integer> keys = map.keySet();
            // HashMap keys come in no defined order, so order within a group is settled only by
            // reSortGroup's create and drop rules. The name for the key equal to type is
            // remembered, because buttons are later matched by name.
            for (Integer key : keys) {
                optList.add(new ItemWithKey(key.intValue(), map.get(key)));
                if(type != null) {//type为null时不做选中匹配
                    if (type.intValue() == key.intValue()) {
                        selectStr = map.get(key);
                    }
                }
            }
        }
        for (ItemWithKey op : optList) {//把每个功能按名字归入分组
            DbOptListItem tmp = new DbOptListItem();
            String groupName = getGroupName(op.getValue());
            tmp.setGroupName(groupName);//根据功能名字得到的分组
            tmp.setDBOpt(op.getValue());//审计相关功能名字
            tmp.setKey(op.getKey());//审计相关功能的key
            oList.add(tmp);//tmp填入oList
        }
        
        Map<String, List<ItemWithKey>> groupMap = getItemGroup(oList);  //把oList中的功能按组归类，组内按特定顺序排列
        
        // Groups are laid out in GROUP_NAMES order; empty groups are skipped, and a separator
        // spanning all three columns goes before each shown group except one at index 0.
        for (int i = 0; i < gNames.length; i++) {
            List<ItemWithKey> itemGroup = groupMap.get(gNames[i]);//该组内的功能列表
            if (itemGroup == null || itemGroup.size() == 0) {
                continue;
            }
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            gd.horizontalSpan = 3;
            if (i != 0) {
                Label ls = new Label(curComp, SWT.SEPARATOR | SWT.HORIZONTAL);
                ls.setLayoutData(gd);
            }
            GridData gdBtn = new GridData(SWT.FILL, SWT.FILL, true, false);
            for (ItemWithKey optX : itemGroup) {
                Button btn = new Button(curComp, SWT.RADIO);//SWT.RADIO--单选按钮
                btn.setText(optX.getValue());//审计相关功能名字
                btn.setLayoutData(gdBtn);
                // Selection compares names ignoring case, so any button whose name equals the
                // selected key's name is checked.
                if (selectStr != null && selectStr.equalsIgnoreCase(optX.getValue())) {
                    btn.setSelection(true);
                }
                btMap.put(btn, optX.getKey());//按钮关联审计相关功能key
            }
        }
    }

    /**
     * 按组名把功能归类，组内create放前、drop放后
     * @param optList
     * @return
     */
    private Map<String, List<ItemWithKey>> getItemGroup(List<DbOptListItem> optList) {
        // Builds one list per name in GROUP_NAMES, each possibly empty; a function whose group
        // name matches no entry, compared ignoring case, lands in no list and gets no button.
        Map<String, List<ItemWithKey>> retMap = new HashMap<String, List<ItemWithKey>>();
        String[] gNames = AuditRuleDialog.GROUP_NAMES;
        for (int i = 0; i < gNames.length; i++) {
            String gName = gNames[i];//规则组名字
            List<ItemWithKey> tempList = new ArrayList<ItemWithKey>();//该组的功能列表
            for (DbOptListItem opt : optList) {
                if (opt.getGroupName().equalsIgnoreCase(gName)) {
                    tempList.add(new ItemWithKey(opt.getKey(), opt.getDBOpt()));
                }
            }
            tempList = reSortGroup(tempList);//create放前，drop放后
            retMap.put(gName, tempList);
        }
        return retMap;
    }

    /**
     * 根据传入的审计相关功能名字，返回所属分组名
     * @param name--审计相关功能名字
     * @return
     */
    private String getGroupName(String name) {
        // Checks run in a fixed order and the first match wins: null gives others, names
        // containing LABELS give session, then exact name lists for server, execute, transaction
        // (or TRX inside) and tvdml, then DEXP inside; otherwise the first entry of
        // GROUP_NAMES_NO_OTHERS contained in the name, else others. Example: EXECUTE TRIGGER gives
        // execute before any substring search, and a name holding both LABELS and TRX gives
        // session.
        String[] gNames = AuditRuleDialog.GROUP_NAMES_NO_OTHERS;
        if (name == null) {
            return "others";
        }
        String nameUpper = name.toUpperCase();
        if (nameUpper.contains("LABELS")) {
            return "session";
        } else if (nameUpper.equalsIgnoreCase("STARTUP") || nameUpper.equalsIgnoreCase("SHUTDOWN")
                || nameUpper.equalsIgnoreCase("ALTER DATABASE")) {
            return "server";
        } else if (nameUpper.equalsIgnoreCase("EXECUTE") || nameUpper.equalsIgnoreCase("EXECUTE TRIGGER")) {
            return "execute";
        } else if (nameUpper.contains("TRX") || nameUpper.equalsIgnoreCase("COMMIT")
                || nameUpper.equalsIgnoreCase("ROLLBACK") || nameUpper.equalsIgnoreCase("SAVEPOINT")
                || nameUpper.equalsIgnoreCase("CHECKPOINT")) {
            return "transaction";
        } else if (nameUpper.equalsIgnoreCase("LOCK TABLE") || nameUpper.equalsIgnoreCase("MERGE INTO")
                || nameUpper.equalsIgnoreCase("SELECT") || nameUpper.equalsIgnoreCase("INSERT")
                || nameUpper.equalsIgnoreCase("UPDATE") || nameUpper.equalsIgnoreCase("DELETE")) {//匹配6个
            return "tvdml";
        } else if(nameUpper.contains("DEXP")){
        	return"dexp";
        }else {
            String[] names = gNames;
            for (String s : names) {
                if (nameUpper.contains(s.toUpperCase())) {
                    return s;
                }
            }
            return "others";
        }
    }

    /**
     * 调整列表内的顺序-->create放前，drop放后
     * @param gList
     * @return
     */
    private List<ItemWithKey> reSortGroup(List<ItemWithKey> gList) {
        // Example: [drop t, a, create v, create w] becomes [create w, create v, drop t, a] after
        // the first pass, since each create item goes to the head, reversing their order; then
        // drop t, the last drop item, moves to the end: [create w, create v, a, drop t]. Only that
        // last drop item moves; earlier ones keep their place.
        List<ItemWithKey> retGroupList = new ArrayList<ItemWithKey>();
        String[] keywords = { "create", "drop" };
        for (ItemWithKey opt : gList) {
            if (opt.getValue().trim().toLowerCase().contains(keywords[0])) {//含有create的排在队头
                retGroupList.add(0, opt);
            } else {
                retGroupList.add(opt);
            }
        }
        ItemWithKey tmp = null;
        for (ItemWithKey opt : retGroupList) {
            // The match is only noted inside the loop and moved after it, since changing the list
            // while iterating it would throw ConcurrentModificationException.
            if (opt.getValue().trim().toLowerCase().contains(keywords[1])) {//最后一个含有drop的移到队尾，不在循环里移动
                tmp = opt;
            }
        }
        if (tmp != null) {
            retGroupList.remove(tmp);
            retGroupList.add(tmp);
        }
        return retGroupList;
    }

    /**
     * 获得：组件选中的对应key值
     * @return
     */
    public Integer getSelectType() {
        // Returns the key of the first selected button found in btMap; radio buttons sharing
        // curComp as parent let the user keep at most one selected. Null when no button is
        // selected or btMap is null.
        Integer type = null;
        if (btMap == null) {
            return null;
        }
        Set<Button> keys = btMap.keySet();
        for (Button btn : keys) {
            if (btn.getSelection()) {
                return btMap.get(btn);
            }
        }
        return type;
    }

}
