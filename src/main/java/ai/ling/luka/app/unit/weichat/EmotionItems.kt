/*
 * Builds a lookup of eight GuideMessage entries, each keyed by the same string passed as its first
 * argument. Each entry pairs two string resources with a resource id read from the main theme's
 * styled attributes. The map is filled once when an instance is constructed and stays a public,
 * mutable HashMap.
 */
package ai.ling.luka.app.unit.weichat

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.view.GuideMessage

class EmotionItems {

  val items = HashMap<String, GuideMessage>()
  init {
    val app = PbrApplication.getInstance()
    // This attribute array must be recycled once the reads below are done; getResourceId(i, 0)
    // yields 0 when the theme defines no resource at index i.
    val typeArray = app.theme.obtainStyledAttributes(PbrApplication.getMainTheme(), R.styleable.change_item)
    items.clear()
    items["im_get_up"] = GuideMessage("im_get_up", R.string.emotion_imsend_get_up, R.string.emotion_label_imsend_get_up, typeArray.getResourceId(3, 0), "")
    items["im_brush"] = GuideMessage("im_brush", R.string.emotion_brush, R.string.emotion_label_brush, typeArray.getResourceId(0, 0), "")
    items["im_eat"] = GuideMessage("im_eat", R.string.emotion_imsend_eat, R.string.emotion_label_imsend_eat, typeArray.getResourceId(2, 0), "")
    items["im_sleep"] = GuideMessage("im_sleep", R.string.emotion_imsend_sleep_machi, R.string.emotion_label_imsend_sleep, typeArray.getResourceId(6, 0), "")
    items["im_read"] = GuideMessage("im_read", R.string.emotion_imsend_read_machi, R.string.emotion_label_imsend_read, typeArray.getResourceId(5, 0), "")
    items["like"] = GuideMessage("like", R.string.emotion_like_machi, R.string.emotion_label_like, typeArray.getResourceId(4, 0), "")
    items["sneeze"] = GuideMessage("sneeze", R.string.emotion_imsend_sneeze_machi, R.string.emotion_label_imsend_sneeze, typeArray.getResourceId(7, 0), "")
    items["im_dizzy"] = GuideMessage("im_dizzy", R.string.emotion_imsend_dizzy_machi, R.string.emotion_label_imsend_dizzy, typeArray.getResourceId(1, 0), "")
    typeArray.recycle()
  }
}
