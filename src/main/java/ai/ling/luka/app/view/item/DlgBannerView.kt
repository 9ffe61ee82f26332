package ai.ling.luka.app.view.item

import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.IconString
import ai.ling.luka.app.ResourceManager.ResourceManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.view.ViewPager
import android.widget.ImageView
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoader

/** Banner of the plugin's pictures for a dialog; the page turned to is reported, counted from 0. */
class DlgBannerView(ctx: Context) : Banner(ctx) {

    init {
        setImageLoader(object : ImageLoader() {
            override fun displayImage(context: Context?, path: Any, imageView: ImageView) {
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                imageView.setImageDrawable(path as? Drawable)
            }
        })
        isAutoPlay(false)
    }

    /** Takes IconNormalString or IconString names. */
    fun setBannerData(icons: List<Any>) {
        setImages(icons.map {
            when (it) {
                is IconNormalString -> ResourceManager.icon(it)
                is IconString -> ResourceManager.icon(it)
                else -> null
            }
        }).start()
    }

    fun setOnPageSelected(onSelected: (Int) -> Unit) {
        setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = onSelected(position)
        })
    }
}
