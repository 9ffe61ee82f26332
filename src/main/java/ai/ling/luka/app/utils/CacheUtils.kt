/*
 * Periodically removes a user's cached voice-message audio. clearExpiredCache keeps a per-user
 * timestamp in FileCache: on the first call it only stores the current time, and once more than
 * seven days have passed it runs deleteAudioFiles and stores a fresh time. deleteAudioFiles walks
 * the stored chat records and deletes the file behind each audio record. It then sweeps matching
 * .aac files from the first such file's directory and clears the user's records. md5 gives the
 * lowercase hex digest that removeFile logs.
 */
package ai.ling.luka.app.utils

import ai.ling.lib.skel.extension.deleteRecursively
import ai.ling.lib.skel.extension.logInfo
import ai.ling.luka.app.repo.ImRecordRepo
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.unit.weichat.RecycleviewHelper
import ai.ling.luka.app.unit.weichat.model.AudioChatModel
import ai.ling.luka.app.unit.weichat.model.OtherAudioChatModel
import ai.ling.repo.FileCache
import java.io.File
import java.io.FilenameFilter
import java.security.NoSuchAlgorithmException

object CacheUtils {

    //清理缓存
    fun clearExpiredCache() {
        val user = UserRepository.user
        // Without a logged-in user there is no key to track, so nothing is cleared.
        val userId = user?.userId ?: return
        // The timestamp is stored as a string of epoch milliseconds under a key ending in the user
        // id, and "0" marks a user with no stored time yet.
        val clearTime = FileCache.getDefault().getStringOrDefault("key_clear_time" + userId, "0")
        if (clearTime == "0") {
            FileCache.getDefault().putString("key_clear_time" + userId, "" + System.currentTimeMillis())
        } else {
            val currentTime = System.currentTimeMillis()
            // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, which fits in Int, so cleanup runs only
            // when the stored time is more than a week old.
            if (currentTime - clearTime.toLong() > 7 * 24 * 60 * 60 * 1000) {
                // File paths are read from the stored records, so the records are cleared once the
                // file pass has read them.
                deleteAudioFiles(userId)
                FileCache.getDefault().putString("key_clear_time" + userId, "" + System.currentTimeMillis())
            }
        }
    }

    //删除语音消息文件，以及所在目录下剩余的 .aac 文件
    private fun deleteAudioFiles(userId: String){
        ImRecordRepo.loadDataWraps { list ->
            var fileDir: File? = null
            list.forEach {
                // Only records whose class name matches one of the two audio models are touched,
                // and other message types are skipped.
                if (it.className == AudioChatModel::class.java.name){
                    val audioChatModel = RecycleviewHelper.changeWrapModelToBaseModel(it) as AudioChatModel
                    val cache = removeFile(audioChatModel.path)
                    // The directory of the first audio file found is the only one swept below.
                    if(fileDir == null){
                        fileDir = File(audioChatModel.path).parentFile
                    }
                    logInfo(this,"delete success $cache")
                }else if(it.className == OtherAudioChatModel::class.java.name){
                    val otherChatMode = RecycleviewHelper.changeWrapModelToBaseModel(it) as OtherAudioChatModel
                    val cache = removeFile(otherChatMode.filePath)
                    if(fileDir == null){
                        fileDir = File(otherChatMode.filePath).parentFile
                    }
                    logInfo(this,"delete success $cache")
                }
            }
            logInfo(this,"list files is ${fileDir?.listFiles(FilenameFilter { _, name ->
                logInfo(this,"name is "+name)
                !name.contains("-") && name.endsWith(".aac")
            })}")
            // Deletes .aac files in that directory whose names contain no hyphen; with no audio
            // records fileDir stays null and the sweep is skipped.
            fileDir?.listFiles(FilenameFilter { _, name ->
                logInfo(this,"name is "+name)
                !name.contains("-") && name.endsWith(".aac")
            })?.forEach {
                val result = it.deleteRecursively()
                logInfo(this,"success $result")
            }
            ImRecordRepo.clearUserRecords(userId)
        }
    }

    private fun removeFile(path: String): Boolean {
        logInfo(this, path)
        logInfo(this, md5(path))
        val cacheFile = File(path)
        return cacheFile.deleteRecursively()
    }

    fun md5(text: String): String {
        return try {
            val digest = java.security.MessageDigest
                .getInstance("MD5")
            digest.update(text.toByteArray())
            val messageDigest = digest.digest()
            // Create Hex String
            val hexString = StringBuffer()
            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF maps a negative byte into 0..255 and the loop pads to two
                // digits, e.g. byte -1 gives "ff" and byte 10 gives "a", padded to "0a", so the
                // result is 32 hex characters.
                var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
                while (h.length < 2) {
                    h = "0$h"
                }
                hexString.append(h)
            }
            hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            ""
        }

    }
}
