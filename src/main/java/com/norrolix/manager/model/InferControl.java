package com.norrolix.manager.model;

/**
 * <p>
 * 说明: 推理控制<br>
 * </p>
 */
public class InferControl extends DatabaseObject {

}
