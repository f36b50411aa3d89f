/*
 * Integer codes for server API calls. trackApiCall turns a code back into its constant name with
 * nameOf and reports that name. Each value must stay distinct within this type, because nameOf
 * returns only one name per value. Renaming a constant changes the label that gets reported.
 */
package com.privetra.track;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ApiType {
    /**
     * trackApiCall drops -1 before any lookup, so no real API code may use it.
     */
    int Unknown = -1;
    int Config = 1;
    int Version = 2;
    int Log = 5;
    int BHistory = 500;
    int CkReLogin = 600;

    int User = 100;
    int UserQ = 99;
    int WxUser = 101;
    int PhoneUser = 102;

    int Product = 200;
    int JDProduct = 250;
    int CouponQ = 300;
    int CouponS = 320;
    int CouponO = 330;
    int CouponUL = 350;
    int Privilege = 360;

    int Message = 900;

    int Scene = 800;
    int Template = 860;
    int Fonts = 850;

    int PointP = 950;
    int PointE = 955;
    int PointC = 960;

    int MessageC = 1750;
    int CommentC = 1800;
    int CommentG = 1850;
    int Like = 1700;
    int Relation = 1600;
    int User_Update = 1200;
    int User_Get = 1500;

    int Upload = 1000;
    int QiniuToken = 1001;
    int QiniuSMSSend = 1002;

    int PMCreate = 1820;

    // 微信支付 统1下单
    int PAY_WX_UniOrder = 700;
    // 查询微信支付订单
    int PAY_WX_Query = 701;

    // 用户状态相关
    int StatusN = 1910;
    /**
     * StatusPD (1921) and StatusSD (1931) each sit one above StatusP and StatusS. This keeps the
     * numbers spread out without colliding.
     */
    int StatusP = 1920;
    int StatusS = 1930;
    int StatusD = 1940;
    int StatusSD = 1931;
    int StatusPD = 1921;

    int StatusM = 1900;
    int StatusR = 1950;

    // 广告相关读取广告开关配置
    int AdSwitch = 2110;

    // 文件存储
    int FCUpsert = 2100;
    int FCFetch = 2101;
}
