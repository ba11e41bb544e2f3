package com.dorrafen.www.paymentcenter.payment.util;

import com.dorrafen.www.data.model.MpayQueryCertifyStatusResponseModel;

/**
 * 实名认证状态的判断；状态为null时都不成立
 */
public class CertifyStatusChecker {

    public static boolean isUncertified(MpayQueryCertifyStatusResponseModel status) {
        return is(status, "UNCERTIFIED");
    }

    public static boolean isCertifying(MpayQueryCertifyStatusResponseModel status) {
        return is(status, "CERTIFYING");
    }

    public static boolean isCertifyFailed(MpayQueryCertifyStatusResponseModel status) {
        return is(status, "CERTIFY_FAILED");
    }

    public static boolean isCertified(MpayQueryCertifyStatusResponseModel status) {
        return is(status, "CERTIFIED");
    }

    private static boolean is(MpayQueryCertifyStatusResponseModel status, String value) {
        return status != null && value.equals(status.getCertifyStatus());
    }
}
