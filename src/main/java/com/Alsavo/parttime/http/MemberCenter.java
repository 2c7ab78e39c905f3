/*
 * Groups the member-account requests: profile, school and region lists, wallet, bank cards,
 * withdrawals, pay passwords, identity review, reports and avatar upload. Each call creates its
 * own RequestParams and ApiTool, so calls share no request state; the only field is the controller
 * name used in every path. All actions but district post form fields in the body, while district
 * sends query-string parameters through a GET. Every method returns void, so results reach the
 * caller only through the ApiListener passed in.
 */
package com.Alsavo.parttime.http;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import java.io.File;
import java.util.List;

public class MemberCenter{

	/**
	 * The simple class name forms the controller segment of each URL below, so renaming the class
	 * changes the path of all these requests.
	 */
	private String mode = MemberCenter.class.getSimpleName();

	/**
	 * 会员中心
	 */
	public void memberCenter(String m_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/memberCenter", params, apiListener);
	}

	/**
	 * 学校列表
	 */
	public void schoolList(String province_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("province_id", province_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/schoolList", params, apiListener);
	}

	/**
	 * 我的钱包
	 */
	public void myPacket(String m_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/myPacket", params, apiListener);
	}

	/**
	 * 兼职费用费用说明
	 */
	public void payment(String m_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/payment", params, apiListener);
	}

	/**
	 * 钱包说明
	 */
	public void paymentInfo(ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		// No fields are added, so this post goes out with an empty parameter set; bankList below
		// does the same.
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/paymentInfo", params, apiListener);
	}

	/**
	 * 银行列表
	 */
	public void bankList(ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/bankList", params, apiListener);
	}

	/**
	 * 添加银行卡
	 */
	public void addBank(String m_id, String number, String name, String bank_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		// All four card values are posted exactly as passed, and nothing in this method checks
		// them for null or empty text first.
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("number", number);
		params.addBodyParameter("name", name);
		params.addBodyParameter("bank_id", bank_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/addBank", params, apiListener);
	}

	/**
	 * 我的银行卡
	 */
	public void myBankList(String m_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/myBankList", params, apiListener);
	}

	/**
	 * 删除银行卡号
	 */
	public void delBank(String b_a_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		// A card is removed by its own key b_a_id rather than by member id; withdraw uses the same
		// key to choose the card to pay into.
		params.addBodyParameter("b_a_id", b_a_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/delBank", params, apiListener);
	}

	/**
	 * 提现申请
	 */
	public void withdraw(String m_id, String price, String b_a_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		// The amount travels as text, so its formatting, for example "100.00" versus "100", is
		// left to the caller.
		params.addBodyParameter("price", price);
		params.addBodyParameter("b_a_id", b_a_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/withdraw", params, apiListener);
	}

	/**
	 * 提现确认
	 */
	public void withdrawBank(String m_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/withdrawBank", params, apiListener);
	}

	/**
	 * 收入明细
	 */
	public void Income(String m_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		// Income and Expenditure differ only in the action segment; both send m_id alone, with no
		// page number, unlike the paged listings in Index and News.
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/Income", params, apiListener);
	}

	/**
	 * 支出明细
	 */
	public void Expenditure(String m_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/Expenditure", params, apiListener);
	}

	/**
	 * 重置支付密码
	 */
	public void resetPayPass(String m_account, String m_pay_password, String re_m_pay_password, String vc, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		// Unlike editPayPass, this is keyed by account and the verification code vc rather than by
		// m_id, and it sends no current password.
		params.addBodyParameter("m_account", m_account);
		params.addBodyParameter("m_pay_password", m_pay_password);
		params.addBodyParameter("re_m_pay_password", re_m_pay_password);
		params.addBodyParameter("vc", vc);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/resetPayPass", params, apiListener);
	}

	/**
	 * 编辑支付密码
	 */
	public void editPayPass(String m_id, String m_pay_password, String news_m_pay_password, String re_m_pay_password, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		// Three password fields are posted: the current one, the new one and its repeat; nothing
		// here compares the new value with its repeat before sending.
		params.addBodyParameter("m_pay_password", m_pay_password);
		params.addBodyParameter("news_m_pay_password", news_m_pay_password);
		params.addBodyParameter("re_m_pay_password", re_m_pay_password);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/editPayPass", params, apiListener);
	}

	/**
	 * 审核信息
	 */
	public void authenticate(String m_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/authenticate", params, apiListener);
	}

	/**
	 * 新增审核信息
	 */
	public void makeAuth(String m_id, String m_name, String id_number, List<File> id_pic, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("m_name", m_name);
		params.addBodyParameter("id_number", id_number);
		// Each file becomes its own part named id_pic followed by its index, so two pictures go
		// out as id_pic0 and id_pic1. An empty list sends no picture parts, and a null list throws
		// NullPointerException at size().
		for (int i = 0; i < id_pic.size(); i++)
			params.addBodyParameter("id_pic" + i, id_pic.get(i));
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/makeAuth", params, apiListener);
	}

	/**
	 * 新增支付密码
	 */
	public void payPassword(String m_id, String news_m_pay_password, String re_m_pay_password, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		// Creating a pay password sends only the new value and its repeat, with none of the
		// current-password field that editPayPass posts.
		params.addBodyParameter("news_m_pay_password", news_m_pay_password);
		params.addBodyParameter("re_m_pay_password", re_m_pay_password);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/payPassword", params, apiListener);
	}

	/**
	 * 邀请码
	 */
	public void Invitation(String m_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/Invitation", params, apiListener);
	}


	/**
	 * 举报
	 */
	public void report(String m_id, String r_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		// Pairs the member id with r_id, the same key that News sends for its posting-level calls.
		params.addBodyParameter("r_id", r_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/report", params, apiListener);
	}

	/**
	 * 会员详情
	 */
	public void memberInfo(String m_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/memberInfo", params, apiListener);
	}


	/**
	 * 头像上传
	 */
	public void headPic(String m_id, File m_head, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		// The File is added as a body part, so this post carries a file upload, as makeAuth does,
		// rather than only plain form fields.
		params.addBodyParameter("m_head", m_head);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/headPic", params, apiListener);
	}

	/**
	 * 兼职类型列表
	 */
	public void workType(String m_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/workType", params, apiListener);
	}

	/**
	 * 修改个人资料
	 */
	public void editInfo(String m_id, String m_nickname, String m_name, String m_sex, String m_height, String m_birthday, String m_school, String m_purpose, String m_introduce, String province, String city, String district, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		// All eleven profile fields are added on every call alongside m_id, and no check here
		// drops empty or null values before they are added.
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("m_nickname", m_nickname);
		params.addBodyParameter("m_name", m_name);
		params.addBodyParameter("m_sex", m_sex);
		params.addBodyParameter("m_height", m_height);
		params.addBodyParameter("m_birthday", m_birthday);
		params.addBodyParameter("m_school", m_school);
		params.addBodyParameter("m_purpose", m_purpose);
		params.addBodyParameter("m_introduce", m_introduce);
		params.addBodyParameter("province", province);
		params.addBodyParameter("city", city);
		params.addBodyParameter("district", district);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/editInfo", params, apiListener);
	}

	/**
	 * 行政区域
	 */
	public void district(String province_id, String city_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		// The only GET in this class, so both ids go in the query string. It shares its name with
		// Index.district but reaches a different path because mode differs.
		params.addQueryStringParameter("province_id", province_id);
		params.addQueryStringParameter("city_id", city_id);
		apiTool.getApi("http://api.parttime.example/index.php/Api/" + mode + "/district", params, apiListener);
	}

	/**
	 * 支付
	 */
	public void addPayment(String m_id, String price, String pay_type, String password, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("price", price);
		params.addBodyParameter("pay_type", pay_type);
		// The amount, the payment type and the pay password are posted together in one request as
		// plain form fields.
		params.addBodyParameter("password", password);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/addPayment", params, apiListener);
	}

	/**
	 * 取消审核
	 */
	public void unAuth(String m_id, ApiListener apiListener){
		RequestParams params = new RequestParams();
		ApiTool apiTool = new ApiTool();
		// Like authenticate, this sends only the member id.
		params.addBodyParameter("m_id", m_id);
		apiTool.postApi("http://api.parttime.example/index.php/Api/" + mode + "/unAuth", params, apiListener);
	}

}
