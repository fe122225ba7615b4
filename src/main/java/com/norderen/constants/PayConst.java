/*
 * Holds one payment order as public string fields: amount, order id, name and description, server
 * and role details, product id and pass-through extras. Callers fill and read the fields directly.
 */
package com.norderen.constants;

public class PayConst {

	// 订单金额
	public String pay_money;
	// 游戏订单号
	public String cp_order_id;
	public String order_name;
	public String order_desc;
	
	public String server_id;
	public String server_name;
	public String role_id;
	public String role_name;
	public String role_level;
	public String product_name;
	// 计费代码
	public String productId;
	// 透传参数
	public String ext;
	public String ext1;
}
