/*
 * Loads a native Lua resource plugin and serves app resources from it: colors, strings, numbers,
 * animation, audio and video paths, and icon bitmaps. The object's init loads the native library,
 * creates a plugin handle, injects the native runtime into it and runs the plugin's main.lua from
 * APK assets. Every later lookup passes that handle, an enum constant's name and an optional
 * section to a JNI call. Relative paths that come back are prefixed with the active asset root so
 * they can be opened through AssetManager. Static helpers report the device type, the accept
 * language and whether asset paths exist.
 */
package ai.ling.luka.app.ResourceManager

import ai.ling.lib.skel.extension.logInfo
import ai.ling.luka.app.repo.network.ApiClient
import android.app.Application
import android.content.res.AssetFileDescriptor
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * 通过原生插件读取资源:字符串、图片、数值、颜色、动画、音频以及视频
 */
object ResourceManager {

    private var plugin: Long? = null
    private const val assetsPluginsDir = "plugins"
    private var pluginName: String? = null
    private var pluginDir: String? = null
    /**
     * Computed once, on first read. Init calls loadPluginEntry, which sets pluginName before
     * reading this, so the value becomes "plugins/ai_ling_luka_assets_app/". A later
     * loadPluginEntry with another name changes pluginDir but not this root.
     */
    private val activeAssetPluginRootDir by lazy {
        if (
                pluginName == null
        ) {
            return@lazy "$assetsPluginsDir/"
        }
        "$assetsPluginsDir/${pluginName}/"
    }

    /**
     * Internal-storage counterpart of the asset plugins folder, e.g. "<filesDir>/plugins";
     * loadPluginEntry appends the plugin name to form pluginDir, where videoStr writes its copies.
     */
    private val pluginsDir by lazy {
        "${context.filesDir}/$assetsPluginsDir"
    }


    /**
     * Resolved reflectively from ActivityThread on first use, so no caller has to hand in a
     * Context.
     */
    val context: Application by lazy {
        val mainThreadClazz = Class.forName("android.app.ActivityThread")
        mainThreadClazz.getMethod("currentApplication")
            .invoke(mainThreadClazz.getMethod("currentActivityThread")
                .invoke(null)) as Application
    }

    var defaultSku = "machi_b"

    private external fun loadPlugin(): Long
    private external fun requireAssetLuaFileWithBuffer(
            plugin: Long,
            relativePath: String,
            assetManager: AssetManager
    )

    private external fun injectNativeRuntimeToPlugin(plugin: Long)


    /**
     * The library must be loaded before any external call, and the runtime is injected before
     * main.lua runs. loadPlugin returns a non-null Long, so the apply block always executes.
     */
    init {
        System.loadLibrary("resource_manager")
        plugin = this.loadPlugin()
        plugin?.apply {
            this@ResourceManager.injectNativeRuntimeToPlugin(this)
            this@ResourceManager.loadPluginEntry(
                    this,
                    "ai_ling_luka_assets_app"
            )
        }
    }

    /**
     * Records the name and copy directory, then executes main.lua from the active asset root.
     */
    fun loadPluginEntry(plugin: Long, name: String) {
        pluginName = name
        pluginDir = "$pluginsDir/$name/"
        "${pluginDir}main.lua"
        this@ResourceManager.requireAssetLuaFile(
                plugin,
                "${activeAssetPluginRootDir}main.lua"
        )
    }

    /**
     * The AssetManager is passed so the native side can read the Lua source straight from APK
     * assets.
     */
    fun requireAssetLuaFile(plugin: Long, relativePath: String) {
        val assets: AssetManager = context.assets;
        this@ResourceManager.requireAssetLuaFileWithBuffer(plugin, relativePath, assets)
    }

    private external fun color(plugin: Long, colorID: String, section: String?): DoubleArray?
    fun color(colorID: AppColor): Int {
        return this.color(colorID.name, null)
    }

    /**
     * Throws NullPointerException if no plugin handle exists. The native call yields HSV with hue
     * in degrees and saturation and value on a 0–100 scale, rescaled here to 0–1. For example,
     * [210, 50, 100] becomes hue 210, s 0.5, v 1.0. A null result falls back to black.
     */
    private fun color(colorID: String, section: String?): Int {
        val plugin = this.plugin ?: throw NullPointerException()
        var color = color(plugin, colorID, section)

        // prevent jni returning null
        if (color == null) {
            color = doubleArrayOf(0.0, 0.0, 0.0)
        }

        return Color.HSVToColor(
                floatArrayOf((color[0].toFloat()), (color[1] / 100.0).toFloat(), (color[2] / 100.0).toFloat())
        )
    }

    private external fun str(plugin: Long, strID: String, section: String?): String?
    fun str(strID: AppString): String {
        return this.str(strID.name, null)
    }

    /**
     * A missing string becomes "", which the path helpers below treat as "no resource".
     */
    private fun str(strID: String, section: String?): String {
        val plugin = this.plugin ?: throw NullPointerException()
        return str(plugin, strID, section) ?: ""
    }

    private external fun number(plugin: Long, numberID: String, section: String?): Double?
    fun number(numberID: AppNumber): Double {
        return this.number(numberID.name, null)
    }

    /**
     * A missing number becomes 0.0.
     */
    private fun number(numberID: String, section: String?): Double {
        val plugin = this.plugin ?: throw NullPointerException()
        return number(plugin, numberID, section)?.toDouble() ?: 0.0
    }

    /**
     * Returns an asset-relative animation path, or null when the plugin has no entry for this
     * name.
     */
    fun lottieStr(strID: LottieString): String? {
        val animationDIr = this.str(strID.name, LottieString.section())
        logInfo(this,"animationDIr is  $animationDIr  name is ${strID.name}")
        if (animationDIr == "") {
            return null
        }
        return "$activeAssetPluginRootDir${animationDIr}"
    }

    /**
     * Any failure to open the descriptor, such as a missing asset, yields null rather than an
     * exception.
     */
    fun audio(strID: AudioString): AssetFileDescriptor? {
        val afd = audioStr(strID) ?:
        return null
        return try {
            context.assets.openFd(afd)
        } catch (e: Exception) {
            null
        }
    }


    private fun audioStr(strID: AudioString): String? {
        val audio = this.str(strID.name, AudioString.section())
        if (audio == "") {
            return null
        }
        return "$activeAssetPluginRootDir${audio}"
    }


    /**
     * Chunk size in bytes for the asset-to-file copy in videoStr.
     */
    val bufferSize = 1024

    /**
     * Copies the asset video into internal storage on every call, overwriting any earlier copy,
     * and returns the absolute file path. For example, entry "v/intro.mp4" is read from
     * "plugins/ai_ling_luka_assets_app/v/intro.mp4" and written to
     * "<filesDir>/plugins/ai_ling_luka_assets_app/v/intro.mp4". Any exception returns null.
     */
    fun videoStr(strID: VideoString): String? {
        val videoPath = this.str(strID.name, VideoString.section())

        if (videoPath == "") {
            return null
        }

        val ap = "$activeAssetPluginRootDir${videoPath}"
        val lp = "$pluginDir${videoPath}"

        var ips: InputStream? = null
        var ops: OutputStream? = null

        return try {
            ips = context.assets.open(ap)
            File(lp).also { r ->
                if (!r.parentFile.exists()) {
                    r.parentFile.mkdirs()
                }
                if (!r.exists()) {
                    r.createNewFile()
                }
                ops = FileOutputStream(r).also { os ->
                    ips!!.copyTo(os, bufferSize)
                }
            }

            lp
        } catch (e: Exception) {
            null
        } finally {
            // The input is closed and the output flushed and closed whether or not the copy
            // succeeded.
            ips?.close()
            ops?.flush()
            ops?.close()
        }
    }

    /**
     * The default section makes plain IconString lookups use their own section; the other icon
     * types pass theirs explicitly.
     */
    private fun iconStr(strID: String, section: String? = IconString.section()): String? {
        val icon = this.str(strID, section)
        if (icon == "") {
            return null
        }
        return "$activeAssetPluginRootDir$icon"
    }

    fun icon9Str(strID: Icon9String): String? {
        return this.iconStr(strID.name, Icon9String.section())
    }

    private fun iconNormalStr(strID: IconNormalString): String? {
        logInfo(this,"path name is ${strID.name}")
        val path = this.iconStr(strID.name, IconNormalString.section())
        logInfo(this,"path is  $path")
        return path
    }

    /**
     * Sets inDensity to 480 and the target density to the screen's density, so the decoder scales
     * by densityDpi/480. A 300 px image becomes 200 px on a 320 dpi screen. Returns null when
     * there is no entry or the asset can't be read.
     */
    fun icon(strID: Icon9String): Drawable? {
        this.icon9Str(strID)?.also { path ->
            logInfo(this,"path is $path")
            val dm = context.resources.displayMetrics
            val opts = BitmapFactory.Options()
            opts.inDensity = 480
            opts.inScreenDensity = dm.densityDpi
            opts.inTargetDensity = dm.densityDpi
            return try{
                context.assets.open(path).use { BitmapFactory.decodeStream(it, null, opts) }
                    .run { BitmapDrawable(context.resources, this) }
            } catch (e: IOException){
                null
            }
        }
        return null
    }

    /**
     * Decodes with the same density scaling as the other icon overloads, but to RGB_565, which
     * keeps no alpha and uses two bytes per pixel. The stream is closed in finally.
     */
    fun icon(strID: IconNormalString): Drawable? {
        this.iconNormalStr(strID)?.also { path ->
            logInfo(this,"path is $path")
            val dm = context.resources.displayMetrics
            val opts = BitmapFactory.Options()
            opts.inPreferredConfig = Bitmap.Config.RGB_565
            opts.inPurgeable = true
            opts.inInputShareable = true
            opts.inDensity = 480
            opts.inScreenDensity = dm.densityDpi
            opts.inTargetDensity = dm.densityDpi
            var inputStream : InputStream? = null
            return try{
               inputStream = context.assets.open(path)
               BitmapFactory.decodeStream(inputStream, null, opts)
                    .run { BitmapDrawable(context.resources, this) }
            } catch (e: IOException){
                null
            }finally {
                inputStream?.close()
            }
        }
        return null
    }

    /**
     * Same decoding as the Icon9String overload, looked up under IconString's default section.
     */
    fun icon(strID: IconString): Drawable? {
        this.iconStr(strID.name)?.also { path ->
            val dm = context.resources.displayMetrics
            val opts = BitmapFactory.Options()
            opts.inDensity = 480
            opts.inScreenDensity = dm.densityDpi
            opts.inTargetDensity = dm.densityDpi
            return try {
                context.assets.open(path).use { BitmapFactory.decodeStream(it, null, opts) }
                        .run { BitmapDrawable(context.resources, this) }
            }catch (e: IOException){
                null
            }
        }
        return null
    }

    @JvmStatic
    fun lukaDeviceType(): String {
        return defaultSku
    }

    @JvmStatic
    fun appAcceptLanguage(): String {
        return ApiClient.acceptLanguage
    }

    /**
     * True only when filesCount returns 0, which happens only for an asset that can be opened as a
     * file.
     */
    @JvmStatic
    fun fileExists(filePath: String): Boolean {
        return filesCount(filePath) == 0
    }

    /**
     * True only for an asset directory with at least one entry; an empty or missing directory
     * gives false.
     */
    @JvmStatic
    fun dirExists(dirPath: String): Boolean {
        return filesCount(dirPath) > 0
    }

    /**
     * 目录返回其中条目数,文件返回 0,不存在返回 -1
     */
    @JvmStatic
    private fun filesCount(path: String): Int {
        val filePath = "$activeAssetPluginRootDir$path"
        val assets = context.assets
        return try {
            // list returns entries for a directory but an empty array for a file or a missing
            // path, so opening the path is what separates a file (0) from nothing (-1).
            val files = assets.list(filePath)
            if (files.size > 0) {
                return files.size // dir has files
            }
            var inputStream: InputStream? = null
            try {
                inputStream = assets.open(filePath)
                if (inputStream != null) 0 else -1 // file exists
            } catch (ex: IOException) {
                -1 // file not exists
            } finally {
                inputStream?.close()
            }
        } catch (ex: Exception) {
            -1
        }
    }
}
