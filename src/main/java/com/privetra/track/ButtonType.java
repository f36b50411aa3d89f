/*
 * Integer codes for UI actions. trackButton and its aliases report a code as the constant name
 * that nameOf finds by reflection, under the fixed event id "button_clicked". Only the value
 * matters at runtime. The order in which constants are declared has no effect, and related codes
 * are grouped loosely by hundreds or thousands. A new constant needs a value not already used
 * here, because nameOf maps a value to one name. Renaming a constant changes the label sent to
 * both analytics services.
 */
package com.privetra.track;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ButtonType {
    /**
     * trackButton returns early on -1, so this sentinel is never reported. No other constant may
     * take -1.
     */
    int Unknown = -1;
    // 头像编辑
    int Crop = 100;
    // 美食图片
    int Frames = 101;
    // 批量下载
    int BatchT = 102;
    // 下雪滤镜
    int Snow = 103;
    // 月亮
    int Moon = 104;
    // 烟花
    int Firework = 105;
    // 水印
    int Stamp = 109;
    // 提醒
    int Notice = 108;
    // 修改设置
    int WSetting = 111;
    // VIP 开通
    int WVIP = 110;
    // 第三方登录
    int Login_QQ = 150;
    /**
     * Login_QQ and Login_WX use 150 and 151. ClockIn takes 152 in the same hundred.
     */
    int Login_WX = 151;
    // 打卡相关
    int ClockIn = 152;

    // 图片剪裁相关
    int ReSelect = 200;
    /**
     * Crop-screen codes run 200 to 207 in step. ReSelect holds 200, at the start of the run.
     */
    int Ratio = 201;
    int Shape = 202;
    int Ok = 203;
    int Rotate = 204;
    int Adjust = 205;
    int AdjustOk = 206;
    int AdjustCancel = 207;


    // Vip相关
    // Vip 跳转子产品购买
    int SubProduct = 300;
    /**
     * BHistory here is 301, while ApiType has a BHistory of 500. Lookups are made per class, so
     * the two names never mix.
     */
    int BHistory = 301;
    // 选择图片进行赠送
    int CouponU = 302;
    // 选择图片生成文字赠送码
    int CouponA = 303;
    // 登录后用户选择使用赠送卡
    int CouponS = 304;

    /**
     * Value order is 321, 323, 322 as declared. Only the numbers are reported, so a swapped order
     * changes nothing.
     */
    int CouponPop = 321;
    // 成功后确定链接到原始图片
    int CouponPopK = 323;
    // 领取失败后上传图片
    int CouponPopU = 322;
    // PrivilegeVersion
    int VIPPrivilege = 320;
    // 兑换优惠券
    int ExchangeP = 311;

    /**
     * Pay (310) and ExchangeP (311) fill the 310s inside the 300 VIP block.
     */
    int Pay = 310;
    // 用户服务协议
    int Agreement = 305;
    // 联系我们
    int Contact = 306;
    // VIP卡
    int VipCard = 307;

    // toast
    int ToastC = 400;

    int ColorP = 450;
    int ColorSe = 456;
    // 背景模糊
    int BlurBg = 460;

    // 文本工具条
    int Undo = 480;
    int Redo = 481;
    // 文本icon
    int ATextY = 482;
    int ATextN = 483;
    // 模板加入图片封面
    int TemplateA = 484;
    // 图片加入模板封面
    int TemplateC = 487;
    // 模板替换封面
    int TemplateRA = 488;
    // 文本模板调色板
    int Palette = 485;
    int Filter = 486;
    // 文本颜色选择
    int SBToggle = 466;
    /**
     * Text style codes cover 500 to 515. SBToggle (466) is the one outlier in this run.
     */
    int SForeground = 510;
    int SBackground = 505;
    int STypeface = 507;
    int SSize = 503;
    int SStroke = 509;
    int SShadow = 515;
    int SAlpha = 504;
    // 文本样式，组件设置
    int SReUsed = 506;
    int SAdd = 500;
    int SDelete = 501;
    int SDirection = 502;
    //开关
    int SBold = 512;
    int SSkew = 511;
    int SClose = 513;
    int SEdit = 514;

    /**
     * ABgSwitch, AColor and AQuestion use 2410 to 2412, away from the other A-prefixed text codes
     * in the 480s.
     */
    int ABgSwitch = 2410;
    int AColor = 2411;
    int AQuestion = 2412;

    // toolbar
    int MToggle = 470;
    int HToggle = 471;
    // 个人信息相关操作
    int  PAvatar = 1304;
    int PEdit = 1300;
    int PVip = 1301;
    int PSetting = 1302;
    int PFollow = 1303;
    int PFollower = 1306;
    int PFollowing = 1305;
    int PLogin = 1307;
    int PMessage = 1309;
    int PHistory = 1310;
    int PForceIn = 1320;
    int PForceFinish = 1321;

    // 消息列表分类
    int MNFollow = 1500;
    int MNLike = 1501;
    int MItem = 1502;
    int PMAAbstract = 1510;
    int PMADOther = 1511;
    int PMADSelf = 1512;

    int UItem = 1600;

    int FWhole = 1400;
    int FLike = 1401;
    int FDelete = 1402;

    int HAvatar = 1100;
    int HSearch = 1102;
    int HTitle = 1103;
    int HPublish = 1104;
    int HHelp = 1105;
    int HShop = 1120;

    /**
     * PPM (1308) falls in the 1300 profile range even though it is declared apart from that range.
     */
    int PPM = 1308;

    // 人像抠图混图
    int PPick = 2000;
    int PProcess = 2001;
    int PSave = 2002;
    int PBack = 2003;

    // 人像抠图编辑
    int PAAdd = 2010;
    int PARatio = 2011;
    int PACorner = 2012;
    int PABorder = 2013;
    int PAMirror = 2014;
    int PAMVer = 2015;
    int PARotate = 2016;
    int PADelete = 2017;

    /**
     * PPreview takes 1700, outside the 2000 to 2017 range around it.
     */
    int PPreview = 1700;

    // 打码
    int PMosaic = 2030;
    int PMSave = 2031;
    int PMBack = 2032;
    int PMSwitch = 2033;

    // 叠加图片选择
    int PoSave = 2500;

    // 条码和二维码相关操作
    int QRCIRemovedCenter = 2311;
    int QRCIReplaceCenter = 2310;
    int QRCTPaste = 2312;
    int QRCTClean = 2313;
    int QRCSaved = 2314;
    int QRCIReplaceBg = 2315;
    int QRCIRemovedBg = 2316;

    int AudioLP = 2200;
    int AudioLS = 2201;
    int AudioRP = 2210;
    int AudioRS = 2211;
    int AudioUP = 2220;
    int AudioUS = 2221;

    int CPick = 2600;

    // 新版动图相关 范围 2700-2800
    int DMEdit = 2720;
    int DMAdd = 2730;

    int DMSort = 2710;
    int DMSortCr = 2711;
    int DMSortT = 2712;
    int DMSortCa = 2713;

    int DIDel = 2740;
    int DITop = 2741;
    int DIBottom = 2742;
    int DIDrag = 2743;

    int DCANext = 2751;
    int DCALast = 2750;
    int DCABg = 2752;
    // 截图保存
    int DCASave = 2753;
    // 截图分享
    int DCAShare = 2754;

    // 选择背景 或者图片
    int DCIBgB = 2770;
    int DCIBgN = 2771;
    // 图标切换 原始 或者选择图标
    int DCISwitcher = 2772;
    // 选择类别
    int DCICategory = 2773;
    // 选择标题
    int DCITitle = 2775;
    // 选择属地
    int DCITarget = 2774;

    // 编辑动图入口
    int DCMBack = 2760;
    int DCMInfo = 2761;
    int DCMSave = 2762;

    /**
     * SeClose (1800) sits alone in its hundred.
     */
    int SeClose = 1800;

    /**
     * MNPM (1503) continues the 1500 to 1502 message codes declared earlier.
     */
    int MNPM = 1503;

    // 大卡片类型
    // 以号码为大的卡片类型
    int TMP_P_Ca = 1913;
    /**
     * Card template codes fall between 1912 and 1923.
     */
    int TMP_P_Co = 1912;
    // 以Qr为大的卡片类型
    int TMP_Q_Ca = 1917;
    int TMP_Q_Co = 1916;
    // 以二维码为大的卡片
    int TMP_HW_Pa = 1921;
    int TMP_HW_Co = 1922;
    int TMP_HW_Ca = 1923;

    /**
     * S-prefixed social codes run in order from 1201 to 1208.
     */
    int SLike = 1201;
    int SLikeD = 1202;
    int SComment = 1203;
    int SCommentD = 1204;
    int SApply = 1205;
    int SShare = 1206;
    int SFollow = 1207;
    int STemplate = 1208;

    // 文件拷贝相关
    int FCCopy = 2101;
    /**
     * FCCopy (2101) and FCSwitch share numbers with ApiType file codes. nameOf searches one class
     * at a time, so the overlap does not change labels.
     */
    int FCSwitch = 2102;
}
