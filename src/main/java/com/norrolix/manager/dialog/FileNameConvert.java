package com.norrolix.manager.dialog;

/**
 * 还原文件名转换为实际还原文件
 */
class FileNameConvert {
  /**
   * Name of the file in the backup.
   */
  public String srcFileName; // 原文件名
  /**
   * Name the file is restored to.
   */
  public String desFileName; // 还原文件名

}
