/*
 * Uploads local files to an Alibaba Cloud OSS bucket through one shared client held in this
 * object. initOssClient stores the endpoint, bucket, key prefix and STS token credentials from an
 * OssEntity, then builds the client. Each upload method builds a PutObjectRequest for that bucket,
 * forwards byte progress to the caller and sends it. uploadFile derives the object key from the
 * prefix, folder and file name, while uploadObject uses the key it is given unchanged.
 */
package ai.ling.osslibrary.controller

import ai.ling.lib.skel.extension.logInfo
import ai.ling.osslibrary.entity.OssEntity
import android.content.Context
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import java.io.File

/**
 * initOssClient must be called before any upload; otherwise the uploads throw
 * IllegalStateException.
 */
object OssController {
    /**
     * Null until initOssClient runs. Both upload methods test it to decide between uploading and
     * throwing.
     */
    private var ossClient: OSSClient? = null
    private lateinit var endpoint: String
    private lateinit var credentialProvider: OSSCredentialProvider
    private lateinit var bucketName: String
    private lateinit var putPrefix: String

    fun initOssClient(context: Context, ossEntity: OssEntity) {
        logInfo("upload initOssClient()")
        endpoint = ossEntity.endpoint
        val accesskeyid = ossEntity.accesskeyid
        val accesskeysecret = ossEntity.accesskeysecret
        val securitytoken = ossEntity.securitytoken
        credentialProvider = OSSStsTokenCredentialProvider(accesskeyid, accesskeysecret, securitytoken)
        bucketName = ossEntity.bucket
        putPrefix = ossEntity.putPrefix
        // Calling this again replaces the client and every stored setting for later uploads. The
        // client is tied to the application context rather than the caller's.
        ossClient = OSSClient(context.applicationContext, endpoint, credentialProvider)
    }

    @Throws(ClientException::class, ServiceException::class)
    fun uploadFile(folder: String, file: File, onProgress: (Long, Long) -> Unit = { _, _ -> }) {
        if (ossClient != null) {
            val objectKey: String = buildObjectKey(folder, file)
            val put = PutObjectRequest(bucketName, objectKey, file.path)
            put.setProgressCallback(object : OSSProgressCallback<PutObjectRequest?> {
                override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
                    onProgress.invoke(currentSize, totalSize)
                }
            })
            // putObject is the SDK's blocking upload, so this returns only when the upload ends.
            // Client and service errors reach the caller as the declared exceptions.
            ossClient?.putObject(put)
        } else {
            throw IllegalStateException("initOssClient must be called before uploading data")
        }
    }

    @Throws(ClientException::class, ServiceException::class)
    fun uploadObject(objectKey: String, sourceFile: File, onProgress: (Long, Long) -> Unit = { _, _ -> }) {
        if (ossClient != null) {
            val put = PutObjectRequest(bucketName, objectKey, sourceFile.path)
            put.setProgressCallback(object : OSSProgressCallback<PutObjectRequest?> {
                override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
                    onProgress.invoke(currentSize, totalSize)
                }
            })
            ossClient?.putObject(put)
        } else {
            throw IllegalStateException("initOssClient must be called before uploading data")
        }
    }

    private fun buildObjectKey(folder: String, file: File): String {
        // The prefix is joined with no separator, so it must carry its own slash. For example,
        // prefix "p/", folder "img" and file "a.jpg" give "p/img/a.jpg", and an empty folder gives
        // "p/a.jpg".
        return "" + putPrefix + "" + if (folder.isEmpty()) file.name else folder + "/" + file.name
    }


}
