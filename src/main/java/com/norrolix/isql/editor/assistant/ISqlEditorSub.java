package com.norrolix.isql.editor.assistant;

public interface ISqlEditorSub {
    /**
     * Values returned by getType to tell the hosting editor kind apart.
     */
    int MANAGER = 1;
    int EM = 2;

        /**
         * 获取sqleditor里面文本内容
         * @return
         */
        public String getSqlEditorText();

        /**
         * 获取sqleditor的关键类型
         */
        public int getSqlEditorType();

        /**
         * 清空所有的错误标记
         */
        public void clearAllErrorMarks();

        /**
         * 展示对应的错误
         * @param offsets 对应sql文本中的，某个错误的起始和结束位置偏移
         * @param errorLine 根据偏移量计算出来的错误所在行
         * @param errorPosition 错误产生的位置
         */
        public void showErrorPosition(Integer[] offsets, int errorLine, int errorPosition);

        /**
         * 是否开启sql编译 对应的监听事件
         * @return
         */
        public boolean isPreCompileEnable();

        /**
         * 是否开启sql提示功能
         * @return
         */
        public boolean isAssistantEnable();

        /**
         * 展示对应的错误，对于em来说，需要考虑fix对应的offset
         * 一次性设置错误，分别展示该错误对于的错误id和对于的起始结束偏移
         * @param errId
         * @param offset
         * @param errorLength
         */
        public void showErrorPositionForDEM(int errId , int offset, int errorLength);

        /**
         * 获取sqleditor的类型 MANAGER EM
         * @return
         */

        public int getType();

        /**
         * 获取sql提示的阈值
         * @return
         */
        public int getQueryPromptsLimit();

        /**
         * 获取sql提示的更新间隔
         * @return
         */
        public int getUpdatePromptsInterval();

}
