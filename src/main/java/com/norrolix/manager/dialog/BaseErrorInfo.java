/*
 * Holds the localized error texts that connection dialogs show when a host, port, user name,
 * password or connection name is missing, too long or already in use.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.i18n.Messages;

/**
 * 对话框中错误提示信息的统一管理
 */
public class BaseErrorInfo {
  /**
   * Each text is resolved once, when the class is initialized, so it stays in the language that
   * was active at that moment.
   */
  public final static String HOSTNAME_CANNOT_NULL = Messages.getMessage("manager.dialog.base_error_info.host_can_not_be_null");
  public final static String PORT_CANNOT_NULL = Messages.getMessage("manager.dialog.base_error_info.port_can_not_be_null");
  public final static String USERNAME_CANNOT_NULL = Messages.getMessage("manager.dialog.base_error_info.user_name_can_not_be_null");
  public final static String PASSWORD_CANNOT_NULL = Messages.getMessage("manager.dialog.base_error_info.password_can_not_be_null");
  public final static String CONNECTION_NAME_CANNOT_NULL = Messages.getMessage("manager.dialog.base_error_info.connection_can_not_be_null");
  
  public final static String USERNAME_OVERLENGTH = Messages.getMessage("manager.dialog.base_error_info.user_name_outof_size");
  public final static String PASSWORD_OVERLENGTH = Messages.getMessage("manager.dialog.base_error_info.password_outof_size");
  public final static String CONNECTION_OVERLENGTH = Messages.getMessage("manager.dialog.base_error_info.connection_name_outof_size");
  
  public final static String CONNECTION_NAME_USED = Messages.getMessage("manager.dialog.base_error_info.exist_connection_with_the_same_name");
}
