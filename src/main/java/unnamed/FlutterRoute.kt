package unnamed

/** Flutter 页面路由：页面名及其参数 */
sealed class FlutterRoute(val name: String, val arguments: HashMap<String, Any?>) {

    /** 注册：填写注册信息 */
    class RegisterInfoPage(id: Int, phone: String) : FlutterRoute("RegisterInfoPage", hashMapOf("id" to id, "phone" to phone))
}
