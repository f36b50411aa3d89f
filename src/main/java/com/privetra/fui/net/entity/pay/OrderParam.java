/*
 * Carries the fields of a payment order request. The caller supplies the price, coupon, inviter,
 * discount, product type and month. The constructor fills in the account, device and network
 * identity from shared singletons. The phone and group fields stay null or zero unless the caller
 * sets them afterwards through the public fields. valid() is the check to run before the order is
 * sent.
 */
package com.privetra.fui.net.entity.pay;

import android.text.TextUtils;

import com.privetra.account.AccountManager;
import com.privetra.common.image.NetworkUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.utils.prefs.DeviceInfo;

import java.io.Serializable;

public class OrderParam implements Serializable {

    public String deviceInfo;  //手机设备ID
    public int totalFee; //总价
    public String spbillCreateIp; //客户端终端IP
    public String uid; //用户账号ID
    public String userPhone; //用户手机号，可选项

    public String userSourceID;
    public String unionID;

    public String groupSourceID; //传入的群唯一ID，可选项
    public String groupName; //传入群的群名，可选项
    public int memberSize; //传入群成员人数，可选项

    public String couponID; //所使用优惠券的ID
    public String inviteID; //邀请方的ID

    public int discount;  // 优惠金额

    public int productType; //商品类型
    public int month;//月份

    public OrderParam(int totalFee, String couponID,
                      String inviteID,
                      int discount,
                      int productType, int month) {
        this.totalFee = totalFee;
        this.couponID = couponID;
        this.inviteID = inviteID;
        this.discount = discount;
        this.productType = productType;
        this.month = month;

        // Identity values are read once, at construction. A later login or account change does not
        // update an existing object, so it has to be rebuilt to pick up the new uid.
        this.uid = AccountManager.getInstance().getUidString();
        this.userSourceID = AccountManager.getInstance().getUserSourceId();
        this.unionID = AccountManager.getInstance().getUnionId();
        this.deviceInfo = DeviceInfo.getInstance().getCachedDeviceId(FuiApplication.getInstance());
        this.spbillCreateIp = NetworkUtil.getIpAddress(true);
    }

    /**
     * Fails when totalFee is zero or negative, or when uid or userSourceID is null or empty. For
     * example, totalFee 0 with a good uid fails. deviceInfo, the IP, unionID and the optional
     * fields are not checked.
     */
    public boolean valid() {
        return totalFee > 0 && !TextUtils.isEmpty(uid) &&
                !TextUtils.isEmpty(userSourceID);
    }


    /**
     * Prints every field, including the device ID and IP, so logging this object writes those
     * values out.
     */
    @Override
    public String toString() {
        return "OrderParam{" +
                "deviceInfo='" + deviceInfo + '\'' +
                ", totalFee=" + totalFee +
                ", spbillCreateIp='" + spbillCreateIp + '\'' +
                ", uid='" + uid + '\'' +
                ", userPhone='" + userPhone + '\'' +
                ", userSourceID='" + userSourceID + '\'' +
                ", unionID='" + unionID + '\'' +
                ", groupSourceID='" + groupSourceID + '\'' +
                ", groupName='" + groupName + '\'' +
                ", memberSize=" + memberSize +
                ", couponID='" + couponID + '\'' +
                ", inviteID='" + inviteID + '\'' +
                ", discount=" + discount +
                ", productType=" + productType +
                ", month=" + month +
                '}';
    }
}
