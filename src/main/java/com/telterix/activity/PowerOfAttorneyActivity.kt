/*
 * Subclasses BusinessLicenseActivity, overriding only the example image and the upload result
 * value.
 */
package com.telterix.activity

import com.telterix.R

/**
 * 授权书示例；上传后以 4 返回
 */
class PowerOfAttorneyActivity : BusinessLicenseActivity() {
    override val uploadResult = 4
    override val example = R.mipmap.example_power_of_attorney
}
