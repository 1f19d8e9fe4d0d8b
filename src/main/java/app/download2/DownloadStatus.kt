package app.download2

/**
 * 下载任务状态。ordinal 会直接传给 H5（getDownloadStatus / onDownloadStatus），所以顺序不能改。
 */
enum class DownloadStatus {
    /** 等待下载（排队中或刚创建） */
    WAITING,

    /** 下载中 */
    DOWNLOADING,

    /** 已暂停 */
    PAUSED,

    /** 下载完成 */
    COMPLETED,

    /** 下载失败 */
    FAILED
}
