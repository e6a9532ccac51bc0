package com.wx.account.koala.bean

/**
 * The newest version: its number, release notes, download link and whether updating is required.
 */
class KLUpdateInfoBean(
    var versionId: String? = null,
    var versionBody: String? = null,
    var downloadUrl: String? = null,
    var mustUpdate: Boolean? = null
)
