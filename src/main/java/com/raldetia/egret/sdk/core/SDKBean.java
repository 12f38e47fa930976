/*
 * Carries one SDK request between the game and the SDK modules: the target module and command
 * number, plus login, payment, ad and share fields with plain accessors. setCmdJson keeps only the
 * request's "data" object, which modules such as VideoOverlay read through getCmdJson. Several
 * accessors alias one field: getMoney/setMoney use price, getGoodsname/setGoodsname share toolname
 * with getToolname, getAdType/setAdType use renderMode, and getGoodsID/setGoodsID are the text
 * form of goods_number. createOrderNo builds an order number from the character id, the clock and
 * a counter shared by all instances.
 */
package com.raldetia.egret.sdk.core;

import android.annotation.SuppressLint;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKBean {
	/**
	 * Holds the "data" member of the last request given to setCmdJson, not the whole request; null
	 * until one with "data" arrives.
	 */
	public JSONObject cmdJson = null;
	/***
	 * 请求的sdk名字和指令
	 */
	public String sdkname = null;
	public int sdkcmd = 0;
	
	public String eventname = "";
	public String eventdata = "";
	public String account = "";
	public int chrid = 0;
	public String loginurl = "";
	
	public  int goods_number = 0;
	public int toolprice = 0;

	public int price = 0;
	public String toolname = null;
	public String toolmemo = null;
	public int givegold = 0;
	public String orderno = null;
	public String createorderurl = null;
	public String notifyurl = null;
	public String orderInfo = null;
	
	public int renderMode=0; //广告样式

    public String slotID = ""; //广告编号 
    
    public int shareType = 1;     //分享类型
	public String picPath = "";    //图片地址
	public int imgType = 2;       //图片类型
	public int shareScene = 0;    //分享场景
	public String title = "";          //分享的标题
	public String contents = "";        //分享的内容
	public String link = "";          //分享点击后访问的链接
	

	
	public JSONObject getCmdJson() {
		return this.cmdJson;
	}
	
	public void setCmdJson(JSONObject js) {
		// A null request, one without "data", or one whose "data" is not an object leaves cmdJson
		// unchanged; the last case throws JSONException, which is only logged.
		if (js == null) return;
		if (js.has("data")) {
			try {
				this.cmdJson = js.getJSONObject("data");
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
	}
	
		/*
	 * 支付参数
	 */	
	public String getOrderInfo()
	{
	    return this.orderInfo;	
	}
	
    public void setOrderInfo(String oinfo)
    {
        this.orderInfo = oinfo;
    }

	/*
	 * 支付参数统一使用本结构体传递
	 */
	public String getLoginurl()
	{
		return this.loginurl;
	}
	
	public void setLoginurl(String url)
	{
		this.loginurl = url;
	}
	
	
	public String getSdkname() {
		return sdkname;
	}
	public void setSdkname(String sdkname) {
		this.sdkname = sdkname;
	}
	public int getSdkcmd() {
		return sdkcmd;
	}
	public void setSdkcmd(int sdkcmd) {
		this.sdkcmd = sdkcmd;
	}
	
	public String getEventname()
	{
		return this.eventname;
	}
	public String getEventdata()
	{
		return this.eventdata;
	}
	public String getAccount()
	{
		return this.account;
	}
	public int getChrid()
	{
		return this.chrid;
	}
	
	public void setEventname(String evname)
	{
		this.eventname = evname;
	}
	public void setEventdata(String evdata)
	{
		this.eventdata = evdata;
	}
	public void setAccount(String account)
	{
		this.account = account;
	}
	public void setChrid(int chrid)
	{
		this.chrid = chrid;
	}
	
	/*
	 * 商品编号
	 */
	public int getGoods_number()
	{
		return this.goods_number;
	}

	public void setGoods_number(int goods_number)
	{
		this.goods_number = goods_number;
	}

	
	//道具价格
	public int getToolprice() {
		return toolprice;
	}
	public void setToolprice(int toolprice) {
		this.toolprice = toolprice;
	}
	

	
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getCreateorderurl() {
		return createorderurl;
	}
	public void setCreateorderurl(String createorderurl) {
		this.createorderurl = createorderurl;
	}
	public String getNotifyurl() {
		return notifyurl;
	}
	public void setNotifyurl(String notifyurl) {
		this.notifyurl = notifyurl;
	}
	public int getMoney()
	{
		return this.price;
	}
	public void  setMoney(int money)
	{
		this.price = money;
	}
	public String getGoodsname()
	{
		return this.toolname;
	}
	public void setGoodsname(String goodsname)
	{
		this.toolname = goodsname;
	}
	
	public String getGoodsID()
	{
		// Returns the number as text, e.g. "0" while unset.
		return "" + this.goods_number;
	}
	
	public void setGoodsID(String goodsid)
	{
		// Throws NumberFormatException for null or non-numeric text such as "A12", leaving
		// goods_number unchanged.
		this.goods_number = Integer.parseInt(goodsid);
	}
	

	
	public String getToolname() {
		return toolname;
	}
	public void setToolname(String toolname) {
		this.toolname = toolname;
	}
	public String getToolmemo() {
		return toolmemo;
	}
	public void setToolmemo(String toolmemo) {
		this.toolmemo = toolmemo;
	}
	public int getGivegold() {
		return givegold;
	}
	public void setGivegold(int givegold) {
		this.givegold = givegold;
	}
	
	
	/**
	 * Static, so the counter runs across every bean; only its last decimal digit enters an order
	 * number.
	 */
	private static int orderCount = 0;
	@SuppressLint("DefaultLocale")
	public String createOrderNo()
	{
		int chrid = this.getChrid();
		long nowUserTime = System.currentTimeMillis();
		//8位角色，13位，时间戳原值，
		String orderStr = String.format("%08d%013d%d",chrid,nowUserTime,orderCount++%10);
		// The new number also replaces orderno, so getOrderno returns it afterwards.
		this.orderno = orderStr;
		return orderno;
	}
	
	public int getAdType()
	{
		return renderMode;
	}

	public void setAdType(int renderMode)
	{
		this.renderMode = renderMode;
	}
	
	public String getSlotID()
	{
		return slotID;
	}
	
	public void setSlotID(String slotID)
	{
		this.slotID = slotID;
	}

	public int getShareType()
	{
		return shareType;
	}
	
	public void setShareType(int shareType)
	{
		this.shareType = shareType;
	}
	
	public String getPicPath()
	{
		return picPath;
	}
	
	public void setPicPath(String picPath)
	{
		this.picPath = picPath;
	}
	
	public int getImgType()
	{
		return imgType;
	}
	
	public void setImgType(int imgType)
	{
		this.imgType = imgType;
	}
	
	public int getShareScene()
	{
		return shareScene;
	}
	
	public void setShareScene(int shareScene)
	{
		this.shareScene = shareScene;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getContents()
	{
		return contents;
	}
	
	public void setContents(String contents)
	{
		this.contents = contents;
	}
	
	public String getLink()
	{
		return link;
	}
	
	public void setLink(String link)
	{
		this.link = link;
	}
	
}
