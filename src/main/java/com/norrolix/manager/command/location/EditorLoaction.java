/*
 * Holds one remembered editor cursor position, together with the callbacks the history code in
 * FindLocationHandler needs to act on it. The name and image label the entry in the back and
 * forward menus, and the id identifies the editor. The location pair is compared when deciding
 * whether an entry duplicates the current one. FindFunc moves the editor to the stored place,
 * while CheckFunc and ReOpenFunc together decide whether the entry stays in the history.
 */
package com.norrolix.manager.command.location;

import com.norrolix.common.util.Pair;

import java.io.Serializable;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * 编辑器光标位置对象
 */
public class EditorLoaction implements Serializable {

	private static final long serialVersionUID = -3071340762582375156L;

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 图标
	 */
	private Image image;

	/**
	 * 唯一标识
	 */
	private String id;

	/**
	 * 按该对象定位到编辑器对应位置回调函数
	 */
	private FindFunc findFunc;

	/**
	 * 检查是否能按该对象定位到编辑器对应位置回调函数
	 */
	private CheckFunc checkFunc;

	/**
	 * 重打开编辑器回调函数
	 */
	private ReOpenFunc reopenFunc;

	/**
	 * 位置信息
	 */
	private Pair<Integer, Point> location;

	/**
	 * 文件路径
	 */
	private String filePath;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public FindFunc getFindFunc() {
		return findFunc;
	}

	public void setFindFunc(FindFunc findFunc) {
		this.findFunc = findFunc;
	}

	/**
	 * Entries with equal ids are treated as the same editor, so inserting one right after another
	 * with the same id only refreshes the last entry's location.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public CheckFunc getCheckFunc() {
		return checkFunc;
	}

	public void setCheckFunc(CheckFunc checkFunc) {
		this.checkFunc = checkFunc;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public ReOpenFunc getReopenFunc() {
		return reopenFunc;
	}

	public void setReopenFunc(ReOpenFunc reopenFunc) {
		this.reopenFunc = reopenFunc;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public Pair<Integer, Point> getLocation() {
		return location;
	}

	public void setLocation(Pair<Integer, Point> location) {
		this.location = location;
	}

	@Override
	public String toString() {
		// Needs a non-null location, and prints the name, the id and only the point part of the
		// location pair.
		return name + "(" + id + ")" + "-(location:" + location.getValue().toString() + ")" ;
	}

	/**
	 * 定位到编辑器对应位置回调函数
	 */
	@FunctionalInterface
	public static interface FindFunc {

		/**
		 * 按该对象定位到编辑器对应位置
		 * 
		 * @return 返回是否定位成功，定位失败返回{@code false}
		 */
		boolean find();
	}

	/**
	 * 检查是否能按该对象定位到编辑器对应位置
	 */
	@FunctionalInterface
	public static interface CheckFunc {

		/**
		 * 检查是否能按该对象定位到编辑器对应位置
		 * 
		 * @return 如果能按该对象定位到编辑器对应位置就返回{@code true}，否则返回{@code false}
		 */
		boolean check();
	}

	/**
	 * 重打开编辑器回调函数
	 */
	@FunctionalInterface
	public static interface ReOpenFunc {

		/**
		 * 是否重打开编辑器
		 * 
		 * @return 走到当前对象对应的编辑器重新打开就返回{@code true}，否则返回{@code false}
		 */
		boolean isReOpen();
	}
}
