/*
 * Wraps a youth Banner 160dp tall that loads pages through BannerImageLoader and turns every 4000
 * ms.
 */
package ai.ling.luka.app.view.item

import ai.ling.luka.app.repo.entity.BannerEntity
import android.content.Context
import android.widget.RelativeLayout
import com.youth.banner.Banner
import org.jetbrains.anko.dip

/** Auto-turning banner of the catalogue's banner images; a tap reports the page, counted from 1. */
class BannerView(ctx: Context) : RelativeLayout(ctx) {

    private val banner = Banner(ctx).apply {
        setImageLoader(BannerImageLoader())
        setDelayTime(4000)
    }

    init {
        addView(banner, LayoutParams(LayoutParams.MATCH_PARENT, dip(160)))
    }

    fun setBannerData(banners: List<BannerEntity>) {
        // Pages follow the list's order; each call replaces the images and restarts the banner.
        banner.setImages(banners.map { it.imageUrl }).start()
    }

    fun setOnBannerClick(onClick: (Int) -> Unit) {
        // The position is passed through unchanged.
        banner.setOnBannerClickListener { position -> onClick(position) }
    }
}
