package com.dorrafen.www.data.framework.model;

/**
 * 文件上传的应答：服务器上的图片地址
 */
public class BaseFileResponseModel extends BaseResponseModel {
    private String picPath;

    public String getPicPath() {
        return picPath;
    }
}
