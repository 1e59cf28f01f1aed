/*
 * Supplies Simplified Chinese text for auditing messages as a ListResourceBundle: a key-to-string
 * table that ResourceBundle looks up by key. ResourceBundle.getBundle picks this class when the
 * requested locale is zh_CN, because of the _zh_CN suffix on the base name, and falls back to
 * parent bundles for keys missing here. The table holds status words, schedule words, category
 * titles and record labels. It also holds record strings with numbered placeholders such as {0},
 * which a caller fills with its own values before writing the text out.
 */
package com.syrerio.twg.log;

import java.util.ListResourceBundle;

/**
 * Extending ListResourceBundle means the only thing this class supplies is the array returned by
 * getContents. The superclass reads that array to build its key lookup, so getObject and getString
 * work without any code here. A key absent from both this table and its parents makes getString
 * throw MissingResourceException.
 */
public class TWGAuditingResourceBundle_zh_CN extends ListResourceBundle
{
    /**
     * Each inner array is a key and its value, both non-null strings; ListResourceBundle fails to
     * load the lookup if either is null. Status keys exist only for suffixes 3 to 6 and schedule
     * keys for 0 to 7, so any other suffix finds no entry here. SCHEDULE_4 and SCHEDULE_5 share
     * one value. Most record strings list a short title, a sentence, then {0}, {1} and {2}, and
     * finally one trailing slot. The caller's values must match the highest slot number:
     * USER_CREATE_FAILED_RECORD runs from {0} to {5}, so it needs six values to fill every slot.
     */
    private static final Object[][] contents =
    {
    // Keys for status
        {"STATUS_6","已终止"},                   // Canceled
        {"STATUS_5","已暂挂"},                   // Suspended
        {"STATUS_4","监视"},                     // Monitoring
        {"STATUS_3","活动"},                     // Active

    // Keys for schedule type
        {"SCHEDULE_7","在特定日期"},             // On a specific day
        {"SCHEDULE_6","每年"},                   // Yearly
        {"SCHEDULE_5","每月"},                   // Monthly
        {"SCHEDULE_4","每月"},                   // Monthly
        {"SCHEDULE_3","每周"},                   // Weekly
        {"SCHEDULE_2","每天"},                   // Daily
        {"SCHEDULE_1","每小时"},                  // Hourly
        {"SCHEDULE_0","一次"},                   // Once

    // Keys for audit record type


        {"auditAdminServerTitle", "审计管理..."},
        {"auditAdminTitle", "审计管理"},

        {"IBM_DIRECTOR_AUDITING", "IBM Director 审计"},
        {"INITIALIZING_AUDITING", "初始化审计"},
        {"CHANGING_AUDITING_SETTINGS", "更改审计设置"},

        {"USER_LOGON_SUCCESS_RECORD", "用户登录, , {0}, {1}, {2}, {3}"},
        {"USER_LOGON_FAILED_RECORD", "用户登录失败, , {0}, {1}, {2}, {3}"},
        {"USER_LOGOFF_RECORD", "用户注销, , {0}, {1}, {2}, 登录后 {3} 秒注销"},

        {"USER_ADMIN", "用户创建／删除／修改"},
        {"USER_CREATE_SUCCESS_RECORD", "成功创建了用户, 成功创建了用户 {3} 于系统 {2} 上, {0}, {1}, {2}, {4}"},
        {"USER_CREATE_FAILED_RECORD", "用户创建失败, 无法创建用户 {3} 于系统 {2} 上，原因请参见错误代码： {4}, {0}, {1}, {2}, {5}"},                     // {3} - userID,  {2} - target system, {4} - rc, {5} - opt
        {"USER_DELETE_SUCCESS_RECORD", "成功删除了用户, 成功删除用户 {3} 于系统 {2} 上, {0}, {1}, {2}, {4}"},                   // {3} - userID,  {2} - target system, {4} - opt
        {"USER_DELETE_FAILED_RECORD", "用户删除失败, 无法删除用户 {3} 于系统 {2} 上，原因请参见错误代码： {4}, {0}, {1}, {2}, {5}"},                     // {3} - userID,  {2} - target system, {4} - rc, {5} - opt
        {"USER_MODIFY_RECORD", "用户已修改, 修改用户 {3} 于系统 {2} 上, {0}, {1}, {2}, {4}"},                            // {3} - userID, {2} - target system, {4} - opt
        {"USER_ADMINISTRATION_CHANGED_RECORD", "用户管理已更改, 更改了此 IBM Director Server 上用户 {3} 的用户管理设置, {0}, {1}, {2}, {4}"},         // {3} - userID,  {4} - opt

        {"GROUP_CREATE_SUCCESS_RECORD", "成功创建了用户组, 成功创建了用户组 {3} 于系统 {2} 上, {0}, {1}, {2}, {4}"},                 // {3} - groupID, {2} - target system, {4} - opt
        {"GROUP_CREATE_FAILED_RECORD", "用户组创建失败, 无法创建用户组 {3} 于系统 {2} 上，原因请参见错误代码： {4}, {0}, {1}, {2}, {5}"},                    // {3} - groupID,  {2} - target system, {4} - rc, {5} - opt
        {"GROUP_DELETE_SUCCESS_RECORD", "成功删除了用户组, 成功删除了用户组 {3} 于系统 {2} 上, {0}, {1}, {2}, {4}"},                 // {3} - groupID,  {2} - target system, {4} - opt
        {"GROUP_DELETE_FAILED_RECORD", "用户组删除失败, 无法删除用户组 {3} 于系统 {2} 上，原因请参见错误代码： {4}, {0}, {1}, {2}, {5}"},                    // {3} - groupID, {2} - target system, {4} - rc, {5} - opt
        {"GROUP_MODIFY_RECORD", "用户组已修改，修改了用户组 {3} 于系统 {2} 上, {0}, {1}, {2}, {4}"},                           // {3} - groupID, {2} - target system, {4} - opt
        {"GROUP_ADD_USER_RECORD", "将用户添加至组，将用户 {3} 添加至以下系统上的组 {4}：{2}, {0}, {1}, {2},{5}"},
        {"GROUP_REMOVE_USER_RECORD", "从组除去用户，除去用户 {3} 于以下系统上的组 {4}：{2}, {0}, {1},{2}, {5}"},

        {"CIM", "CIM"},
        {"CIM_CREATE_INSTANCE_RECORD", "CreateInstance 已调用, 在类 {3} 上调用了 CreateInstance 并有实例标识 {4}, {0}, {1}, {2}, {5}"},             // {3} - class name, {2} - target system, {4} - instance name
        {"CIM_MODIFY_INSTANCE_RECORD", "ModifyInstance 已调用, 在类 {3} 上为以下实例标识调用了 ModifyInstance：{4}, {0}, {1}, {2}, {5}"},                 // {3} - class name, {2} - target system, {4} - instance name
        {"CIM_DELETE_INSTANCE_RECORD", "DeleteInstance 已调用, 在类 {3} 上为以下实例标识调用了 DeleteInstancefor ：{4}, {0}, {1}, {2}, {5}"},              // {3} - class name, {2} - target system, {4} - instance name
        {"CIM_SET_PROPERTY_RECORD", "SetProperty 已调用, setProperty 在实例 {3}（类 {4}）上调用。属性 {5} 设置为 {6}, {0}, {1}, {2}, {7}"},                    // {3} - instance name, {2} - target system, {4} - class name, {5} - property, {6} - property value
        {"CIM_INVOKE_METHOD_RECORD", "InvokeMethod 已调用, 方法 {3} 在实例 {4}（类 {5}）上调用, {0}, {1}, {2}, {6}"},

        {"TASK_SCHEDULED_RECORD", "已调度任务, 任务标识 {3} － 名称 {4} － 调度子任务标识 {5} 以发生 {6}（开始日期 {7}）, {0}, {1}, {2}, {8}"},                           // {3} - taskid, {5} - subtask id, {6} - occurrence

        {"TASK_ACTIVATION_RECORD", "任务激活, 任务标识是 {3} － 任务名称是 {4} － 子任务标识是 {5}, {0}, {1}, {2}, {6}"},                            // {3} - taskid, {5} - subtask id

        {"TASK_DEACTIVATION_RECORD", "任务取消激活, 任务标识是 {3} － 任务名称是 {4} － 子任务标识是 {5}, {0}, {1},{2}, 该任务活动了 {6} 秒"},                       // {3} - taskid, {5} - subtask id, {6} - duration

        {"FILE_DELETE_RECORD", "文件已删除, 文件 {3} 已从该系统删除, {0}, {1}, {2}, {4}"},                                // {3} - file name
        {"FILE_RENAME_RECORD", "文件或目录已重命名, 文件或目录 {3} 已重命名为 {4}, {0}, {1}, {2}, {5}"},                         // {3} - old name, {4} - new name
        {"DIRECTORY_CREATE_RECORD", "目录已创建, 已在该系统上创建了目标 {3}, {0}, {1}, {2}, {4}"},                           // {3} - directory name
        {"DIRECTORY_DELETE_RECORD", "目录已删除, 已从该系统删除了目录 {3}, {0}, {1}, {2}, {4}"},                           // {3} - directory name
        {"CLI_COMMAND_NOT_EXECUTED_RECORD", "IBM Director CLI 名失败, 未执行 CLI 命令 [{3}], {0}, {1}, {2}, {4}"},
        {"CLI_COMMAND_SUCCESS_RECORD", "IBM Director CLI 命令成功，CLI 命令 [{3}] 成功，{0}, {1}, {2}, {4}"},
        {"CLI_COMMAND_FAILED_RECORD", "IBM Director CLI 命令失败, CLI 命令 [{3}] 失败，原因请参见错误代码： [{4}], {0}, {1}, {2}, {5}"},
        {"RUN_COMMAND_SUCCESS_RECORD", "远程命令成功, 远程命令 [{3}] 成功地在以下系统上执行：{2}, {0}, {1}, {2}, {4}"},
        {"RUN_COMMAND_FAILED_RECORD", "远程命令失败, 远程命令 [{3}] 在系统 {2} 上失败，原因请参见错误代码： [{4}], {0}, {1}, {2}, {5}"},

        {"SNMP_CONFIG_CHANGE_RECORD", "SNMP 配置已更改, 更改了系统 {2} 上的 SNMP 配置, {0}, {1}, {2}, {3}"},

        {"REQUEST_ACCESS_FAILED_RECORD", "请求访问失败, IBM Director Server 对系统 {2} 的请求访问失败，原因请参见错误代码： {3}, {0}, {1}, {2}, {4}"},
        {"REQUEST_ACCESS_RECORD", "请求访问, IBM Director Server 请求对系统 {2} 的访问, {0}, {1}, {2}, {3}"},

        {"SERVER_SSL_CONNECTION_DISABLED_RECORD", "SSL 连接已禁用, 更改了服务器设置以拒绝所有安全的 SSL 控制台连接, {0}, {1}, {2}, {3}"},
        {"SERVER_SSL_CONNECTION_ENABLED_RECORD", "SSL 连接已启用, 更改了服务器设置以允许安全的 SSL 控制台连接, {0}, {1}, {2}, {3}"},

        {"SERVER_NONSSL_CONNECTION_DISABLED_RECORD", "TCP 连接已禁用, 更改了服务器设置以拒绝所有不安全的 TCP 控制台连接, {0}, {1}, {2}, {3}"},

        {"SERVER_NONSSL_CONNECTION_ENABLED_RECORD", "TCP 连接已启用, 更改了服务器设置以允许不安全的 TCP 控制台连接, {0}, {1}, {2}, {3}"},

        {"CONFIGURATION", "配置更改"},

        {"TASK_ACTIVATE_DEACTIVATE", "任务激活／取消激活"},

        {"REMOTE_ACCESS", "远程访问"},

        {"FILE_READ", "文件读取"},
        {"FILE_WRITE", "文件写入"},
        {"FILE_TRANSFER_FROM_RECORD", "文件已传输, 文件 {3} 已从系统 {4} 传输至该系统, {0}, {1}, {2}, {5}"},
        {"FILE_TRANSFER_TO_RECORD", "文件已传输, 文件 {3} 已从该系统传输至系统 {4}, {0}, {1}, {2}, {5}"},

        {"REMOTE_COMMAND", "远程命令执行"},
        {"CLI", "命令行界面"},

        {"PROCESS_MANAGEMENT", "进程管理"},

        {"REMOTE_CONTROL_SESSION_RECORD", "远程控制会话, 标识为 [{3}] 的对系统 {2} 的远程控制会话现在处于 {4} 状态, {0}, {1}, {2}, {5}"},
        {"REMOTE_SESSION_STARTED_RECORD", "远程会话已启动, 对以下系统启动了远程会话：{3}, {0}, {1}, {2}, {4}"},
        {"REMOTE_SESSION_ENDED_RECORD", "远程会话已结束, 对以下系统结束了远程会话：{3}, {0}, {1}, {2}, {4}"},

        {"NETWORK_CONFIG_CHANGE_RECORD", "网络配置已更改, 更改了系统 {2} 上的网络配置, {0}, {1}, {2}, {3}"},
        {"ASSET_CONFIG_CHANGE_RECORD", "Asset ID 配置已更改, 更改了系统 {2} 上的 Asset ID 配置, {0}, {1}, {2}, {3}"},

        {"ASF_CONFIG_CHANGE_RECORD", "ASF 配置已更改, 更改了系统 {2} 上的 ASF 配置, {0},{1}, {2}, {3}"},
        {"NETWORK_CONFIG_RESTART_RECORD", "重新启动网络, 由于配置更改而重新启动了系统 {2} 上的网络：{0}, {1}, {2}, {3}"},

        {"MC_PROFILE_ADDED_RECORD", "大配置概要文件已添加, {3} {2} 现在应用了以下 {4} 概要文件：{5}, {0}, {1}, {2}, {6}"},
        {"MC_PROFILE_REMOVED_RECORD", "大配置概要文件已除去, {3} {2} 现在应用了以下 {4} 概要文件：{5}, {0}, {1}, {2}, {6}"},
        {"MC_PROFILE_CHANGED_RECORD", "大配置概要文件已更改, {3} {2} 现在应用了以下 {4} 概要文件：{5}, {0}, {1}, {2}, {6}"},

        {"SECURITY", "安全"},

        {"AUDIT_PREVIOUS_RECORD", "更改安全审计, 先前审计 [{3}] 至 {4} 文件 {5} 每个大小为 {6} MB, {0}, {1}, {2}, {7}"},
        {"AUDIT_CURRENT_RECORD", "安全审计, 当前审计 [{3}] 至 {4} 文件 {5} 每个大小为 {6} MB, {0}, {1}, {2}, {7}"},
        {"ENCRYPTION_ENABLED_RECORD", "加密已启用, 对该 IBM Director Server 启用加密, {0}, {1}, {2}, {3}"},
        {"ENCRYPTION_DISABLED_RECORD", "加密已禁用, 对该 IBM Director Server 禁用加密, {0}, {1}, {2}, {3}"},

    // Keys for audit record records labels

        {"CIMSNMPDIRECT", "配置 SNMP 代理"},

        {"CIMASFDIRECT", "配置报警标准格式"},

        {"EXTENSIONS", "扩展工具"},

        {"ASSETIDDIRECT", "Asset ID"},

        {"NETWORKDIRECT", "网络配置"},

        {"GROUP_STR", "组"},

        {"SYSTEM_STR", "系统"},

    };

    /**
     * Simple constructor.
     */
    public TWGAuditingResourceBundle_zh_CN()
    {
        // ResourceBundle.getBundle creates the bundle by reflection, so the class must be public
        // and must keep a public constructor that takes no arguments. Removing it, or adding
        // required parameters, would stop this locale from loading. Lookups would then fall back
        // to the parent bundles.
        super();
    }

    /**
     * Gets the contents
     * @return contents.
     */
    public Object[][] getContents()
    {
        // Returns the shared static array itself, not a copy, so a change made through the
        // returned reference is seen by every later caller. ListResourceBundle calls this when it
        // builds its lookup table. After that, later edits to the array may not show up in
        // getString results.
        return contents;
    }
}
