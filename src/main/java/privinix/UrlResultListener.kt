package privinix

/**
 * 接收 URL 的回调接口。
 */
fun interface UrlResultListener {
    /**
     * 处理指定 URL。
     * @param url 要处理的 URL。
     */
    fun onUrlReady(url: String)
}
