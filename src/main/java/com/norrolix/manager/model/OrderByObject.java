/*
 * Serializable pair of a column index and an order type taken from the three ORDER_TYPE constants.
 * Both ints start at 0, so a new object means column 0 with ORDER_TYPE_NOORDER; the setters accept
 * any value.
 */
package com.norrolix.manager.model;

import java.io.Serializable;

public class OrderByObject implements Serializable {
    public static final int ORDER_TYPE_NOORDER = 0;
    public static final int ORDER_TYPE_ASC = 1;
    public static final int ORDER_TYPE_DESC = 2;

    private int colIndex;
    private int orderByType;

    public int getColIndex() {
        return colIndex;
    }

    public void setColIndex(int colIndex) {
        this.colIndex = colIndex;
    }

    public int getOrderByType() {
        return orderByType;
    }

    public void setOrderByType(int orderByType) {
        this.orderByType = orderByType;
    }
}
