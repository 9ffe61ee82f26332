package ai.ling.lib.download.model

/**
 * 当网络请求成功后发出的消息，通过 onSuccess 通知下载已经发起成功
 *
 */
class DownloadStart
