// Stand-in for the app's server: sessions, SMS login, agreements, feedback, the account and its
// privacy password, and the update config.
package stub.server

import kotlin.random.Random

private const val SMS_VALID_MILLIS = 5 * 60 * 1000L

private val agreements = mapOf(1 to "隐私政策", 2 to "用户服务协议", 7 to "第三方SDK清单", 8 to "个人信息收集清单")

internal fun KLStubServer.accountRoutes() {
    for ((type, title) in agreements) {
        pages["/agreement/$type.html"] = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head>" +
            "<body><h1>$title</h1><p>本页是记账应用的《$title》。</p></body></html>"
    }
    setUpdate("1.0.0", "", "", false)

    route("getToken") { call ->
        val token = call.token
        if (token.isEmpty()) newSession(newGuest())
        else userJson(sessions[token] ?: throw Fail(501, "请先登录"), token)
    }

    route("getSMS") { call ->
        val phone = phone(call.body.str("phoneNumber"))
        val code = "%04d".format(Random.nextInt(10000))
        smsCodes[phone] = code to System.currentTimeMillis()
        // Prints the code to the console instead of sending it to the phone.
        println("[stub server] SMS to $phone: 您的验证码是$code，5分钟内有效")
        null
    }

    route("login") { call ->
        val phone = phone(call.body.str("phoneNumber"))
        val sent = smsCodes[phone]
        if (sent == null || sent.first != call.body.str("code")) throw Fail(400, "验证码错误")
        smsCodes.remove(phone)
        if (System.currentTimeMillis() - sent.second > SMS_VALID_MILLIS) throw Fail(400, "验证码已过期")
        newSession(users.find { it.phoneNumber == phone } ?: User(newId(), phone).also { users.add(it) })
    }

    route("getAgreementConfig") {
        agreements.keys.map { mapOf("protocolType" to it, "protocolUrl" to "${baseUrl}agreement/$it.html") }
    }

    route("getFeedResult") { call ->
        if (call.body.size() == 0) throw Fail(400, "反馈内容不能为空")
        feedbackList.add(call.body)
        null
    }

    route("getQuerySecurity") { call ->
        val user = call.user
        mapOf("privacyPassword" to user.privacyPassword, "secureMobile" to user.phoneNumber)
    }

    route("setPassword") { call ->
        val user = call.user
        val password = call.body.str("privacyPassword") ?: ""
        if (user.phoneNumber.isEmpty()) throw Fail(400, "请先设置安全手机")
        if (user.privacyPassword.isNotEmpty()) throw Fail(400, "已设置隐私密码")
        if (!password.matches(Regex("\\d{4}"))) throw Fail(400, "密码须为4位数字")
        if (password != call.body.str("confirmPrivacyPassword")) throw Fail(400, "两次输入的密码不一致")
        user.privacyPassword = password
        null
    }

    route("cancelPassword") { call ->
        val user = call.user
        if (user.privacyPassword.isEmpty()) throw Fail(400, "未设置隐私密码")
        if (user.privacyPassword != call.body.str("privacyPassword")) throw Fail(400, "密码错误")
        user.privacyPassword = ""
        null
    }

    // A forgotten password is replaced by a new random one, sent by SMS to the secure phone.
    route("resetPrivacyPassword") { call ->
        val user = call.user
        if (user.phoneNumber.isEmpty()) throw Fail(400, "请先设置安全手机")
        if (user.privacyPassword.isEmpty()) throw Fail(400, "未设置隐私密码")
        user.privacyPassword = "%04d".format(Random.nextInt(10000))
        // The new password is printed to the console, not sent by SMS.
        println("[stub server] SMS to ${user.phoneNumber}: 您的隐私密码已重置为${user.privacyPassword}")
        null
    }

    route("putChangeName") { call ->
        val user = call.user
        user.nickname = call.body.str("nickname")?.trim()?.takeIf { it.isNotEmpty() } ?: throw Fail(400, "昵称不能为空")
        null
    }

    // Ends the session and answers a fresh guest session in its place.
    route("outAccount") { call ->
        val token = call.body.str("token") ?: call.token
        sessions.remove(token) ?: throw Fail(501, "请先登录")
        newSession(newGuest())
    }

    // Removes the account, its sessions and its data.
    route("postLogoutAccount") { call ->
        val user = sessions[call.body.str("value") ?: call.token] ?: throw Fail(501, "请先登录")
        users.remove(user)
        sessions.values.removeAll { it == user }
        null
    }

    route("getUpdate") { call ->
        if (call.body.str("configKey") != "version_message_info") throw Fail(400, "配置不存在")
        mapOf("configValue" to updateConfig, "status" to updateStatus)
    }
}

private fun phone(phone: String?): String =
    phone?.takeIf { it.matches(Regex("1\\d{10}")) } ?: throw Fail(400, "请输入正确的手机号")
