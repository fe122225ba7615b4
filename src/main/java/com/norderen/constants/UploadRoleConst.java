package com.norderen.constants;

/**
 * ——————————————————————————————————————————————————————————————<br>
 * 类描述:记录登录用户的数据<br>
 */
public class UploadRoleConst {

	/**
	 * Every value, including level, gold and VIP, is kept as a String and defaults to null.
	 */
	public String server_id; // 服务器ID
	public String server_name; // 服务器名称
	public String rolename; // 角色名
	public String roleid; // 角色ID
	public String roleLevel; // 角色等级
	public String roleCreateTime; // 角色创建时间(角色创建时间)
	public String hasgold; // 拥有元宝
	public String vip; // 角色vip等级
	public String sword; // 玩家帮派
	public String updateRoleType; // 角色数据上传类型,用以区分是那个环节的上传
	public String ext;
}
