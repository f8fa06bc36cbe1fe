/*
 * A buffer unit whose slots are rows: the public constructor preallocates size rows of length
 * columns, putItem drops non-array items and any item arriving once full, and getItems returns the
 * 2-D array.
 */
package com.norrolix.manager.service.generate.concurrent;

import com.norrolix.tool.transport.support.BufItem;

/**导入缓冲区单元
 * 
*/
public class FldrBufItem extends BufItem{
    
    public FldrBufItem(int size,int length){
        this(size);
        
        items=new Object[size][length];
    }

    private FldrBufItem(int size) {
        super(size);
    }
    
    @Override
    public void putItem(Object item) {
        if(!(item instanceof Object[])){
            return ;
        }
        
        if(!isFull()){
            items[writeIndex]=(Object[])item;
            writeIndex++;
        }
    }
    @Override
    public Object[][] getItems() {
        
        return (Object[][])items;
    }
}
