/*
 * Upload contract used by ImageUploader. The implementer uploads the given file and reports start,
 * finish, the server path or an error through Callback.
 */
package com.yj.www.frameworks.imageuploader;

import java.io.File;

/**
 * 由使用方把选好的图片上传到服务器，并通过Callback告知进度和结果
 */
public interface ImageUploadListener {
    void onUpload(File file, Callback callback);

    interface Callback {
        void onStart();

        void onFinish();

        void onSuccess(String serverPath);

        void onFailure(Exception error);
    }
}
