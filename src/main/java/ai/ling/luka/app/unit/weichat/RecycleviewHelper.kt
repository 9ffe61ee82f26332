/*
 * Owns the chat message list shown in a RecyclerView. It holds an in-memory list of models that
 * backs a MultiTypeAdapter, plus a list of database wrappers at matching indexes. setRecycleView
 * must run first: it attaches the adapter and hands that adapter to the audio manager. History is
 * loaded once from the repository and rebuilt by class name. New messages are appended, optionally
 * after a time marker, and are saved asynchronously when a user id is known.
 */
package ai.ling.luka.app.unit.weichat

import ai.ling.lib.skel.extension.logInfo
import ai.ling.luka.app.repo.ImRecordRepo
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.unit.weichat.model.BaseModel
import ai.ling.luka.app.unit.weichat.model.DataWrapModel
import ai.ling.luka.app.unit.weichat.model.DeviceStateTipModel
import ai.ling.luka.app.unit.weichat.model.TimeText

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.google.gson.Gson

import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

object RecycleviewHelper {
    private var recyclerView: RecyclerView? = null
    /**
     * This is the gap, in milliseconds, between a new message and the previous row above which a
     * TimeText row is inserted first.
     */
    private const val TIMENOTIFY = 60000 //1分钟
    private val adapter = MultiTypeAdapter()
    private var recyclerData = ArrayList<BaseModel>()
    /**
     * These wrappers must stay index-aligned with recyclerData, because
     * notifyDataSetChanged(baseModel) finds a wrapper by its model's index there.
     */
    private var dateWrapModelList = mutableListOf<DataWrapModel>()
    private val gson by lazy { Gson() }


    fun setRecycleView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        this.recyclerView?.layoutManager = LinearLayoutManager(this.recyclerView?.context)
        adapter.items = recyclerData
        this.recyclerView?.adapter = adapter

        if (!ChatAudioManager.isInitialized()) {
            ChatAudioManager.init(recyclerView.context, adapter)
        }
    }

    fun <T> register(clazz: Class<out T>, binder: ItemViewBinder<T, *>) {
        adapter.register(clazz, binder)
    }

    fun loadHistoryData(onCompleteCallbak: () -> Unit = {}) {
        ImRecordRepo.loadDataWraps { dataList ->
            logInfo("dao callback ${dateWrapModelList.size} ${recyclerData.size}  ${dataList.size}")
            // If wrappers are already in memory, the cached rows are only redrawn and the database
            // result is not used.
            if (dateWrapModelList.size != 0) {
                notifyDataSetChange()
                onCompleteCallbak()
            } else {
                dateWrapModelList.addAll(dataList)
                recyclerData.clear()
                // Each stored wrapper is rebuilt into its concrete model, which keeps both lists
                // at the same indexes.
                dataList.forEach { data ->
                    recyclerData.add(changeWrapModelToBaseModel(data))
                }
                notifyDataSetChanged()
                onCompleteCallbak()
            }
        }
    }


    fun scrollToBottom(smooth: Boolean = false) {
        logInfo("recycleview is $recyclerView")
        if (recyclerView == null) return
        if (recyclerData.size == 0) return
        // The true branch jumps straight to the last row. The false branch first aligns that row
        // to the top, then posts a task to align its bottom.
        if (smooth) {
            recyclerView?.scrollToPosition(recyclerData.size - 1)
        } else {
            recyclerView?.let {
                val layoutManager = it.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(recyclerData.size - 1, 0);
                // The task is posted so that it runs after layout, when the last row's view exists
                // and has been measured.
                it.post(ScrollToBottomTask(it, layoutManager))
            }
        }
    }

    private class ScrollToBottomTask(val recyclerView: RecyclerView, val linearLayoutManager: LinearLayoutManager) : Runnable {
        override fun run() {
            (recyclerView.layoutManager as LinearLayoutManager).run {
                //通过LayoutManager找到最后一个item的view
                val view = findViewByPosition(recyclerData.size-1)
                if (view != null) {
                    // The offset puts the row's bottom at the list's bottom. For example, a 1000
                    // px list with a 300 px row gives an offset of 700. A row taller than the list
                    // gives a negative offset.
                    linearLayoutManager.scrollToPositionWithOffset(
                        recyclerData.size - 1,
                        (RecycleviewHelper.recyclerView?.measuredHeight ?: view.measuredHeight) - view.measuredHeight
                    )
                }
            }
        }
    }


    fun <T : BaseModel> addDataAndNotifyAll(model: T) {
        addDataAndChecktime(model)
        adapter.notifyDataSetChanged()
    }

    fun <T : BaseModel> addDataAndNotifyLastOne(model: T) {
        addDataAndChecktime(model)
        notifyItemInserted()
    }

    /**
     * 插入一个消息到最后一条数据之前
     */
    fun <T : DeviceStateTipModel> addDataAndNotifyLastSecond(model: T) {
        recyclerView?.let {
            // The list must already hold at least one row. The tip is inserted before the current
            // last row.
            recyclerData.add(recyclerData.size - 1, model)
            dateWrapModelList.add(dateWrapModelList.size - 1, DataWrapModel("", model))
            // After the insert the tip sits at size - 2, second from last.
            adapter.notifyItemInserted(recyclerData.size - 2)
        }
    }


    fun <T : BaseModel> addDataWithOutChecktime(model: T) {
        add(model)
        notifyItemInserted()
    }

    fun <T : BaseModel> add(model: T) {
        // Rows go into the in-memory list only while a view is attached, but the model is still
        // persisted.
        recyclerView?.let {
            recyclerData.add(model)
        }
        addModelToDB(model)
    }

    fun notifyDataSetChanged(baseModel: BaseModel? = null) {
        baseModel?.let {
            logInfo("baseModel $it contain ${recyclerData}")
            val indexOf = recyclerData.indexOf(it)

            // If the model is not found, the method returns before the adapter is notified, so
            // nothing is saved or redrawn.
            if (indexOf == -1) return
            // The wrapper at the same index gets the model's current JSON and is saved again.
            val get = dateWrapModelList.get(indexOf)
            val json = gson.toJson(baseModel)
            get.jsonStr = json
            ImRecordRepo.saveDataWrap(get)
        }
        adapter.notifyDataSetChanged()
    }


    fun notifyDataSetChange() {
        adapter.notifyDataSetChanged()
    }

    //数据库保存的对象需要在这里转化
    fun changeWrapModelToBaseModel(model: DataWrapModel): BaseModel {
        // The stored class name selects the type that Gson builds. An unknown name makes
        // Class.forName throw ClassNotFoundException.
        val javaClass = Class.forName(model.className)
        val fromJson = gson.fromJson(model.jsonStr, javaClass)
        return fromJson as BaseModel
    }

    private fun addModelToDB(data: BaseModel) {
        val userId = UserRepository.instance.userEntity?.userId
        // With no user id, the model is neither saved nor added to the wrapper list.
        userId?.let {
            val model = DataWrapModel(it, data)
            ImRecordRepo.saveDataWrapAsync(model)
            if (recyclerView != null) {
                dateWrapModelList.add(model)
            }
        }
    }

    private fun <T : BaseModel> addDataAndChecktime(data: T) {
        //当前时间比上一个时间戳加大于timenotify就显示时间
        if (recyclerData.size == 0 || data.timestamp - recyclerData.last().timestamp > TIMENOTIFY) {
            add(TimeText(System.currentTimeMillis()))
            notifyItemInserted()
        }

        // The timestamp is then overwritten with the current time, so the saved value is the time
        // of adding.
        data.timestamp = System.currentTimeMillis()
        add(data)
    }

    private fun notifyItemInserted() {
        // This uses the last position, so it only matches an append made just before.
        adapter.notifyItemInserted(recyclerData.size - 1)
    }

    fun destory() {
        logInfo("RecycleHelper isDestory")
        recyclerView = null
        // The next screen (maybe another user's) reads its history from the database again.
        recyclerData.clear()
        dateWrapModelList.clear()
    }

    fun onPause() {

    }

    fun getLastModel(): BaseModel? {
        return if (recyclerData.size > 0) {
            recyclerData.last()
        } else {
            null
        }
    }
}
