/*
 * Upload response type with no members of its own beyond BaseFileResponseModel.
 */
package com.dorrafen.www.data.model;

import com.dorrafen.www.data.framework.model.BaseFileResponseModel;

public class ImageUploadResponseModel extends BaseFileResponseModel {
}
