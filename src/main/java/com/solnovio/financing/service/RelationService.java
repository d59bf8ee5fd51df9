/*
 * Tells whether the contacts book has been uploaded by reading the isUploadContacts config flag
 * through ConfigUtil. Callers can gate an action on it, and a toast is shown when the upload
 * hasn't happened.
 */
package com.solnovio.financing.service;

import android.content.Context;

import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.ToastUtil;

/**
 * 人脉：是否已上传通讯录（配置isUploadContacts）
 */
public class RelationService {
    private static RelationService instance;

    public static synchronized RelationService getInstance() {
        if (instance == null) {
            instance = new RelationService();
        }
        return instance;
    }

    public boolean isUploadContacts() {
        // A missing or unrecognised value counts as not uploaded, because the default passed is
        // false.
        return ConfigUtil.getBooleanConfig("isUploadContacts", false);
    }

    /**
     * 已上传返回true；否则提示message并返回false
     */
    public boolean checkHasUploadContacts(Context ctx, String message) {
        if (isUploadContacts()) {
            return true;
        }
        // The caller's message is shown only on the not-uploaded path, and the false result lets
        // the caller stop there.
        ToastUtil.showToast(ctx, message);
        return false;
    }
}
